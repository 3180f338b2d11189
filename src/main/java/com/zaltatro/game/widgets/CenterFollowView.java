/*
 * Lays out two children: an inflated center view holding a text label and an icon, and a small
 * follow TextView placed around it in one of eight positions chosen by layoutMode. onMeasure
 * measures both children, then getWrapWidth and getWrapHeight cache the child sizes and compute a
 * wrap size. onLayout reads those cached sizes to center child 0 and to place child 1 at offsetX
 * and offsetY from the center. initViews fixes the child order, and updateLayout changes the mode
 * and offsets and then requests a new pass.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.R;

/**
 * 可以显示在中间和跟随的view
 */

public class CenterFollowView extends ViewGroup {

    private TextView followView;
    public int layoutMode;  // 跟随view的位置：1左 2左上 3上 4右上 5右 6右下 7下 8左下

    /**
     * Padding captured on measure and then cleared from the view itself; the wrap sizes and the
     * mode 1 and mode 3 placements use these copies.
     */
    private int originalPaddingLeft;
    private int originalPaddingTop;
    private int originalPaddingRight;
    private int originalPaddingBottom;

    /**
     * Cached by computeSpacing; it stays 0 until first computed and seeds both offsets.
     */
    int spacing;    //间距,中心与follow 的组件之间间距
    int centerWidth;  // 中心view的宽度
    int centerHeight;

    int followWidth;  // 跟随的宽度
    int followHeight;

    /**
     * Distance from the center point to the near edge of the follow view; updateLayout overwrites
     * it.
     */
    private int offsetX;    // x轴的跟随显示偏移
    private int offsetY;    // y轴的跟随显示偏移

    /**
     * This view's own size from the last onMeasure; onLayout positions children against it rather
     * than against the l, t, r, b bounds, except mode 1, which uses getHeight.
     */
    private int measuredWidth;
    private int measuredHeight;

    private TextView centerText;
    private View centerView;
    private ImageView dogIcon;


    public CenterFollowView(Context context) {
        super(context);
        layoutMode = 7;  // 默认跟随显示在中心下方

        initViews(context);
    }


    /**
     * Half the sign line width plus the follow dimension; for example, a 4px line and a 10px
     * follow give 2 + 10 = 12. The result is cached in spacing, so later calls skip the resource
     * lookups unless the sum came out 0.
     */
    private int computeSpacing(Context context){
        if(spacing == 0){
            int lineWidth = context.getResources().getDimensionPixelOffset(R.dimen.game_sign_line_width);
            int follow = context.getResources().getDimensionPixelOffset(R.dimen.game_sign_prize_common_follow);
            spacing = lineWidth/2 + follow;
        }
        return spacing;
    }


