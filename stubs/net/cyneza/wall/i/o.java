// Stand-in for the cyneza offer wall SDK (its stored settings, net.cyneza.wall.i.o).
package net.cyneza.wall.i;

import android.content.Context;
import android.content.SharedPreferences;

public class o {

	private static SharedPreferences p(Context context) {
		return context.getSharedPreferences("cyneza_wall", Context.MODE_PRIVATE);
	}

	public static String a(Context context, String key, String def) {
		return p(context).getString(key, def);
	}

	public static void b(Context context, String key, String value) {
		p(context).edit().putString(key, value).commit();
	}

	public static String d(Context context) {
		return a(context, "appId", null);
	}

	public static String e(Context context) {
		return a(context, "appSecret", null);
	}

	public static boolean f(Context context) {
		return Boolean.parseBoolean(a(context, "testMode", "false"));
	}
}
