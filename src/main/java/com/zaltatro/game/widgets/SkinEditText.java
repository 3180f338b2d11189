/*
 * An EditText whose background, text colour and hint colour come from the current skin, with the
 * text size fixed at 14 dp. Both constructors apply this once, and applySkin can be called again
 * after a skin change.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;

/**
 * 支持皮肤变化的EditText
 *
 */
public class SkinEditText extends EditText{

    public SkinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
    }
    
    public SkinEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySkin();
    }

    /**
     * 切换皮肤
     */
    public void applySkin() {
        // setBackgroundDrawable is the older name of setBackground and still works on later
        // Android versions.
        setBackgroundDrawable(SkinManager.getInstance().getDrawable("skin_label_8", 2130842183));
        setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
        setHintTextColor(SkinManager.getInstance().getColor(SkinColors.HINT_TEXT));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }
    
}
