/*
 * Collects a feedback text and an optional contact string, then submits both. A tap on the commit
 * button runs checkInput on the text fields. Only when it passes does the tap post worker message
 * 65281. handleWorkerMessage answers that message by calling FeedbackApi.submitFeedback with the
 * user id, both fields and getNetworkCode, then reports the outcome with toasts and closes the
 * page on success.
 */
package com.zaltatro.game.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.request.FeedbackApi;

/**
 * 游戏反馈
 */
public class GameFeedbackFragment extends BaseTitleFragment {

    /**
     * contentInput must be non-empty before a submit is posted; contactInput is never checked and
     * is sent as typed, even when empty.
     */
    private EditText contentInput, contactInput;
    private SkinInverseBtn commitButton;

    public GameFeedbackFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void initTitle() {
        setTitle("反馈");
    }

    @Override
    protected void initContentViews() {
        setContentLayout(R.layout.game_activity_suggestion);

        contentInput = (EditText) findChildView(R.id.game_et_suggestion);
        contactInput = (EditText) findChildView(R.id.game_et_contact);
        commitButton = (SkinInverseBtn) findChildView(R.id.game_btn_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Validation runs on the click, so an empty content field shows its toast and
                // focus change without posting any worker message.
                if (checkInput()){
                    postEmptyWorkerMessage(65281);
                }
            }
        });
    }

    /**
     * 检测输入
     */
    private boolean checkInput() {
        boolean canCommit = true;

        // TextUtils.isEmpty is true only for a zero-length string, so text made only of spaces
        // passes the check and is submitted.
        if (TextUtils.isEmpty(contentInput.getText().toString())) {
            showToast("您还未填写意见或反馈，请填写");
            contentInput.requestFocus();
            canCommit = false;
        }
        return canCommit;
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            // Matches the code posted by the commit button; any other what value is ignored.
            case 65281:
                showToast("正在提交..");
                FeedbackApi api = new FeedbackApi();
                try {
                    // Both fields are read again here, at send time, so edits made after the tap
                    // are what get sent.
                    FeedbackApi.FeedbackResult result = api.submitFeedback(Environment.getUserId(), contactInput.getText().toString(),
                            contentInput.getText().toString(), getNetworkCode());
                    // Three failure paths: a null or not-enabled result shows a plain failure
                    // toast, an enabled but unsuccessful result asks the user to retry later, and
                    // any exception shows a network error toast.
                    if (result != null && result.getEnabled()) {
                        if (result.isSuccess()) {
                            showToast("提交成功");
                            // The keyboard is hidden before finish so it does not stay open over
                            // the page shown next.
                            hideKeyboard(getActivity());
                            finish();
                        } else {
                            showToast("提交失败，请稍后重试");
                        }
                    } else {
                        showToast("提交失败");
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * 网络type
     */
    private int getNetworkCode() {
        // Maps the type string to the code sent with the feedback: "wifi" gives 1, "2G" 2, "3G" 3,
        // "4G" 4, and any other string gives 0. The match is case-sensitive, so "WIFI" gives 0.
        String netType = NetworkUtils.getNetworkType(getActivity());
        int code = 0;

        if (netType.equals("2G")) {
            code = 2;
        } else if (netType.equals("3G")) {
            code = 3;
        } else if (netType.equals("wifi")) {
            code = 1;
        } else if (netType.equals("4G")) {
            code = 4;
        }

        return code;
    }
}
