// Stand-in for the QQ SDK (com.tencent.tauth.UiError): a failed QQ request.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
