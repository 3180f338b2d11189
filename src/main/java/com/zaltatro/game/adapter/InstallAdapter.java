/*
 * Lists at most two installable apps, each with an icon, a name and an install button. getCount
 * caps the row count. getView fills each row and tags the install button with its AppInfo. The
 * button's click listener looks up the download record by file hash, then installs the downloaded
 * file or shows a toast when it is gone.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.widgets.gif.GifView;

public class InstallAdapter extends BaseListAdapter<AppInfo> {
    public InstallAdapter(Context context, ViewGroup parent) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Caps the list at two rows: with five items getCount returns 2, and with one item it returns
     * the base count.
     */
    @Override
    public int getCount() {
        int count;
        if (items.size() <= 2) {
            count = super.getCount();
        } else {
            count = 2;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_item_home_install,
                    null);
            holder = new ViewHolder();
            holder.iconView = (GifView) convertView
                    .findViewById(R.id.game_iv_app_icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.game_tv_app_name);
            holder.installButton = (TextView) convertView
                    .findViewById(R.id.game_tv_install);
            convertView.setTag(R.id.game_tag_item_cache, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.game_tag_item_cache);
        }

        AppInfo item = getItem(position);
        // A null item leaves the row's text, icon and button as they were from any earlier bind.
        if (item != null) {
            holder.nameView.setText(item.getAppName());
            String iconUrl = item.getIconUrl();
            // The icon is loaded through the base class helper, with a default placeholder.
            helper.show(holder.iconView, iconUrl,
                    R.drawable.game_img_default_icon);
            // The button carries its AppInfo as its tag, so the listener reads the item when
            // clicked.
            holder.installButton.setTag(item);
            holder.installButton.setOnClickListener(new OnClickListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    AppInfo appInfo = (AppInfo) v.getTag();
                    if (appInfo != null) {
                        // Installs only when a cache entry exists, its state is FINISHED and the
                        // file at its path still exists. Any other case, including a download
                        // still in progress, shows the same toast.
                        GameDownloadingInfo downloadInfo = DownloadCache
                                .get(appInfo.getFileHash());
                        if (downloadInfo != null
                                && downloadInfo.getState() == DownloadState.FINISHED
                                && FileUtils
                                        .fileExists(downloadInfo.getPath())) {
                            String localFile = downloadInfo.getPath();
                            ApkInstallHelper
                                    .getInstance().installFromPath(localFile);
                        } else {
                            ToastUtil.postToast("安装文件已删除，请重新下载");
                        }
                    }
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        GifView iconView;
        TextView nameView;
        TextView installButton;

        ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

}
