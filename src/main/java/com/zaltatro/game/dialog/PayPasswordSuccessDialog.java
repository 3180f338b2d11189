/*
 * Builds the content of a dialog confirming that a pay password was set, with a single button
 * labelled through setPositiveHint. The title is a spannable made from a ":img1" token followed by
 * the message, and the map pairs that token with the success logo drawable. A tips text under the
 * title suggests binding a phone and a mailbox. bindData and isChecked work on views that
 * createContentView looks up, so createContentView must have run before either is called.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.AccountSafetyInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.HashMap;

/**
 * 操作成功对话框
 */
public class PayPasswordSuccessDialog extends AlertDialog {

    private AccountSafetyInfo safetyInfo;
    TextView tipsView;
    ImageView checkBox;
    private String message = "支付密码设置成功";

    public PayPasswordSuccessDialog(Context context) {
        super(context);
    }

    protected View createContentView() {

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.game_dialog_setting_pwdset_succed, null);

        setButtonMode(1);
        setPositiveHint("知道了");
        // The title below always starts from this default text; bindData can replace it later.
        message = "支付密码设置成功";

        HashMap<String, Integer> map = new HashMap<>();
        map.put(":img1", R.drawable.game_img_recharge_success_logo);

        setTitle(GameUtils.buildEmojiSpannable(getContext(),map,":img1 "+ message));

        tipsView = (TextView) rootView.findViewById(R.id.game_tv_tips_to_auth);
        View tipsLayout = rootView.findViewById(R.id.game_ll_no_tips_checkbox);
        checkBox = (ImageView) rootView.findViewById(R.id.game_iv_checkbox);
        checkBox.setSelected(false);
        // While this row stays GONE its click listener cannot be reached, so isChecked keeps
        // returning false.
        tipsLayout.setVisibility(View.GONE);

        tipsView.setText(Html.fromHtml("建议到个人主页绑定手机和邮箱，支付安全有保障。<br/>\n(在听歌首页点击左上角头像进入个人主页，在听页面点击“绑定手机”或“绑定邮箱”）"));

        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setSelected(!checkBox.isSelected());
            }
        });

        return rootView;
    }

    public void bindData(AccountSafetyInfo info, String message) {
        safetyInfo = info;
        // info must be non-null. Only a score of exactly 100 swaps the advice text for the
        // congratulation; any other score keeps the default tips.
        if (safetyInfo.getSafetyScore() == 100) {
            tipsView.setText("恭喜你，支付安全评分达到100分");
        }

        // A null message keeps the default title; otherwise the title is rebuilt the same way as
        // in createContentView.
        if (message != null) {

            this.message = message;
            HashMap<String, Integer> map = new HashMap<>();
            map.put(":img1", R.drawable.game_img_recharge_success_logo);

            setTitle(GameUtils.buildEmojiSpannable(getContext(),map,":img1 "+ message));
        }


    }

    /**
     * Reports the selection state that taps on the tips row toggle.
     */
    public boolean isChecked() {
        return checkBox.isSelected();
    }
}
