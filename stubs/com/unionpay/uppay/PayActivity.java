// Stand-in for the UnionPay SDK's payment screen (com.unionpay.uppay.PayActivity): pays nothing and returns
// "pay_result" = result ("cancel", unpaid, unless a test sets "success" or "fail").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	public static String result = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
