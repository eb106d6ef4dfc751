// Stand-in for the Dianle offer wall (com.dlnetwork.Dianle): records the user it is shown for.
package com.dlnetwork;

import android.app.Activity;
import android.content.Context;

public class Dianle {

	public static String appId;
	public static String customActivity;
	public static String customService;
	public static String userId;
	/** The user id of the last wall shown, for tests to read. */
	public static String lastShownUserId;

	public static void initDianleContext(Activity activity, String id) {
		appId = id;
	}

	public static void setCustomActivity(String name) {
		customActivity = name;
	}

	public static void setCustomService(String name) {
		customService = name;
	}

	public static void setCurrentUserID(Context context, String id) {
		userId = id;
	}

	public static void showOffers(Activity activity) {
		// Only copies the current user id; unlike the Dianle SDK, no offer wall opens.
		lastShownUserId = userId;
	}
}
