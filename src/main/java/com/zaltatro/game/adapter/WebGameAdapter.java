/*
 * Binds web game AppInfo entries to rows, each with an icon, a name, a summary, a player count and
 * a play button. Items are stored untyped and cast through getAppInfo, which getItem and getView
 * use. A button click is forwarded to the listener given to the constructor, passing the button,
 * which is tagged with its AppInfo. Subclasses can change the row layout through createItemView
 * and adjust each bound row through onItemBound.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.gif.GifView;

public class WebGameAdapter extends BaseListAdapter {
    /**
     * Receives every play-button click; when it is null, clicks are ignored.
     */
    private OnClickListener itemClickListener;

    public WebGameAdapter(Context context, ViewGroup parent,
            OnClickListener clickListener) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.itemClickListener = clickListener;
    }

    /**
     * Returns null for positions outside the list instead of throwing.
     */
    public AppInfo getAppInfo(int position) {
        if (position >= 0 && position < items.size()) {
            AppInfo appInfo = (AppInfo) items.get(position);
            return appInfo;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < items.size()) {
            return ((AppInfo) items.get(position)).getAppId();
        } else {
            return -1;
        }
    }

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = createItemView(inflater);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.game_layout_item);
            holder.unpressableLayout = (RelativeLayout) convertView
                    .findViewById(R.id.game_layout_unpressable);
            holder.infoLayout = convertView.findViewById(R.id.game_layout_info);
            holder.appIcon = (GifView) convertView
                    .findViewById(R.id.game_iv_app_icon);
            holder.magicButton = (Button) convertView
                    .findViewById(R.id.game_btn_magic);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.game_tv_app_name);
            holder.introView = (TextView) convertView
                    .findViewById(R.id.game_tv_app_intro);
            holder.downloadNumView = (TextView) convertView
                    .findViewById(R.id.game_tv_app_download_num);

            convertView.setTag(R.id.game_tag_item_cache, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.game_tag_item_cache);
        }

        AppInfo appInfo = getAppInfo(position);
        // Tags the row with the file hash; the holder is stored under the separate keyed tag.
        convertView.setTag(appInfo.getFileHash());
        holder.nameView.setText(appInfo.getAppName());
        holder.introView.setText(appInfo.getSummary());
        // The download count is formatted by GameUtils.formatNumber and followed by a fixed
        // suffix.
        holder.downloadNumView.setText(GameUtils.formatNumber(appInfo
                .getDownloadNum()) + "人在玩");

        String iconUrl = appInfo.getIconUrl();
        helper.show(holder.appIcon, iconUrl, R.drawable.game_img_default_icon);

        // The forwarded listener receives this button, so it can read the AppInfo from the
        // button's tag.
        holder.magicButton.setTag(appInfo);

        holder.magicButton.setText("开始玩");

        holder.magicButton.setOnClickListener(new OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });

        // Called after all fields are bound, so an override sees them and may replace any of them.
        onItemBound(position, convertView, appInfo);
        return convertView;
    }

    /**
     * Overridable row layout; the row is inflated with the adapter's inflater field rather than
     * the argument.
     */
    protected View createItemView(LayoutInflater inflater) {
        return this.inflater.inflate(R.layout.game_item_web_game, null);
    }

    /**
     * Empty hook for subclasses, run at the end of every getView call.
     */
    protected void onItemBound(int position, View itemView, AppInfo target) {
    }

    class ViewHolder {
        View infoLayout;
        View itemLayout;
        RelativeLayout unpressableLayout;
        GifView appIcon;
        Button magicButton;
        TextView nameView;
        TextView introView;
        TextView downloadNumView;

        ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
}
