/*
 * Stand-in for the UnionPay payment SDK's payment screen (the SDK is not part of this project).
 * It takes no payment: it returns at once with "pay_result" = "cancel" (or "fail" without a trade
 * number).
 */
package com.zaltatro.common.pay.unionpay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class UnionPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = TextUtils.isEmpty(getIntent().getStringExtra("tn")) ? "fail" : "cancel";
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
