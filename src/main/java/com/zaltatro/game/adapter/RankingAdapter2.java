/*
 * Shows a flower-giving leaderboard whose rows each show a rank, a head image, the user name and
 * the number of flowers that user sent. Rows carry their UserRankingInfo as the tag and route taps
 * to the listener passed in, so all navigation is left to the caller.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.UserRankingInfo;

public class RankingAdapter2 extends BaseListAdapter<UserRankingInfo> {
    
    
    private View.OnClickListener clickListener ;
    
    public RankingAdapter2(Context context, ViewGroup parent,View.OnClickListener listener) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.clickListener = listener ;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null ;
        
        if(convertView == null){
            convertView = inflater.inflate(R.layout.game_item_flower_ranked_list, null);
            holder = new ViewHolder();
            holder.headView = (KGArcNetWorkImageview)convertView.findViewById(R.id.game_iv_user_head);
            holder.flowersText =(TextView)convertView.findViewById(R.id.game_tv_flowers_num);
            holder.nameText =(TextView)convertView.findViewById(R.id.game_tv_user_name);
            holder.rankText =(TextView)convertView.findViewById(R.id.game_tv_rank_num);
            holder.layout =(LinearLayout)convertView.findViewById(R.id.game_ll_ranked_list);
            // The holder is kept under a keyed tag, leaving the row layout's plain tag free to
            // carry the item for the click listener.
            convertView.setTag(R.id.game_tag_item_cache, holder);
        }else{
            holder =(ViewHolder)convertView.getTag(R.id.game_tag_item_cache);
        }
        
        UserRankingInfo info = getItem(position);
        holder.layout.setOnClickListener(clickListener);
        holder.layout.setTag(info);
        
        // Ranks start at 4: position 0 shows "4" and position 1 shows "5", so the list begins
        // after the first three ranks.
        holder.rankText.setText(""+(position+4));
        
        holder.headView.setDefaultImageResId(R.drawable.game_icon_user_head_default);
        holder.headView.setImageUrl(info.getHeadUrl(), requestQueue);
        holder.nameText.setText(info.getUserName());
        // The flower count is placed between a fixed Chinese prefix and suffix.
        holder.flowersText.setText("送出"+info.getFlowerNum() + "朵花");
        // The flower drawable is fetched again on every bind and placed at the right of the text.
        holder.flowersText.setCompoundDrawables(null, null, 
                        context.getResources().getDrawable(R.drawable.game_img_flower_comment), null);
        return convertView ;
    }
    
    class ViewHolder{
        
        TextView rankText ;
        KGArcNetWorkImageview headView ;
        TextView nameText ;
        TextView flowersText ;
        LinearLayout layout ;

        ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
    
}
