/*
 * Decodes Base64 text with Android's default flags, catching the malformed-input error.
 */
package com.lantefen.views.pay;

import android.util.Base64;

public class AlipayBase64 {

	/**
	 * Invalid input gives null.
	 */
	public static byte[] decode(String data) {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
