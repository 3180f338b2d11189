/*
 * Shows ad entries from the inherited items list as inflated rows. Each row keeps its view lookups
 * in an AdHolder stored as the view tag, so recycled rows skip the lookups. getView fills the
 * title, a type tag image, a "new" tip, a network image loaded through the inherited requestQueue,
 * and a click handler that passes the row position and ad to the listener given at construction.
 * removeAd edits the same list the rows are read from.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.AdInfo;

/**
 *
 * @ClassName:  AdListAdapter
 * @Description:  广告图IconAdapter
 *
 */
public class AdListAdapter extends BaseListAdapter<AdInfo> {

    /**
     * Callback for taps on an ad row: position is the adapter index at bind time, and info is the
     * ad bound there.
     */
    public interface OnAdClickListener {
        void onAdClick(int position, AdInfo info);
    }

    /**
     * May be null; taps are then ignored.
     */
    private OnAdClickListener clickListener;

    public AdListAdapter(Context context, ViewGroup itemContainer,
            OnAdClickListener clickListener) {
        super(context, itemContainer);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.clickListener = clickListener;
    }

    // 按id移除广告，找到并移除时返回true
    public boolean removeAd(long id) {
        // Only the first ad with a matching id is removed. The method returns right after the
        // removal, so the for-each iterator never advances over the changed list.
        for (AdInfo info : items) {
            if (info.getAdId() == id) {
                items.remove(info);
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AdHolder holder;
        // Rows are inflated only when no recycled view is given. A recycled view already carries
        // its holder and its skin title color, so those are set just once here.
        if (view == null) {
            view = inflater.inflate(R.layout.game_item_ad_info, null);
            holder = new AdHolder();
            holder.titleView = (TextView) view.findViewById(R.id.game_list_item_text_title);
            holder.tagView = (ImageView) view.findViewById(R.id.game_list_item_text_title_tag);
            holder.imageView = (NetworkImageView) view.findViewById(R.id.game_list_item_image);
            holder.tipView = (ImageView) view.findViewById(R.id.game_list_item_tip);
            holder.containerView = view.findViewById(R.id.game_item_ad_info_container);
            holder.bannerDivider = view.findViewById(R.id.game_banner);
            holder.titleView.setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
            view.setTag(holder);
        } else {
            holder = (AdHolder) view.getTag();
        }

        final AdInfo adInfo = getItem(position);
        if (adInfo != null) {
            holder.titleView.setText(adInfo.getTitle());
            // Type 3 selects the activity tag drawable; every other type value shows the special
            // tag.
            holder.tagView
                    .setImageResource(adInfo.getType() == 3 ? R.drawable.game_bg_ad_type_activity
                            : R.drawable.game_bg_ad_type_special);

            // Visibility is set in both branches because a recycled row may still show the tip
            // from its previous ad.
            holder.tipView.setVisibility(adInfo.getIsNewFavor() == 1 ? View.VISIBLE : View.GONE);

            String imageUrl = adInfo.getImageUrl();
            // The default resource is assigned before the URL, so it is already in place when
            // setImageUrl starts the load.
            holder.imageView.setDefaultImageResId(R.drawable.game_default_image);
            holder.imageView.setImageUrl(imageUrl, requestQueue);
            // A new listener is made on every bind. It captures this position and ad, replacing
            // the one left from the row's earlier use.
            holder.containerView.setOnClickListener(new View.OnClickListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAdClick(position, adInfo);
                    }
                }
            });
            // Only the last row hides its divider; with 4 ads, only position 3 hides it. Both
            // branches are needed for recycled rows.
            if (position == getCount() - 1) {
                holder.bannerDivider.setVisibility(View.GONE);
            } else {
                holder.bannerDivider.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    class AdHolder {
        TextView titleView;
        ImageView tagView;
        NetworkImageView imageView;
        ImageView tipView;
        View containerView;
        View bannerDivider;

        AdHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
}
