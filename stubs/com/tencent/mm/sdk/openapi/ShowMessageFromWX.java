// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): WeChat asking the app to show a message (type 4).
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 4;
		}
	}
}
