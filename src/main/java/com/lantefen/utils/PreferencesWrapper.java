/*
 * Reads and writes string and boolean values in the default shared preferences through static
 * methods. Building one instance stores the application context that all of them use. Until then,
 * GlobalVar.g_Application is used.
 */
package com.lantefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lantefen.system.manager.GlobalVar;

/**
 * Static access to the default shared preferences, the same file that DialFrom, ContactFrom and
 * CheckPhoneDialog use directly. The constructor remembers the context to read them through.
 */
public class PreferencesWrapper {
	private static Context m_context = null;

	public PreferencesWrapper(Context context) {
		// The application context is kept, so the static field never holds an activity.
		m_context = context.getApplicationContext();
	}

	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(m_context != null ? m_context : GlobalVar.g_Application);
	}

	/**
	 * A missing key gives null.
	 */
	public static String getPreferenceStringValue(String key) {
		return getPrefs().getString(key, null);
	}

	public static boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
		return getPrefs().getBoolean(key, defaultValue);
	}

	public static void setPreferenceStringValue(String key, String value) {
		// commit writes the value before returning.
		getPrefs().edit().putString(key, value).commit();
	}
}
