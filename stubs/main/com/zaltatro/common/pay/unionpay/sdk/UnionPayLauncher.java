/*
 * Stand-in for the UnionPay payment SDK's launcher (the SDK is not part of this project). Like the SDK
 * it opens its payment screen (UnionPayActivity) for a result; the caller's onActivityResult gets the
 * extra "pay_result". The stand-in takes no payment: the answer is "cancel".
 */
package com.zaltatro.common.pay.unionpay.sdk;

import android.app.Activity;
import android.content.Intent;

public class UnionPayLauncher {
	public static final int REQUEST_CODE = 10;

	public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, UnionPayActivity.class);
		intent.putExtra("tn", tn);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