    private void initViews(Context context){
        offsetX = computeSpacing(context);
        offsetY = offsetX;
        // Inflated with a null root, so the layout attributes on the XML root element are not
        // kept.
        centerView = LayoutInflater.from(context).inflate(R.layout.game_view_center, null);
        centerText = (TextView) centerView.findViewById(R.id.game_tv_center);
        dogIcon = (ImageView) centerView.findViewById(R.id.game_iv_dog);

        // making follow text
        followView = new TextView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        followView.setLayoutParams(lp);
        followView.setIncludeFontPadding(false);
        followView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        followView.setTextColor(Color.parseColor("#bbbbbb"));

        LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp2);
        // Order matters: onLayout treats index 0 as the center view and index 1 as the follow
        // view.
        addView(centerView);
        addView(followView);

    }


    /**
     * mode takes the 1 to 8 values listed at layoutMode; any other value gives a zero wrap width
     * and height and leaves the follow view unplaced.
     */
    public void updateLayout(int mode, int spacingX, int spacingY){
        this.layoutMode = mode;
        this.offsetX = spacingX;
        this.offsetY = spacingY;
        requestLayout();
    }

    public void setTextCenter(CharSequence text){
        centerText.setText(text);
    }

    public void setTextFollow(CharSequence text){
        followView.setText(text);
    }


    // 设置中心circle的选中状态
    public void setCenterSelected(boolean selected){
        if(getContext() == null)
            return;

        // Selected swaps to the blue circle and blue follow text; unselected restores the gray
        // circle and the gray text that initViews set.
        if(selected) {
            centerText.setBackgroundResource(R.drawable.game_drawable_blue_circle);
            followView.setTextColor(Color.parseColor("#1e88d4"));
        }else{
            centerText.setBackgroundResource(R.drawable.game_drawable_gray_circle);
            followView.setTextColor(Color.parseColor("#bbbbbb"));
        }
    }

    public void setDogVisiable(boolean dogVisiable){
        // The icon and the center text take turns; INVISIBLE rather than GONE keeps both in the
        // measured size, so toggling does not change the layout.
        dogIcon.setVisibility(dogVisiable ? View.VISIBLE : View.INVISIBLE);
        centerText.setVisibility(dogVisiable ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The block runs while originalPaddingLeft is 0. It keeps the padding in fields and zeroes
        // the real padding, so measureChildren and the child positions are not shifted by it a
        // second time.
        if(originalPaddingLeft == 0){  // 保存下原来的padding
            originalPaddingLeft = getPaddingLeft();
            originalPaddingTop = getPaddingTop();
            originalPaddingRight = getPaddingRight();
            originalPaddingBottom = getPaddingBottom();

            //  置0 ，否则影响定位
            setPadding(0,0,0,0);
        }

        measuredWidth = 90;
        measuredHeight = 90;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // Children must be measured first, because getWrapWidth and getWrapHeight read their
        // measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // In EXACTLY mode the wrap width is discarded, but getWrapWidth still runs to refresh
        // followWidth and centerWidth for onLayout.
        if (widthMode == MeasureSpec.EXACTLY) {
            getWrapWidth();
            measuredWidth = widthSize;
        } else{
            measuredWidth = getWrapWidth();
        }
        // Likewise, getWrapHeight runs here only to refresh followHeight and centerHeight.
        if (heightMode == MeasureSpec.EXACTLY) {
            getWrapHeight();
            measuredHeight = heightSize;
        } else {
            measuredHeight = getWrapHeight();
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    /**
     * Also refreshes centerWidth and followWidth, which onLayout uses. onMeasure calls this for
     * every width mode. Side and corner modes reserve (followWidth + offsetX) on both sides
     * so the center stays centered. For example, follow 30, offset 12 and center 50 give 84 plus
     * horizontal padding. Modes 3 and 7 stack vertically, so they take the wider of the two.
     */
    private int getWrapWidth(){
        followWidth = followView.getMeasuredWidth();
        centerWidth = centerView.getMeasuredWidth();
        int wrapWidth  = 0;

        switch (layoutMode){
            case 1:
                // Mode 1 reserves the same width as the side and corner modes below.
                wrapWidth = originalPaddingLeft + originalPaddingRight + ((followWidth + offsetX) * 2 > centerWidth ? (followWidth + offsetX) *2 : centerWidth);
                break;
            case 3:
            case 7:
                wrapWidth = originalPaddingLeft + originalPaddingRight + (followWidth > centerWidth ? followWidth : centerWidth);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
                wrapWidth = originalPaddingLeft + originalPaddingRight + ((followWidth + offsetX) * 2 > centerWidth ? (followWidth + offsetX) *2 : centerWidth);
                break;
        }
        return wrapWidth;
    }



    /**
     * Also caches followHeight and centerHeight. Modes 1 and 5 sit beside the center, so the
     * taller child wins; the other modes reserve (followHeight + offsetY) above and below. For
     * example, follow 10, offset 12 and center 50 give max(44, 50) = 50, and a center of 30 gives
     * 44, each plus vertical padding.
     */
    private int getWrapHeight(){
        followHeight = followView.getMeasuredHeight();
        centerHeight = centerView.getMeasuredHeight();
        int wrapHeight  = 0;

        switch (layoutMode){
            case 1:
            case 5:
                wrapHeight = originalPaddingTop + originalPaddingBottom + (followHeight > centerHeight ? followHeight : centerHeight);
                break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
                wrapHeight = originalPaddingTop + originalPaddingBottom + ((followHeight + offsetY) * 2 > centerHeight ? (followHeight + offsetY) *2 : centerHeight);
                break;
        }
        return wrapHeight;
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are positioned on every layout pass, so a mode or text change that keeps the
        // same size still moves them.
        {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    // Child 0 is centered in the measured box using integer halves; for example, a
                    // 90 by 90 box with a 50 by 50 center spans 20 to 70 on both axes.
                    getChildAt(0).layout((measuredWidth / 2) - (centerWidth / 2), (measuredHeight / 2) - (centerHeight / 2),
                            (centerWidth / 2) + (measuredWidth / 2), (centerHeight / 2) + (measuredHeight / 2));
                }

                if (i == 1) {
                    View view = getChildAt(1);
                    switch (layoutMode){
                        case 1:
                            // Mode 1 pins the follow view to the left padding edge and centers it
                            // vertically on the actual height, while mode 5 measures from the
                            // center point.
                            view.layout(originalPaddingLeft,  getHeight()/2 - followHeight / 2, originalPaddingLeft + followWidth,  getHeight()/2 + followHeight / 2);
                            break;
                        case 2:
                            // Corner modes put the follow view's nearest corner offsetX across and
                            // offsetY down or up from the center point; mode 2 lands above and to
                            // the left.
                            view.layout(measuredWidth/2 - offsetX - followWidth, measuredHeight/2 - offsetY - followHeight,
                                    measuredWidth/2 - offsetX, measuredHeight/2 - offsetY);

                            break;
                        case 3:
                            // Mode 3 pins the follow view to the top padding edge and centers it
                            // horizontally.
                            view.layout(measuredWidth/2 - (followWidth / 2), originalPaddingTop, measuredWidth/2 + (followWidth / 2), originalPaddingTop + followHeight);

                            break;
                        case 4:
                            view.layout(measuredWidth/2 + offsetX, measuredHeight/2 - offsetY - followHeight,
                                    measuredWidth/2 + offsetX + followWidth, measuredHeight/2 - offsetY);
                            break;
                        case 5:
                            view.layout(measuredWidth/2 + offsetX, measuredHeight/2 - followHeight / 2,
                                    measuredWidth/2 + offsetX + followWidth, measuredHeight/2 + followHeight / 2);
                            break;
                        case 6:
                            view.layout(measuredWidth/2 + offsetX, measuredHeight/2 + offsetY,
                                    measuredWidth/2 + offsetX + followWidth, measuredHeight/2 + offsetY + followHeight);

                            break;
                        case 7:
                            // With a 90 by 90 box, a 30 by 10 follow view and offsetY 12, the
                            // follow view spans 30 to 60 across and 57 to 67 down.
                            view.layout(measuredWidth/2 - (followWidth / 2), measuredHeight/2 + offsetY,
                                    measuredWidth/2 + (followWidth / 2), measuredHeight/2 + offsetY + followHeight);

                            break;
                        case 8:
                            view.layout(measuredWidth/2 - offsetX - followWidth, measuredHeight/2 + offsetY,
                                    measuredWidth/2 - offsetX, measuredHeight/2 + offsetY + followHeight);
                            break;
                    }

                }
            }
        }
    }



}
