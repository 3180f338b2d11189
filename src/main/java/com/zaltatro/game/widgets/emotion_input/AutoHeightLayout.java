/*
 * A ResizeLayout that listens to its own resize events to learn the soft keyboard height, and
 * sizes a bottom panel (the emotion picker) to that height so switching between keyboard and panel
 * keeps the content still. The height is loaded from GameConfig at construction and saved back
 * whenever a new positive height is reported. Subclasses supply the emotion-checked flag, which
 * decides whether the panel stays open when the keyboard goes away.
 */
package com.zaltatro.game.widgets.emotion_input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.util.KeyboardUtils;
import com.zaltatro.game.prefs.GameConfig;

/**
 * 底部面板(表情选择器)与键盘同高的布局：键盘弹出时记录键盘高度，面板打开时使用该高度。
 */
public abstract class AutoHeightLayout extends ResizeLayout implements ResizeLayout.ResizeListener {

    /** The context. */
    protected Context context;

    /** 与键盘同高的面板 */
    private View autoView;

    /**
     * Current panel height in px, first taken from the stored keyboard height.
     */
    private int autoViewHeight;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        autoViewHeight = GameConfig.getInstance().getKeyboardHeight();
        // The layout registers itself as its own resize listener; the three ResizeListener
        // callbacks below drive all panel sizing and showing.
        setOnResizeListener(this);
    }

    /**
     * 表情选择是否选中
     */
    protected abstract boolean isEmotionChecked();

    protected abstract void setEmotionChecked(boolean checked);

    /**
     * 设置与键盘同高的面板，初始为隐藏
     */
    public void setAutoHeightLayoutView(View view) {
        autoView = view;
        // A null view throws here, so callers must pass the panel view.
        autoView.setVisibility(View.GONE);
    }

    private void applyAutoViewHeight() {
        if (autoView != null) {
            ViewGroup.LayoutParams params = autoView.getLayoutParams();
            // Layout params are reassigned only when the height differs, which avoids a needless
            // relayout; a panel without layout params is left unchanged.
            if (params != null && params.height != autoViewHeight) {
                params.height = autoViewHeight;
                autoView.setLayoutParams(params);
            }
        }
    }

    /**
     * 打开面板
     */
    public void openAutoView() {
        if (autoView != null) {
            applyAutoViewHeight();
            autoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭面板
     */
    public void closeAutoView() {
        if (autoView != null) {
            autoView.setVisibility(View.GONE);
        }
    }

    /**
     * 收起键盘和面板
     */
    public void hideInputPanel() {
        // The flag is cleared first so later keyboard callbacks treat the picker as not chosen:
        // onKeyboardHidden may close the panel and onKeyboardShown will open it under the
        // keyboard.
        setEmotionChecked(false);
        closeAutoView();
        KeyboardUtils.hideSoftInput(context);
    }

    @Override
    public void onKeyboardShown(int heightDifference) {
        // Zero or negative differences do not overwrite the stored height, so the last good value
        // is kept.
        if (heightDifference > 0) {
            autoViewHeight = heightDifference;
            GameConfig.getInstance().setKeyboardHeight(heightDifference);
            applyAutoViewHeight();
        }
        // 键盘弹出时面板显示在键盘的位置，选择表情时保持面板
        if (!isEmotionChecked()) {
            openAutoView();
        }
    }

    @Override
    public void onHeightChanged(int heightDifference) {
        // Unlike onKeyboardShown, only a changed height is stored, for example when the input
        // method grows taller while open.
        if (heightDifference > 0 && heightDifference != autoViewHeight) {
            autoViewHeight = heightDifference;
            GameConfig.getInstance().setKeyboardHeight(heightDifference);
            applyAutoViewHeight();
        }
    }

    @Override
    public void onKeyboardHidden() {
        // While the picker is chosen, the panel stays visible after the keyboard hides, so it
        // takes the keyboard's place.
        if (!isEmotionChecked()) {
            closeAutoView();
        }
    }
}
