/*
 * A "more" entry row that inflates a text child and an icon child and tints the text with the
 * skin's text color at construction. It dims itself to 0.3 alpha while pressed, focused or
 * selected, unless dimming is turned off.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;

public class HomeItemMoreView extends LinearLayout {
    private TextView tv_more;
    private ImageView iv_more;
    private boolean canAlpha = true;

    public HomeItemMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeItemMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * The new flag takes effect at the next drawable state change and leaves the current alpha as
     * it is.
     */
    public void setIsCanAlpha(boolean canAlpha) {
        this.canAlpha = canAlpha;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.game_view_home_item_more, this);
        this.tv_more = (TextView) findViewById(R.id.game_tv_more);
        this.iv_more = (ImageView) findViewById(R.id.game_iv_more);
        // The skin color is applied here once, after inflation has supplied the text view.
        tv_more.setTextColor(SkinManager.getInstance().getColor(SkinColors.textColor));
    }

    public TextView getTv_more() {
        return tv_more;
    }

    public void setTv_more(TextView tv_more) {
        this.tv_more = tv_more;
    }

    public ImageView getIv_more() {
        return iv_more;
    }

    public void setIv_more(ImageView iv_more) {
        this.iv_more = iv_more;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if(canAlpha){
            // Any of the three states gives alpha 0.3 and none of them gives 1.0; when canAlpha is
            // false, alpha is not changed here.
            setAlpha((isPressed() || isFocused() || isSelected()) ? 0.3F : 1.0F);
        }
    }
}
