/*
 * A thin static pass-through to android.util.Log for debug and error messages.
 */
package com.lantefen.utils;

/**
 * Logging for the app's own code; hands on to android.util.Log.
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
