/*
 * A singleton that turns phone type numbers into localized names and gives the uri of the system
 * contacts.
 */
package com.lantefen.system.phone;

import android.net.Uri;
import android.provider.ContactsContract;

import com.lantefen.api.function.SystemUtil;
import com.zenrelin.R;

/**
 * Access to the system contacts' names and addresses.
 */
public class SystemPhoneApi {
	private static SystemPhoneApi instance = null;
	// names of the phone types, indexed by ContactsContract.CommonDataKinds.Phone.TYPE_*
	private static final int[] TYPE_NAMES = { R.string.TYPE_CUSTOM, R.string.TYPE_HOME,
			R.string.TYPE_MOBILE, R.string.TYPE_WORK, R.string.TYPE_FAX_WORK,
			R.string.TYPE_FAX_HOME, R.string.TYPE_PAGER, R.string.TYPE_OTHER,
			R.string.TYPE_CALLBACK, R.string.TYPE_CAR, R.string.TYPE_COMPANY_MAIN,
			R.string.TYPE_ISDN, R.string.TYPE_MAIN, R.string.TYPE_OTHER_FAX, R.string.TYPE_RADIO,
			R.string.TYPE_TELEX, R.string.TYPE_TTY_TDD, R.string.TYPE_WORK_MOBILE,
			R.string.TYPE_WORK_PAGER, R.string.TYPE_ASSISTANT, R.string.TYPE_MMS };

	public static synchronized SystemPhoneApi GetInstance() {
		if (instance == null)
			instance = new SystemPhoneApi();
		return instance;
	}

	/**
	 * An unknown type reads as "other".
	 */
	public String GetContactTypeNameById(int type) {
		// Type 2 gives the TYPE_MOBILE string. A type below 0 or above 20 falls back to index 7,
		// TYPE_OTHER.
		return SystemUtil.GetStringByResid(TYPE_NAMES[type >= 0 && type < TYPE_NAMES.length ? type : 7]);
	}

	public static Uri GetPhoneContactContentUri() {
		return ContactsContract.Contacts.CONTENT_URI;
	}
}
