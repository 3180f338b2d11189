/*
 * Stand-in for the host app's payment launcher (the host and its payment SDK are not part of this
 * project). It takes no payment: it answers "cancelled" (resultStatus 6001) to the caller's handler.
 * Only a test's own call to answerPaidForTest(true) makes it answer paid (resultStatus 9000).
 */
package com.zaltatro.common.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class UPPayLauncher {
	private static volatile boolean answerPaid;

	/** for tests only: true makes every later payment answer paid */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/** answers on handler with message what, obj = "resultStatus={..};memo={..};result={..}" */
	public void startPay(Activity activity, Handler handler, int what, String tradeNo) {
		Message message = Message.obtain(handler, what);
		message.arg1 = 1;
		if (answerPaid) {
			message.obj = "resultStatus={9000};memo={};result={" + tradeNo + "}";
		} else {
			message.obj = "resultStatus={6001};memo={cancel};result={}";
		}
		handler.sendMessage(message);
	}
}
