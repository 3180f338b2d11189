/*
 * Shows featured apps as icon-and-name cells and opens an app's detail page when a cell is tapped.
 * getView inflates each cell once, caches its holder under one keyed tag and installs a single
 * click listener. Every bind then stores the current AppInfo under a second keyed tag, which that
 * listener reads, so a recycled cell always opens the app it now shows.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.gif.GifView;

/**
 * @ClassName: AppRecommendAdapter
 * @Description: 精选应用 adapter
 */
public class AppRecommendAdapter extends BaseListAdapter<AppInfo> {

    public AppRecommendAdapter(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppRecommendHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_item_home_header_recommend, null);
            holder = new AppRecommendHolder();
            holder.iconView = (GifView) convertView.findViewById(R.id.game_iv_app_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.game_tv_app_name);
            // The skin text color is applied only when the cell is inflated, so a recycled cell
            // keeps the color it was created with.
            holder.nameView.setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
            convertView.setTag(R.id.game_tag_item_cache, holder);

            /*
             * 为每个游戏的layout添加点击事件
             */
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final AppInfo info = (AppInfo) v.getTag(R.id.game_layout_recommoned_item);
                    // A null tag means the cell was never bound to an item, so the tap does
                    // nothing.
                    if (info == null) {
                        return;
                    }
                    // Opens the detail fragment built from the tapped app's info, then sends a
                    // statistics event carrying its app id.
                    FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(info,
                            88, 0, 0L));
                    GcStatisManager.sendStatistics(88, 0, 43, info.getAppId() + "", "0", "0", "0", 0);

                }
            });

        } else {
            holder = (AppRecommendHolder) convertView.getTag(R.id.game_tag_item_cache);
        }
        AppInfo info = getItem(position);
        if (info != null) {
            // Overwriting this tag on every bind keeps the listener's click target in step with
            // the visible item.
            convertView.setTag(R.id.game_layout_recommoned_item, info);
            // 设置游戏名称
            if (!TextUtils.isEmpty(info.getAppName())) {
                holder.nameView.setText(info.getAppName());
            }
            String iconUrl = info.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                // 设置游戏图标
                helper.show(holder.iconView, iconUrl, R.drawable.game_img_default_icon);
            }

        }
        return convertView;
    }

    class AppRecommendHolder {
        TextView nameView;
        GifView iconView;
    }

}
