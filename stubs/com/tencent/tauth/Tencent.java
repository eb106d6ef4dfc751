// Stand-in for the QQ SDK (com.tencent.tauth.Tencent): records each share and reports it complete; opens nothing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

	/** The parameters of the last share, for tests to read. */
	public static Bundle lastShare;

	public final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Completes at once, synchronously; the real SDK opens QQ and reports after the user returns.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		listener.onComplete(new JSONObject());
	}

	/** No QQ screen is ever opened, so no result is the SDK's own. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
