// Stand-in for the WAPS offer wall (cn.waps.AppConnect): records the user info it is shown for.
package cn.waps;

import android.content.Context;

public class AppConnect {

	private static AppConnect instance;

	/** The user info of the last wall shown, for tests to read. */
	public static String lastShownUserInfo;

	public String appId;
	public String pid;

	public static AppConnect getInstance(String appId, String pid, Context context) {
		if (instance == null)
			instance = new AppConnect();
		instance.appId = appId;
		instance.pid = pid;
		return instance;
	}

	public void showOffers(Context context, String userInfo) {
		// Only records userInfo; unlike the WAPS SDK, no offer wall opens.
		lastShownUserInfo = userInfo;
	}
}
