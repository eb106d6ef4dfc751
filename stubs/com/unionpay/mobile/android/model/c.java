// Stand-in for the UnionPay SDK internals (com.unionpay.mobile.android.model.c): one entry of a choice list.
package com.unionpay.mobile.android.model;

public class c {

	private final String text;
	private final int type;

	public c(String text, int type) {
		this.text = text;
		this.type = type;
	}

	/** The text shown in the row. */
	public String c() {
		return text;
	}

	/** 0 for an entry shown with an icon. */
	public int d() {
		return type;
	}
}
