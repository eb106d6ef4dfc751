// Stand-in for the Alipay SDK (com.alipay.android.app.sdk.AliPay): pays nothing, answers unpaid (6001, cancelled)
// unless a test sets resultStatus.
package com.alipay.android.app.sdk;

import android.content.Context;
import android.os.Handler;

public class AliPay {

	public static String resultStatus = "6001";
	public static String memo = "用户取消支付";
	/** The order handed to the last pay call. */
	public static String lastOrderInfo;

	public AliPay(Context context, Handler handler) {
	}

	/** Answers in the SDK's format: resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo) {
		// Returns at once with no Alipay payment screen, unlike the SDK's pay, which waits for the
		// user.
		lastOrderInfo = orderInfo;
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={"
				+ ("9000".equals(resultStatus) ? orderInfo : "") + "}";
	}
}
