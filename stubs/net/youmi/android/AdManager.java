// Stand-in for the Youmi ad SDK (net.youmi.android.AdManager): keeps the app id it is given.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static AdManager instance;

	public String appId;
	public String appSecret;

	public static AdManager getInstance(Context context) {
		if (instance == null)
			instance = new AdManager();
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
		this.appId = appId;
		this.appSecret = appSecret;
	}
}
