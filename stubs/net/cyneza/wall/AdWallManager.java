// Stand-in for the cyneza offer wall SDK (net.cyneza.wall.AdWallManager): keeps the wall's settings so that AdWallActivity can restore them.
package net.cyneza.wall;

import android.content.Context;

import net.cyneza.wall.i.o;
import net.cyneza.wall.i.r;

public class AdWallManager {

	public static void init(Context context, String appId, String appSecret, boolean testMode) {
		o.b(context, "appId", appId);
		o.b(context, "appSecret", appSecret);
		o.b(context, "testMode", String.valueOf(testMode));
		r.a().a(context, appId, appSecret, testMode);
	}

	public static void setUserActivity(Context context, String userActivity) {
		o.b(context, "adActivity", userActivity);
	}
}
