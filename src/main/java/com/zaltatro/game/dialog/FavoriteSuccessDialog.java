/*
 * Single-button notice shown after a favorite is added, titled as a success and carrying an
 * opt-out check box. The message text comes from GameUtils.buildInboxSpannable applied to a fixed
 * prefix. Clicks on the box row flip the checked field and the view's selected flag together.
 * onDismissed reads the selected flag and, if the box is ticked, turns off the GameConfig notice
 * chosen by type before calling dismiss.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.util.GameUtils;

public class FavoriteSuccessDialog extends AlertDialog {

    private TextView messageView;

    private ImageView checkBox;

    private boolean checked;

    private LinearLayout checkLayout;

    /**
     * 0表示礼品领取的，1表示开抢提醒的
     */
    private int type = 0;

    /**
     * Zero selects the plain notice; any other value selects the rush-buy notice in onDismissed.
     */
    public void setType(int type) {
        this.type = type;
    }

    public FavoriteSuccessDialog(Context context) {
        super(context);
    }

    protected View createContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.game_dialog_care_common, null);
        checkBox = (ImageView) contentView.findViewById(R.id.game_cb);

        // 按皮肤颜色着色
        Drawable drawableUnChecked = getContext().getResources().getDrawable(R.drawable.game_icon_unchecked);
        drawableUnChecked.setColorFilter(SkinManager.getInstance().getColorFilter(
                SkinManager.getInstance().getColor(SkinColors.ICON_TINT)));
        checkBox.setImageDrawable(drawableUnChecked);
        // Starts unselected to match checked's default of false, so the first click selects the
        // box.
        checkBox.setSelected(false);
        messageView = (TextView) contentView.findViewById(R.id.game_tv_content);
        messageView.setText(GameUtils.buildInboxSpannable(getContext(), (CharSequence) "示例音乐将在开抢前发出消息通知，或通过"));
        setPositiveHint("知道了");
        setTitle("收藏成功!");
        checkLayout = (LinearLayout) contentView.findViewById(R.id.game_ll_checkbox);
        checkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 按皮肤颜色着色
                Drawable drawableChecked = getContext().getResources().getDrawable(R.drawable.game_icon_checked);
                // Both icons are rebuilt and tinted with the current skin color on each click, and
                // the one matching the new state is shown.
                drawableChecked.setColorFilter(SkinManager.getInstance().getColorFilter(
                        SkinManager.getInstance().getColor(SkinColors.ICON_TINT)));
                Drawable drawableUnChecked = getContext().getResources().getDrawable(R.drawable.game_icon_unchecked);
                drawableUnChecked.setColorFilter(SkinManager.getInstance().getColorFilter(
                        SkinManager.getInstance().getColor(SkinColors.ICON_TINT)));
                checked = !checked;
                checkBox.setSelected(checked);
                checkBox.setImageDrawable(checked ? drawableChecked : drawableUnChecked);
            }
        });
        setButtonMode(1);// 只有一个按钮
        return contentView;
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // The null check covers a dismissal before createContentView has bound the box. An
        // unticked box leaves both settings unchanged.
        if (checkBox != null && checkBox.isSelected()) {
            if (type == 0) {
                GameConfig.getInstance().setNotice(false);
            } else {
                GameConfig.getInstance().setNoticeRushbuy(false);
            }
        }
        // Runs after the preference is written, so the setting is already stored when the dialog
        // closes.
        dismiss();
    }

    public void setMessage(CharSequence message) {
        // Ignored until messageView is bound, or when message is null. Otherwise it replaces the
        // built spannable text.
        if (messageView != null && message != null) {
            messageView.setText(message);
        }
    }
}
