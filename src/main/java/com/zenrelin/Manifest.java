/*
 * Holds permission names as string constants under Manifest.permission, so code can refer to them
 * without repeating the literal strings.
 */
package com.zenrelin;

public final class Manifest {
	public static final class permission {
		public static final String CONFIGURE_SIP = "android.permission.CONFIGURE_SIP";
		public static final String GetuiService = "getui.permission.GetuiService";
		public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
		public static final String SENSOR_ENABLE = "android.permission.SENSOR_ENABLE";
		public static final String SENSOR_INFO = "android.permission.SENSOR_INFO";
		public static final String USE_SIP = "android.permission.USE_SIP";
	}
}
