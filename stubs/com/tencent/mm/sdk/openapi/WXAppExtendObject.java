// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): app data as a message's media.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject {

	public String extInfo;
	public String filePath;
}
