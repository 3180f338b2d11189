/*
 * Extends the app list rows with a download count and a rank number, reusing AppListAdapter for
 * the rest of each row and supplying its own row layout.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.util.GameUtils;

public class RankingListAdapter extends AppListAdapter {
    
    // 1: show daily downloads, otherwise total downloads
    private int type;
    
    public RankingListAdapter(Context context, ViewGroup parent,int type) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.type = type ;
    }
    
    @Override
    protected void bindItemExtras(int position, View convertView, AppViewHolder holder, AppInfo info ) {
        
        // The base class binds the shared app fields first; the extra views are then looked up by
        // id on every bind.
        super.bindItemExtras(position, convertView, holder, info);
        
        TextView downloadNumText = (TextView)convertView.findViewById(R.id.game_tv_app_download_num);
        TextView rankText = (TextView)convertView.findViewById(R.id.game_tv_rank_num);
        
        // type 1 puts a daily-download label before the formatted count, and any other type
        // appends a total-download label after it.
        if(type == 1){
            downloadNumText.setText("日下载" + GameUtils.formatNumber( info.getDownloadNum()));
        }else{
            downloadNumText.setText(GameUtils.formatNumber( info.getDownloadNum()) + "人下载") ;
        }
        
        // Ranks start at 4, so position 0 shows "4".
        rankText.setText("" + (position+4));
        
    }
    
    @Override
    public View createItemView(LayoutInflater inflater) {
        return this.inflater.inflate(R.layout.game_item_ranking_list, null);
    }
    
}
