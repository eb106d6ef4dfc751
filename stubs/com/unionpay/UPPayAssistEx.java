// Stand-in for the UnionPay SDK (com.unionpay.UPPayAssistEx): records the transaction and opens the stand-in PayActivity.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** The transaction number and server mode of the last payment started. */
	public static String lastTn;
	public static String lastMode;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		lastTn = tn;
		lastMode = mode;
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
