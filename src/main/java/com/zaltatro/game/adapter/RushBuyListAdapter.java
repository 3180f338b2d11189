/*
 * Renders RushBuyGoodsClassInfo rows from game_item_rush_buy in one of three modes chosen by
 * listType. Every mode binds name, score, remaining count, status text, the RushBuyButton, an
 * optional top sign and the icon; mode 0 shows the new badge from GameConfig and hides the last
 * row's divider, mode 1 draws status group headers through bindTypeState and isTypeStart, and mode
 * 2 shows the badge from the item's care flag and hides the button's care status. Grouping needs
 * equal statuses to sit next to each other, because a header appears wherever a row's status
 * differs from the previous row's. Row clicks open the goods detail with the adapter's positionId.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.widgets.RushBuyButton;
import com.zaltatro.game.widgets.rushbuy.RushBuyManager;

public class RushBuyListAdapter extends BaseListAdapter<RushBuyGoodsClassInfo> {

    /**
     * Set at construction; used both for each RushBuyButton and for the detail screen opened on
     * row click.
     */
    private int positionId;
    /**
     * Copied to every button on bind; listType 2 overrides it with true right afterwards.
     */
    private boolean hideCareStatus = false;

    public RushBuyListAdapter(Context context, ViewGroup viewGroup, int positionId) {
        super(context, viewGroup);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.positionId = positionId;
    }

    public void setHideCareStatus(boolean hideCareStatus) {
        this.hideCareStatus = hideCareStatus;
    }

    // 列表类型：为 1 时显示按状态分组的标题
    private int listType;

    public int getListType() {
        return listType;
    }

    /**
     * listType is read when a row is inflated, to set initial header and contentLeft visibility,
     * and again on every bind to pick the mode.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * Unlike RushBuyAdapter, the holder goes in the plain tag; the item is stored under the key
     * R.id.game_layout_item on the inner itemLayout, which is where the click listener reads it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.game_item_rush_buy, null);
            initViewHolder(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindItem(viewHolder, position);
        return convertView;
    }

    /**
     * Reads items directly rather than through getItem. A null entry returns before any view
     * changes, so a recycled row keeps its previous content.
     */
    private void bindItem(ViewHolder viewHolder, int position) {
        RushBuyGoodsClassInfo info = items.get(position);
        if (info == null) {
            return;
        }
        // Reset comes first so the status text, the status 2 badge check and bindTypeState all see
        // the status RushBuyManager leaves on the item.
        RushBuyManager.resetStatus(info);
        viewHolder.title.setText(info.getClassName());
        viewHolder.points.setText(formatPoints(info.getNeedScore()));
        viewHolder.goodsLeft.setText(formatGoodsLeft(info.getBalance()));
        RushBuyManager.setStatusText(viewHolder.rushBuy, info);
        viewHolder.rushBuyButton.setGoodsClassInfo(info);
        viewHolder.rushBuyButton.refreshButtonState();
        viewHolder.rushBuyButton.setPositionId(positionId);
        viewHolder.rushBuyButton.setHideCareStatus(hideCareStatus);
        // Refreshed on every bind, so the single listener installed at inflation always opens the
        // item the row currently shows.
        viewHolder.itemLayout.setTag(R.id.game_layout_item, info);
        // The sign shows only for top items with a non-empty message; in every other case it is
        // hidden again, so a recycled row does not keep an old sign.
        if (info.isTop()
                && !TextUtils.isEmpty(info.getTopBuyMsg())) {
            viewHolder.sign.setVisibility(View.VISIBLE);
            viewHolder.sign.setText(info.getTopBuyMsg());
        } else {
            viewHolder.sign.setVisibility(View.GONE);
        }
        // A listType other than 0, 1 or 2 leaves newIcon and divider as the recycled row had them.
        switch (listType) {
            case 0: {
                // In mode 0 the badge stays hidden for status 2 even when GameConfig would show
                // it.
                if (info.getStatus() != 2
                        && GameConfig.getInstance().shouldShowRushBuyNew(info.getGoodsClassId())) {
                    viewHolder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.newIcon.setVisibility(View.GONE);
                }
                // Only the final row drops its divider.
                if (position == getCount() - 1) {
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 1: {
                bindTypeState(viewHolder, position);
            }
            break;
            case 2: {
                // A care flag of 1 shows the badge; any other value hides it.
                if (info.getIsNewCare() == 1) {
                    viewHolder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.newIcon.setVisibility(View.GONE);
                }
                // Overrides the value applied from hideCareStatus above, so setHideCareStatus has
                // no effect in this mode.
                viewHolder.rushBuyButton.setHideCareStatus(true);
            }
            break;
        }
        viewHolder.icon.setDefaultImageResId(R.drawable.game_default_image);
        viewHolder.icon.setImageUrl( info.getIconUrl(), requestQueue);
    }

    /**
     * 列表中是否有置顶项的游戏包名与给定包名相同。
     *
     * @param topAppPackage top的package
     */
    public boolean hasAppPackage(String topAppPackage) {
        // A null list gives false.
        if (items == null) {
            return false;
        }
        for (RushBuyGoodsClassInfo item : items) {
            if (item == null) {
                continue;
            }
            if (item.isTop()) {
                AppInfo appInfo = item.getGameInfo();
                // TextUtils.equals counts two nulls as equal, so a null package matches a top item
                // whose game info has a null package name.
                if (appInfo != null && TextUtils.equals(topAppPackage, appInfo.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the grouped timeline for listType 1. A row's divider hides when the next row has a
     * different status and shows on the last row. Example with statuses 0, 0, 1: row 0 gets a
     * header and a divider, row 1 has no header and no divider, row 2 gets a header and a divider.
     */
    private void bindTypeState(ViewHolder viewHolder, int position) {
        RushBuyGoodsClassInfo info = items.get(position);
        // Forced visible on each bind because initViewHolder leaves it INVISIBLE when the row was
        // inflated under another listType.
        viewHolder.contentLeft.setVisibility(View.VISIBLE);
        if (position < getCount() - 1) {
            RushBuyGoodsClassInfo nextInfo = items.get(position + 1);
            if (info.getStatus() != nextInfo.getStatus()) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        } else if (position == getCount() - 1) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        // Group starts are marked through selected and enabled state: status 0 is enabled and
        // unselected, 1 is enabled and selected, 2 is disabled and unselected. Non-start rows hide
        // the header; other statuses leave it untouched.
        switch (info.getStatus()) {
            case 0: {
                if (isTypeStart(position)) {
                    // leftTop is hidden on the very first row and shown on later group starts.
                    if (position == 0) {
                        viewHolder.leftTop.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.leftTop.setVisibility(View.VISIBLE);
                    }
                    viewHolder.headerLayout.setVisibility(View.VISIBLE);
                    viewHolder.leftCenter.setSelected(false);
                    viewHolder.leftCenter.setEnabled(true);
                    viewHolder.headerTitle.setSelected(false);
                    viewHolder.headerTitle.setEnabled(true);
                    viewHolder.headerTitle.setText("");
                } else {
                    viewHolder.headerLayout.setVisibility(View.GONE);
                }
            }
            break;
            case 1: {
                if (isTypeStart(position)) {
                    viewHolder.headerLayout.setVisibility(View.VISIBLE);
                    viewHolder.leftCenter.setSelected(true);
                    viewHolder.leftCenter.setEnabled(true);
                    viewHolder.headerTitle.setSelected(true);
                    viewHolder.headerTitle.setEnabled(true);
                    viewHolder.headerTitle.setText("");
                    // Unlike statuses 0 and 2, a status 1 group start hides leftTop whatever its
                    // position.
                    viewHolder.leftTop.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.headerLayout.setVisibility(View.GONE);
                }
            }
            break;
            case 2: {
                if (isTypeStart(position)) {
                    if (position == 0) {
                        viewHolder.leftTop.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.leftTop.setVisibility(View.VISIBLE);
                    }
                    viewHolder.headerLayout.setVisibility(View.VISIBLE);
                    viewHolder.leftCenter.setSelected(false);
                    viewHolder.leftCenter.setEnabled(false);
                    viewHolder.headerTitle.setSelected(false);
                    viewHolder.headerTitle.setEnabled(false);
                    viewHolder.headerTitle.setText("");
                } else {
                    viewHolder.headerLayout.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    /**
     * True for position 0 and for any row whose status differs from the one before it; a null on
     * either side counts as no change, and a negative position gives false.
     */
    private boolean isTypeStart(int position) {
        boolean result = false;
        if (position == 0) {
            result = true;
        } else if (position > 0) {
            RushBuyGoodsClassInfo info = items.get(position);
            RushBuyGoodsClassInfo preInfo = items.get(position - 1);
            if (info != null && preInfo != null && info.getStatus() != preInfo.getStatus()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Under 86400 seconds (one day) the formatted duration gets a fixed prefix and a red font tag;
     * at one day or more only the formatted duration is returned. Example: 3600 gives the prefixed
     * red text, 90000 the plain duration.
     */
    public static Spanned formatCountdown(int seconds) {
        if (seconds < 60 * 60 * 24) {
            return Html.fromHtml("距开抢剩<font color='#ff5b5b'>" + GameUtils.formatDuration(seconds) + "</font>");
        } else {
            return Html.fromHtml("" + GameUtils.formatDuration(seconds));
        }
    }

    /**
     * Wraps the number in a 15 dip AbsoluteSizeSpan (the true argument makes the size dip) and
     * passes it as a one-element array to SkinDrawables.concatSpans. formatGoodsLeft builds the
     * remaining count the same way.
     */
    private Spanned formatPoints(int points) {
        SpannableString p = new SpannableString(points + "");
        p.setSpan(new AbsoluteSizeSpan(15, true), 0, p.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return SkinDrawables.concatSpans(new Spanned[]{p
        });
    }

    private Spanned formatGoodsLeft(int goodsLeft) {
        SpannableString p = new SpannableString(goodsLeft + "");
        p.setSpan(new AbsoluteSizeSpan(15, true), 0, p.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return SkinDrawables.concatSpans(new Spanned[]{p
        });
    }

    /**
     * Runs once per inflated row: looks up child views, installs one click listener, applies skin
     * colours and sets initial visibility from the listType current at that moment.
     */
    private void initViewHolder(View view, ViewHolder holder) {
        holder.itemLayout = view.findViewById(R.id.game_layout_item);
        holder.headerLayout = view.findViewById(R.id.game_layout_header);
        holder.leftTop = view.findViewById(R.id.game_v_left_top);
        holder.leftCenter = view.findViewById(R.id.game_v_left_center);
        holder.leftBottom = view.findViewById(R.id.game_v_left_bottom);
        holder.headerTitle = (TextView) view.findViewById(R.id.game_tv_header_title);
        holder.divider = view.findViewById(R.id.game_v_item_divider);
        holder.contentLeft = view.findViewById(R.id.game_v_content_left);
        holder.icon = (NetworkImageView) view.findViewById(R.id.game_iv_content_icon);
        holder.newIcon = (ImageView) view.findViewById(R.id.game_iv_content_new);
        holder.title = (TextView) view.findViewById(R.id.game_tv_content_title);
        holder.points = (TextView) view.findViewById(R.id.game_tv_points);
        holder.goodsLeft = (TextView) view.findViewById(R.id.game_tv_goods_left);
        holder.rushBuy = (TextView) view.findViewById(R.id.game_tv_rush_buy);
        holder.sign = (TextView) view.findViewById(R.id.game_tv_sign);
        holder.rushBuyButton = (RushBuyButton) view.findViewById(R.id.game_btn_rush_buy);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                // The item is read from the keyed tag at click time, not captured here, so the
                // listener stays correct after the row is rebound.
                RushBuyGoodsClassInfo info = (RushBuyGoodsClassInfo) v.getTag(R.id.game_layout_item);
                if (info != null) {
                    Navigator.openRushBuyGoodsDetail(info.getGoodsClassId(), positionId);
                }
            }
        });
        // 主题 begin
        holder.leftCenter.setBackgroundDrawable(SkinDrawables.createSkinSolidDrawable(SkinColors.PRIMARY, 4));
        // Header title colour comes from the skin; the left marker gets a skin PRIMARY solid
        // drawable just above.
        holder.headerTitle.setTextColor(SkinDrawables.getSkinTextColor());
        // 主题 end
        if (listType == 1) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.contentLeft.setVisibility(View.VISIBLE);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
            // Outside listType 1 contentLeft is INVISIBLE rather than GONE, so it still takes up
            // its space in the layout.
            holder.contentLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Child views of one row, filled by initViewHolder.
     */
    public static final class ViewHolder {
        public View itemLayout, headerLayout, leftTop, leftCenter, leftBottom;
        public TextView headerTitle;
        public View contentLeft, divider;
        public NetworkImageView icon;
        public ImageView newIcon;
        public TextView title, points, goodsLeft, rushBuy, sign;
        public RushBuyButton rushBuyButton;

        public ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
}
