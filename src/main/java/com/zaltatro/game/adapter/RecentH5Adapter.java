/*
 * Binds recently used AppInfo entries to rows, each with an icon, a name and a MagicButton.
 * getView caches child views in a ViewHolder, tags the row with the app's file hash and tags the
 * button with the AppInfo. It attaches listeners to the icon and to the name; both send a
 * statistic and open the game detail page through openDetail. The first row gets its own name
 * margins.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.gif.GifView;

public class RecentH5Adapter extends BaseListAdapter<AppInfo> {
    public RecentH5Adapter(Context context, ViewGroup parent) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_item_h5recent, null);
            holder = new ViewHolder();
            holder.appIcon = (GifView) convertView
                    .findViewById(R.id.game_iv_app_icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.game_tv_app_name);
            holder.magicButton = (MagicButton) convertView
                    .findViewById(R.id.game_btn_magic);
            convertView.setTag(R.id.game_tag_item_cache, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.game_tag_item_cache);
        }

        AppInfo appInfo = getItem(position);

        // The row's plain tag is the file hash; the holder is stored under a separate keyed tag,
        // so the two do not collide.
        convertView.setTag(appInfo.getFileHash());
        String iconUrl = appInfo.getIconUrl();
        helper.show(holder.appIcon, iconUrl,
                R.drawable.game_img_default_icon);
        holder.nameView.setText(appInfo.getAppName());

        holder.magicButton.setTag(appInfo);
        // The display options are set before refreshState, so the refresh uses them.
        holder.magicButton.setShowUnionFreeImg(true);
        holder.magicButton.setUseSmallFree(true);
        holder.magicButton.setShowProgress(true);
        holder.magicButton.refreshState();

        // The icon and the name store the AppInfo under the game_tag_item_position key, and their
        // listeners read it back when clicked.
        holder.appIcon.setTag(R.id.game_tag_item_position, appInfo);
        holder.appIcon.setOnClickListener(new OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                AppInfo item = (AppInfo) v
                        .getTag(R.id.game_tag_item_position);
                GcStatisManager.sendStatistics(77, 43,
                        item.getAppId() + "");
                openDetail(item);
            }
        });

        holder.nameView.setTag(R.id.game_tag_item_position, appInfo);
        // Same action as the icon click: a statistic with the app id, then the detail page.
        holder.nameView.setOnClickListener(new OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                AppInfo item = (AppInfo) v
                        .getTag(R.id.game_tag_item_position);
                GcStatisManager.sendStatistics(77, 43,
                        item.getAppId() + "");
                openDetail(item);
            }
        });

        // Only position 0 sets these margins: 16dp left, 7.5dp top and 8dp right, converted with
        // the application context's density. The cast requires the name view to sit in a
        // LinearLayout.
        if (position == 0) {
            TextView nameView = (TextView) convertView
                    .findViewById(R.id.game_tv_app_name);
            if (nameView != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nameView.getLayoutParams();
                lp.setMargins(GameUtils.dpToPxAppContext(16),
                        GameUtils.dpToPxAppContext(7.5f),
                        GameUtils.dpToPxAppContext(8), 0);
                nameView.setLayoutParams(lp);
            }
        }
        return convertView;
    }

    /**
     * Opens GameDetailFragment with default arguments built from the app; a null app does nothing.
     */
    private void openDetail(AppInfo appInfo) {
        if (appInfo != null) {
            FragmentLauncher.startFragment(
                    GameDetailFragment.class,
                    GameDetailFragment.createDefaultArguments(appInfo,
                            77, 0, 0L));
        }
    }

     class ViewHolder {
        GifView appIcon;
        TextView nameView;
        MagicButton magicButton;

        ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
}
