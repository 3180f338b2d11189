/*
 * Binds EnterConfigInfo entries to home-screen entry tiles, each with an icon, a name and a red
 * dot. Items are stored untyped and cast on access; getEnterConfig is the bounds-checked accessor
 * that getItem and getView go through. Each bind attaches a click listener that records the
 * entry's level in GameConfig, hides the dot, opens the entry URL and sends a statistic. An
 * enabled entry shows a fixed local label and icon chosen by position. Otherwise the tile shows
 * the server's title and icon URL, and shows the dot while the stored level differs from the
 * entry's level.
 */
package com.zaltatro.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.EnterConfigInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.SkinDrawables;

public class EnterAdapter extends BaseListAdapter {
    public EnterAdapter(Context context, ViewGroup parent) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public EnterConfigInfo getEnterConfig(int position) {
        if (position >= 0 && position < items.size()) {
            EnterConfigInfo info = (EnterConfigInfo) items.get(position);
            return info;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < items.size()) {
            return ((EnterConfigInfo) items.get(position)).getEnterMode();
        } else {
            return -1;
        }
    }

    @Override
    public Object getItem(int position) {
        return getEnterConfig(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = createItemView(inflater);
            holder = new ViewHolder();
            holder.iconView = (NetworkImageView) convertView
                    .findViewById(R.id.game_iv_enter_icon);
            holder.redPointView = (ImageView) convertView
                    .findViewById(R.id.game_iv_red_point);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.game_tv_enter_name);
            holder.nameView.setTextColor(SkinDrawables.getPrimaryTextColors());
            convertView.setTag(R.id.game_tag_item_cache, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.game_tag_item_cache);
        }

        final EnterConfigInfo config = getEnterConfig(position);
        // The holder is stored twice: under the keyed tag, for view reuse, and as the plain tag,
        // which the click listener reads back.
        convertView.setTag(holder);
        // A new listener is created on each bind so that it captures the current config.
        convertView.setOnClickListener(new OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Saving the level as the seen version makes the red-dot check below false on the
                // next bind. For example, level 3 with stored version 2 shows the dot; after this
                // click the stored version becomes 3 and the dot stays hidden.
                GameConfig.getInstance().setSpotVersion(config.getEnterMode(), config.getEnterLevel());
                ViewHolder holder = (ViewHolder) v.getTag();
                holder.redPointView.setVisibility(View.GONE);
                // A null entry URL skips navigation, but the statistic is still sent.
                if (config.getEntryUrl() != null) {
                    Navigator.openByJsonStrict((Activity) context,
                            config.getEntryUrl(), 1);
                }
                GcStatisManager.sendStatistics(1, 0, 45, "0",
                        config.getEnterMode() + "",
                        "0", "0", 0);
            }
        });
        // Enabled entries use built-in labels and icons for positions 0 to 4 and never show the
        // dot. Any later position leaves the text and icon that the recycled view already had.
        if (config.isEnabled()) {
            holder.redPointView.setVisibility(View.GONE);
            switch (position) {
            case 0:
                holder.nameView.setText("专服");
                holder.iconView.setImageResource(R.drawable.game_icon_special_server);
                break;
            case 1:
                holder.nameView.setText("分类");
                holder.iconView.setImageResource(R.drawable.game_icon_classify);
                break;
            case 2:
                holder.nameView.setText("破解");
                holder.iconView.setImageResource(R.drawable.game_icon_crack);
                break;

            case 3:
                holder.nameView.setText("排行");
                holder.iconView.setImageResource(R.drawable.game_icon_new_game);
                break;
            case 4:
                holder.nameView.setText("免下载");
                holder.iconView
                        .setImageResource(R.drawable.game_img_h5_entrance);
                break;
            default:
                break;
            }
        } else {
            holder.nameView.setText("" + config.getEntryTitle());
            // The icon URL is read from getEntryDesc.
            String iconUrl = config.getEntryDesc();
            int id;
            // Picks the per-position icon that is shown if the remote image fails to load;
            // positions past 4 fall back to the first icon.
            switch (position) {
            case 0:
                id = R.drawable.game_icon_special_server;
                break;
            case 1:
                id = R.drawable.game_icon_classify;
                break;
            case 2:
                id = R.drawable.game_icon_crack;
                break;

            case 3:
                id = R.drawable.game_icon_new_game;
                break;
            case 4:
                id = R.drawable.game_img_h5_entrance;
                break;
            default:
                id = R.drawable.game_icon_special_server;
                break;
            }
            // A generic default image shows while the image loads and the positional icon shows on
            // error; the image is fetched through the adapter's requestQueue.
            holder.iconView.setDefaultImageResId(R.drawable.game_img_default_icon);
            holder.iconView.setErrorImageResId(id);
            holder.iconView.setImageUrl(iconUrl, requestQueue);

            // An enter level of 0 never shows the dot. Otherwise the dot shows until the stored
            // version for this mode equals the level.
            if (config.getEnterLevel() != 0
                    && GameConfig.getInstance().getSpotVersion(config.getEnterMode()) != config
                            .getEnterLevel()) {
                holder.redPointView.setVisibility(View.VISIBLE);
            } else {
                holder.redPointView.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Subclasses can override this to use a different row layout. The row is inflated with the
     * adapter's own inflater field rather than the argument, and without a parent.
     */
    protected View createItemView(LayoutInflater inflater) {
        return this.inflater.inflate(R.layout.game_item_home_enter, null);
    }

    class ViewHolder {
        NetworkImageView iconView;
        ImageView redPointView;
        TextView nameView;

        ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
}
