/*
 * Builds views for a sign-in timeline from a list of SignLineInfo. Gift entries get an inflated
 * gift layout that opens a popup when tapped. Ordinary days get a CenterFollowView showing the day
 * number and prize. selectedPosition, the zero-based index of the latest signed day, decides which
 * slots are highlighted, which shows the dog marker and which gift image is used. getView builds a
 * fresh view for every non-null entry instead of reusing convertView.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.SignLineInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.CenterFollowView;

import java.util.ArrayList;

/**
 * 签到界面底下的签到礼物图标及日期显示
 */
public class SignLineAdapter implements View.OnClickListener {
    /**
     * The constructor replaces this with the caller's list, so both share the same list object.
     */
    ArrayList<SignLineInfo> signLines = new ArrayList<SignLineInfo>();

    Context context;
    /**
     * Example: totalSignCount 5 gives 4. When the count is 0 or less, it stays at its default of
     * 0.
     */
    int selectedPosition; // 从0计数
    public SignLineAdapter(Context context, ArrayList<SignLineInfo> signLines, int totalSignCount) {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.context = context;
        this.signLines = signLines;
        if (totalSignCount > 0) {
            this.selectedPosition = totalSignCount - 1;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getCount() {
        return signLines.size();
    }

    /**
     * If the entry is null, convertView is returned unchanged, which may be null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SignLineInfo info = signLines.get(position);
        if (info != null) {
            if (info.getIsGift() == 1) { // 是礼物位置
                view = LayoutInflater.from(context).inflate(R.layout.game_item_sign_gift, null);
                ImageView giftView = (ImageView) view.findViewById(R.id.game_iv_sign_gift);
                ImageView dogView = (ImageView) view.findViewById(R.id.game_iv_dog);
                // The gift at the selected index shows the dog; INVISIBLE keeps the gift's space.
                // Gifts before it use the hover image and gifts after it the normal image.
                if (selectedPosition == position) { // 狗
                    dogView.setVisibility(View.VISIBLE);
                    giftView.setVisibility(View.INVISIBLE);
                } else { // 礼物
                    dogView.setVisibility(View.INVISIBLE);
                    giftView.setVisibility(View.VISIBLE);
                    if (selectedPosition > position) { // 用户签到
                        giftView.setImageResource(R.drawable.game_img_sign_gift_hover);
                    } else {
                        giftView.setImageResource(R.drawable.game_img_sign_gift_normal);
                    }
                }
                // Only gift views get the entry tag and the click listener, which onClick depends
                // on.
                view.setTag(info);
                view.setOnClickListener(this);
            } else { // 普通日期
                view = new CenterFollowView(context);
                ((CenterFollowView) view).setTextCenter("" + info.getDay());
                // Every day up to and including the selected one is highlighted, but the dog
                // appears only on the selected day.
                if (position <= selectedPosition) { // 已签到直接高亮
                    ((CenterFollowView) view).setCenterSelected(true);
                }
                if (position == selectedPosition) {
                    ((CenterFollowView) view).setDogVisiable(true);
                }
                applyLineStyle(view, position);
                ((CenterFollowView) view).setTextFollow(signLines.get(position).getSignPrize());
            }
        }
        return view;
    }

    // 应用底下线条的样式
    private void applyLineStyle(View view, int position) {
        // Only positions 5, 11, 12, 17, 18 and 24 get layout changes; all other positions keep
        // CenterFollowView's defaults.
        if (position == 5) {
            ((CenterFollowView) view).updateLayout(1, getFollowOffset(context), 0);
        } else if (position == 11) {
            ((CenterFollowView) view).updateLayout(6, 15, 20);
        } else if (position == 12) {
            ((CenterFollowView) view).updateLayout(4, 20, 20);
        } else if (position == 17) {
            ((CenterFollowView) view).updateLayout(8, 0, getFollowOffset(context));
        } else if (position == 18) {
            ((CenterFollowView) view).updateLayout(1, getFollowOffset(context), 0);
        } else if (position == 24) {
            ((CenterFollowView) view).updateLayout(6, 25, 10);
        }
    }

    @Override
    public void onClick(View v) {
        // A view without a tag is ignored; gift views are tagged in getView.
        if (v.getTag() != null) {
            SignLineInfo infos = (SignLineInfo) v.getTag();
            GcStatisManager.sendStatistics(107, 89);
            // A signFlag of 1 counts as signed, which hides the prize in the popup.
            showPopup(infos.getSignDesc(), infos.getSignPrize(), v, infos.getSignFlag() == 1);
        }

    }

    private void showPopup(String desc, String prize, View v, boolean signed) {
        PopupWindow window = new PopupWindow(context);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
                R.color.game_bg_sign_pop)));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View viewPop = LayoutInflater.from(context).inflate(R.layout.game_item_sign_pop, null);
        if (desc != null) {
            ((TextView) viewPop.findViewById(R.id.game_tv_sign_desc)).setText(desc);
        } else {
            viewPop.findViewById(R.id.game_tv_sign_desc).setVisibility(View.GONE);
        }
        if (prize != null && !signed) {
            ((TextView) viewPop.findViewById(R.id.game_tv_sign_prize)).setText(prize);
        } else {
            viewPop.findViewById(R.id.game_tv_sign_prize).setVisibility(View.GONE);
        }

        window.setContentView(viewPop);
        window.setOutsideTouchable(true);
        window.setTouchable(true);

        // showAsDropDown places the popup below the anchor, and the negative offset lifts it by
        // the anchor height, the popup height and the padding. Example: anchor 60, popup 80,
        // padding 8 gives an offset of 148, so the popup ends 8 px above the anchor's top.
        int anchorHeight = v.getMeasuredHeight();
        int offset = anchorHeight + measureHeight(viewPop) + context.getResources().getDimensionPixelOffset(R.dimen.game_sign_pop_padding);

        window.showAsDropDown(v, 0, -offset);
    }

    /**
     * Unspecified specs measure the content at its natural size before it is attached, so
     * showPopup can use the height.
     */
    private int measureHeight(View view) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    /**
     * 0 means not yet computed. The value is read once from resources, but if the sum itself is 0
     * it is recomputed on every call.
     */
    private int cachedOffset;
    private int getFollowOffset(Context context) {
        if (cachedOffset == 0) {
            cachedOffset = context.getResources().getDimensionPixelOffset(R.dimen.game_sign_line_width) / 2
                    + context.getResources().getDimensionPixelOffset(R.dimen.game_sign_prize_common_follow);
        }
        return cachedOffset;
    }
}
