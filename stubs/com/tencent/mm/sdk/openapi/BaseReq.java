// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a request to or from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
