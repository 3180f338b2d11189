/*
 * Confirmation dialog for removing a favorite, with yes/no buttons, no back-key cancel and an
 * opt-out check box. createContentView builds the content and keeps the check state in both the
 * checked field and the image view's selected flag. The dismiss listener reads only the selected
 * flag. If the box is ticked at dismissal, it turns off one of two GameConfig notice settings,
 * chosen by type.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.content.DialogInterface;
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

/**
 * 选择取消收藏游戏，接收不到礼品和开抢提醒提示Dialog
 * 
 */
public class CancelFavoriteDialog extends AlertDialog {

    private TextView messageView;

    private ImageView checkBox;

    private boolean checked;

    private LinearLayout checkLayout;
    /**
     * 0表示礼品领取的，1表示开抢提醒的
     */
    private int type = 0;

    /**
     * Any value other than 0 takes the rush-buy branch on dismissal, so set it before the dialog
     * is dismissed.
     */
    public void setType(int type) {
        this.type = type;
    }

    public CancelFavoriteDialog(Context context) {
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
        messageView.setText("取消收藏，你将接收不到奖品倒计时动态提醒,是否取消收藏？");
        setButtonMode(2);// 只有两个按钮
        setPositiveHint("是");
        setNegativeHint("否");
        setCancelable(false);// 不可以取消
        checkLayout = (LinearLayout) contentView.findViewById(R.id.game_ll_checkbox);
        checkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 按皮肤颜色着色
                Drawable drawableChecked = getContext().getResources().getDrawable(R.drawable.game_icon_checked);
                // Both drawables are loaded and tinted with the current skin tint on every click,
                // and the one matching the new state is shown.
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

        // Runs on dismissal however it happens. The null check covers a dismissal before
        // createContentView has bound the check box, and an unticked box leaves both settings
        // unchanged.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (checkBox != null && checkBox.isSelected()) {
                    if (type == 0) {
                        GameConfig.getInstance().setNotice(false);
                    } else {
                        GameConfig.getInstance().setNoticeRushbuy(false);
                    }
                }
            }
        });

        return contentView;
    }

    /**
     * Has no effect until createContentView has bound messageView. A null message keeps the
     * current text.
     */
    public void setMessage(CharSequence message) {
        if (messageView != null && message != null) {
            messageView.setText(message);
        }
    }
}
