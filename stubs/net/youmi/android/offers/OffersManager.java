// Stand-in for the Youmi offer wall (net.youmi.android.offers.OffersManager): records the user it is shown for.
package net.youmi.android.offers;

import android.content.Context;

public class OffersManager {

	private static OffersManager instance;

	/** The user id of the last wall shown, for tests to read. */
	public static String lastShownUserId;

	public boolean launched;
	public String customUserId;

	public static OffersManager getInstance(Context context) {
		if (instance == null)
			instance = new OffersManager();
		return instance;
	}

	public void onAppLaunch() {
		launched = true;
	}

	public void setCustomUserId(String userId) {
		customUserId = userId;
	}

	/**
	 * Only records the user id here; the real SDK opens the offer wall.
	 */
	public void showOffersWall() {
		lastShownUserId = customUserId;
	}
}
