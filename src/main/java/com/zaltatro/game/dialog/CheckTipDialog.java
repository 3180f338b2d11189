/*
 * Single-button alert dialog with a content text, a tip line and a check box whose row can be
 * hidden. setChecked is the one place that keeps the checked field, the view's selected flag and
 * the skin-tinted icon in step. Both the initial state and each click of the row go through it,
 * and isChecked reads the selected flag.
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

public class CheckTipDialog extends AlertDialog {

    private TextView contentView;

    private ImageView checkBox;

    private boolean checked;

    private LinearLayout checkLayout;

    private TextView tipView;

    public CheckTipDialog(Context context) {
        super(context);
    }

    protected View createContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.game_dialog_care_common, null);
        checkBox = (ImageView) contentView.findViewById(R.id.game_cb);

        // Must follow the checkBox lookup above, since setChecked writes to that view.
        setChecked(false);
        this.contentView = (TextView) contentView.findViewById(R.id.game_tv_content);
        checkLayout = (LinearLayout) contentView.findViewById(R.id.game_ll_checkbox);
        checkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checked = !checked;
                setChecked(checked);
            }
        });
        tipView = (TextView) contentView.findViewById(R.id.game_tv_check_tips);
        setButtonMode(1);// 只有一个按钮
        return contentView;
    }

    /**
     * The drawable is reloaded and tinted with the current skin color on each call, so calling
     * this again also refreshes the tint.
     */
    public void setChecked(boolean check) {
        checked = check;
        Drawable drawable = null;
        if (checked) {
            drawable = getContext().getResources().getDrawable(R.drawable.game_icon_checked);
        } else {
            drawable = getContext().getResources().getDrawable(R.drawable.game_icon_unchecked);
        }
        // 按皮肤颜色着色
        drawable.setColorFilter(SkinManager.getInstance().getColorFilter(
                SkinManager.getInstance().getColor(SkinColors.ICON_TINT)));
        checkBox.setSelected(checked);
        checkBox.setImageDrawable(drawable);
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }

    /**
     * A null tip is ignored. Like the other setters, this needs createContentView to have run
     * first so the view field is bound.
     */
    public void setTipText(CharSequence tip) {
        if (tip != null) {
            tipView.setText(tip);
        }
    }

    /**
     * Shows or hides the check box row (the box and its tip).
     */
    public void setCheckBoxVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden row takes no layout space.
        checkLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContentText(CharSequence msg) {
        if (msg != null) {
            contentView.setText(msg);
        }
    }

}
