// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the API object that WXAPIFactory hands out.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Returns false when the request cannot be delivered (WeChat not installed). */
	boolean sendReq(BaseReq req);
}
