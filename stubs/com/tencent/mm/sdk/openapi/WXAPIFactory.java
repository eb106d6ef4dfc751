// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): makes an IWXAPI that records what it is handed and opens nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** Whether WeChat counts as installed; a test may set false. */
	public static boolean installed = true;
	public static String registeredAppId;
	/** The last request sent, for tests to read. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!installed)
					return false;
				lastReq = req;
				return true;
			}
		};
	}
}
