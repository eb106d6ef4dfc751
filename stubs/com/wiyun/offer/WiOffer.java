// Stand-in for the WiYun offer wall (com.wiyun.offer.WiOffer): records the extra info it is shown with.
package com.wiyun.offer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WiOffer {

	public static String appId;
	static final Map<String, String> extraInfo = new HashMap<String, String>();
	/** The extra info of the last wall shown, for tests to read. */
	public static Map<String, String> lastShownExtraInfo;

	public static void init(Context context, String id, String secret) {
		appId = id;
	}

	public static void setExtraInfo(String key, String value) {
		extraInfo.put(key, value);
	}

	/**
	 * Only copies the extra info here; the real SDK opens the offer wall.
	 */
	public static void showOffers() {
		lastShownExtraInfo = new HashMap<String, String>(extraInfo);
	}
}
