/*
 * Binds RushBuyGoodsClassInfo items into rows inflated from game_item_box_rush_buy, reusing views
 * through a ViewHolder. getView builds or fetches the holder, gives the row's RushBuyButton the
 * current positionId, stores the item itself as the row's plain tag and then calls bindItem.
 * bindItem loads the icon, toggles the new badge from GameConfig, hands the item to the button,
 * and lets RushBuyManager reset the item's status before that status chooses between the countdown
 * layout and the status-text layout. The adapter is also the row click listener, reading the item
 * back from the row tag to open the goods detail screen.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.widgets.CountDownView;
import com.zaltatro.game.widgets.RushBuyButton;
import com.zaltatro.game.widgets.rushbuy.RushBuyManager;

public class RushBuyAdapter extends BaseListAdapter<RushBuyGoodsClassInfo> implements View.OnClickListener {

    /**
     * Pushed into each row's RushBuyButton on every getView call, so a later setPositionId reaches
     * a row only when it is next bound.
     */
    private int positionId;

    public RushBuyAdapter(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    /**
     * The holder is kept under the keyed tag R.layout.game_item_box_rush_buy because the plain tag
     * is overwritten with the current item on every call for onClick to read; storing both under
     * the plain tag would break the holder cast on recycled rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.game_item_box_rush_buy, null);
            viewHolder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_score);
            viewHolder.finished = (TextView) convertView.findViewById(R.id.game_tv_finished);
            viewHolder.goodsNum = (TextView) convertView.findViewById(R.id.game_tv_good_num);
            viewHolder.name = (TextView) convertView.findViewById(R.id.game_tv_name);
            viewHolder.score = (TextView) convertView.findViewById(R.id.game_tv_score);
            viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.game_iv_icon);
            viewHolder.countDown = (CountDownView) convertView.findViewById(R.id.game_cdv);
            viewHolder.rushBuyButton = (RushBuyButton) convertView.findViewById(R.id.game_btn_rush_buy);
            viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.game_iv_new);
            viewHolder.lineBg = convertView.findViewById(R.id.game_ll_line_bg);
            // Skin tint, click listener and the follow-skin flag do not depend on the item, so
            // they are applied once per inflated row rather than on each bind.
            applySkinTint(viewHolder.lineBg);
            convertView.setOnClickListener(this);
            convertView.setTag(R.layout.game_item_box_rush_buy, viewHolder);
            viewHolder.rushBuyButton.setFollowSkin(false);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.layout.game_item_box_rush_buy);
        }
        // Runs for recycled rows too, so each row carries the adapter's latest positionId.
        viewHolder.rushBuyButton.setPositionId(positionId);
        convertView.setTag(getItem(position));
        bindItem(viewHolder, position);
        return convertView;
    }


    /**
     * Switches between two exclusive layouts: the finished text alone, or the score layout plus
     * the countdown. A null holder is ignored.
     */
    public void showFinishedState(ViewHolder holder, boolean isFinished) {
        if (holder != null) {
            if (isFinished) {
                holder.scoreLayout.setVisibility(View.GONE);
                holder.countDown.setVisibility(View.GONE);
                holder.finished.setVisibility(View.VISIBLE);
            } else {
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.countDown.setVisibility(View.VISIBLE);
                holder.finished.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null holder or null item returns before any view is touched, leaving a recycled row with
     * its previous content.
     */
    private void bindItem(ViewHolder viewHolder, int position) {
        RushBuyGoodsClassInfo info = getItem(position);
        if (viewHolder == null || info == null) {
            return;
        }
        viewHolder.icon.setDefaultImageResId(R.drawable.game_default_image);
        viewHolder.icon.setImageUrl( info.getIconUrl(), requestQueue);
        if (GameConfig.getInstance().shouldShowRushBuyNew(info.getGoodsClassId())) {
            viewHolder.newIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newIcon.setVisibility(View.GONE);
        }
        viewHolder.rushBuyButton.setGoodsClassInfo(info);
        TextBinder.setText(viewHolder.name, info.getClassName());
        viewHolder.rushBuyButton.refreshButtonState();
        // The status is read only after RushBuyManager.resetStatus has been given the item, so any
        // change it makes is what the switch sees.
        RushBuyManager.resetStatus(info);
        int status = info.getStatus();
        // Status 0 shows score and countdown fed with the item's left time; 1 and 2 show the
        // status text from RushBuyManager. Any other value leaves visibility as the recycled row
        // had it.
        switch (status) {
            case 0:
                showFinishedState(viewHolder, false);
                viewHolder.countDown.setCountdown(info.getLeftTime());
                break;
            case 1:
                showFinishedState(viewHolder, true);
                RushBuyManager.setStatusText(viewHolder.finished, info, "");
                break;
            case 2:
                RushBuyManager.setStatusText(viewHolder.finished, info, "");
                showFinishedState(viewHolder, true);
                break;
            default:
                break;
        }
        viewHolder.score.setText(Html.fromHtml("需<font color='#ff5b5b'>" + info.getNeedScore() + ""));
        // Only the count sits inside the coloured font tag; with a balance of 3 the text reads 剩,
        // a red 3, then 件.
        viewHolder.goodsNum.setText(Html.fromHtml("剩<font color='#ff5b5b'>" + info.getBalance() + "</font>件"));
    }

    /**
     * Reads the item from the plain tag set in getView; a null view or a tag that is not a
     * RushBuyGoodsClassInfo is ignored. The second argument is a fixed value here, whereas
     * RushBuyListAdapter passes its positionId.
     */
    @Override
    public void onClick(View v) {
        if (v == null || v.getTag() == null || !(v.getTag() instanceof RushBuyGoodsClassInfo)) {
            return;
        }
        RushBuyGoodsClassInfo info = (RushBuyGoodsClassInfo) v.getTag();
        if (info != null) {
            Navigator.openRushBuyGoodsDetail(info.getGoodsClassId(),29);
        }
    }

    /**
     * Tints the row's line background with the skin LINE colour through a colour filter, then
     * copies that colour's alpha into the drawable, so a translucent skin colour gives a
     * translucent line. A null view is skipped.
     */
    private void applySkinTint(View view) {
        if (view != null) {
            Drawable bg = view.getBackground();
            final int color = SkinManager.getInstance().getColor(SkinColors.LINE);
            bg.setColorFilter(SkinManager.getInstance().getColorFilter(color));
            bg.setAlpha(Color.alpha(color));
        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public static final class ViewHolder {
        public NetworkImageView icon;
        public ImageView newIcon;
        public TextView score, goodsNum, finished, name;
        public LinearLayout scoreLayout;
        public CountDownView countDown;
        public RushBuyButton rushBuyButton;
        public View lineBg;

        public ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
}
