/*
 * Shows a selectable flower gift option with an icon, a count label and a cost label.
 * setFlowersNum and setFlowerCost store their values and update the text. drawableStateChanged
 * restyles the background and labels whenever the selected state changes, unless setIsCanAlpha has
 * turned that off.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.util.SkinDrawables;

public class FlowerView extends RelativeLayout
{

    private ImageView bgImage;

    private ImageView flowerImage;

    private TextView numText;

    private TextView costText;

    /**
     * Count and cost as last set, returned by getFlowerNums and getFlowerCosts; both start at 0.
     */
    int flowerNum;

    int cost;

    /**
     * When false, state changes no longer restyle the view, which keeps its last look.
     */
    private boolean canAlpha = true;

    public FlowerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public FlowerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.game_view_widget_flower, this);
        bgImage = (ImageView)findViewById(R.id.game_iv_flower_bg);
        flowerImage = (ImageView)findViewById(R.id.game_iv_flower);
        numText = (TextView)findViewById(R.id.game_tv_flowers_num);
        costText = (TextView)findViewById(R.id.game_tv_flowers_cost);
        // Starts in the unselected style, built the same way as in the unselected branch of
        // drawableStateChanged.
        bgImage.setImageDrawable(SkinDrawables.createStrokedDrawable(SkinManager.getInstance().getColor(SkinColors.LINE), SkinManager
                .getInstance().getColor(SkinColors.PRIMARY_TEXT), 5.0f, 8));
        flowerImage.setImageResource(R.drawable.game_img_flower1);
    }

    public void setFlowersNum(int num)
    {
        // Picks the icon by count: 1 or less uses the first image, 2 to 49 the second, 50 and up
        // the third.
        if (num <= 1)
        {
            flowerImage.setImageResource(R.drawable.game_img_flower1);
        } else if (num < 50)
        {
            flowerImage.setImageResource(R.drawable.game_img_flower2);
        } else
        {
            flowerImage.setImageResource(R.drawable.game_img_flower3);
        }
        numText.setText(num + "朵花");
        this.flowerNum = num;
    }

    public void setFlowerCost(int cost)
    {
        costText.setText("消耗" + cost + "积分");
        this.cost = cost;
    }

    public int getFlowerCosts()
    {
        return cost;
    }

    public int getFlowerNums()
    {
        return flowerNum;
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        if (canAlpha)
        {
            if (isSelected())
            {
                // Selected: a drawable built from the highlight color for both colors with 255 as
                // last argument, white labels, and the cost label at 60 percent opacity.
                bgImage.setImageDrawable(SkinDrawables.createStrokedDrawable(SkinManager.getInstance().getColor(
                        SkinColors.HIGHLIGHT), SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT), 5.0f, 255));
                numText.setTextColor(0xFFFFFFFF);
                costText.setTextColor(0xFFFFFFFF);
                costText.setAlpha(0.60f);
            } else
            {
                bgImage.setImageDrawable(SkinDrawables.createStrokedDrawable(SkinManager.getInstance().getColor(
                        SkinColors.LINE), SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT), 5.0f, 8));
                numText.setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
                costText.setTextColor(SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT));
                // Restores full opacity, since the selected branch lowered it.
                costText.setAlpha(1.0f);
            }
        }
    }

    public void setIsCanAlpha(boolean is)
    {
        canAlpha = is;
    }

}
