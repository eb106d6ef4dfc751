/*
 * Builds an Android Uri from a scheme and a contact, with no fragment.
 */
package com.lantefen.api;

import android.net.Uri;

public class SipUri {
	/**
	 * A uri of the given scheme ("sip", "tel") whose scheme-specific part is the contact.
	 */
	public static Uri forgeSipUri(String scheme, String contact) {
		return Uri.fromParts(scheme, contact, null);
	}
}
