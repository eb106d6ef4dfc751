// Stand-in for the UnionPay SDK internals (com.unionpay.mobile.android.global.a): layout sizes.
package com.unionpay.mobile.android.global;

public class a {

	/** Default height of a list row, in pixels. */
	public static int y = 60;
}
