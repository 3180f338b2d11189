/*
 * Shows a transparent screen that takes a trade number from the "request_tn" extra, starts
 * UnionPayLauncher with it, and hands a result code back to the caller. onCreate posts worker
 * message 1 after 200 ms; the worker posts UI 2 to show a progress dialog and UI 3 to dismiss it
 * and start payment, or to fail at once when the number is empty. onActivityResult maps the
 * returned "pay_result" string to codes 1, 2 or 3 and finishes through finishWithResult.
 */
package com.zaltatro.game.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.statictics.GcStatisManager;

/**
 * 银联支付桥接页面
 */
public class UPPayBridgeActivity extends BaseWorkerFragmentActivity {
    /**
     * These codes go into the "pay_result" extra; the activity result itself is always RESULT_OK.
     */
    private final int resultSuccessCode = 1;
    private final int resultFailCode = 2;
    private final int resultCancelCode = 3;
    private String tradeNumber;// 交易流水号
    private ProgressDialog progressDialog;
    private Activity activity;

    public UPPayBridgeActivity() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        tradeNumber = getIntent().getStringExtra("request_tn");
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("");
        // Payment starts 200 ms after creation, through worker message 1.
        postEmptyWorkerMessageDelayed(1, 200L);
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Ignores UI messages once finishing, so no dialog is shown or payment started on a
        // closing activity.
        if (isFinishing()) return;
        switch (msg.what) {
            case 2:
                if (progressDialog != null) {
                    progressDialog.show();
                }
                break;
            case 3:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A null or empty trade number returns fail code 2 without launching payment.
                if (!TextUtils.isEmpty(tradeNumber)) {
                    com.zaltatro.common.pay.unionpay.sdk.UnionPayLauncher.startPay(activity, null, null, tradeNumber, "");
                } else {
                    finishWithResult(resultFailCode, "");
                }
                break;
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 1:
                sendEmptyMessage(2);
                Message startMsg = new Message();
                startMsg.what = 3;
                startMsg.obj = tradeNumber;
                sendMessage(startMsg);
                break;
        }
    }

    private void finishWithResult(int payResultCode, String description) {
        Intent intent = new Intent();
        intent.putExtra("pay_result", payResultCode);
        intent.putExtra("result_description", description);
        // Callers must read "pay_result" for the real outcome, since the result code is RESULT_OK
        // even for failure or cancel.
        setResult(Activity.RESULT_OK, intent);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result leaves the bridge open without returning a result.
        if (data == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        // Matching ignores case; any other string leaves the activity open. Fail and cancel each
        // also send a statistics event.
        if (str.equalsIgnoreCase("success")) {
            finishWithResult(resultSuccessCode, "");
        } else if (str.equalsIgnoreCase("fail")) {
            finishWithResult(resultFailCode, "");
            GcStatisManager.sendStatistics(56, 0, 58,
                    "0", "0", "0", "0", 0);
        } else if (str.equalsIgnoreCase("cancel")) {
            GcStatisManager.sendStatistics(56, 0, 56,
                    "0", "0", "0", "0", 0);
            finishWithResult(resultCancelCode, "支付操作已取消");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing and clearing the dialog here keeps it from outliving the destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
