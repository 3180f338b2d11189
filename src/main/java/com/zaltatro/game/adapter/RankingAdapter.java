/*
 * Shows a user leaderboard where the top three rows show rank images, with a crown only on the
 * first, and later rows show their 1-based rank as text. The adapter is its own click listener:
 * each row carries its UserRankingInfo as the tag, and a tap opens either the signed-in user's own
 * centre or the tapped user's friend page. The value passed to the constructor is forwarded as the
 * source id when a friend page opens.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.UserRankingInfo;
import com.zaltatro.game.util.Navigator;

public class RankingAdapter extends BaseListAdapter<UserRankingInfo> implements View.OnClickListener{
    
    /**
     * Source id handed to Navigator.openFriendInfoList; onClick replaces values of 0 or below with
     * 78.
     */
    int positionFrom = -1 ;
    
    public RankingAdapter(Context context, ViewGroup parent,int from) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.positionFrom = from ;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null ;
        
        if(convertView == null){
            convertView = inflater.inflate(R.layout.game_item_pk_ranked_list, null);
            holder = new ViewHolder();
            holder.rankImage =(ImageView)convertView.findViewById(R.id.game_iv_ranked_num);
            holder.headView =(KGArcNetWorkImageview)convertView.findViewById(R.id.game_iv_user_head);
            holder.crownView =(ImageView)convertView.findViewById(R.id.game_iv_crown);
            holder.pointsText =(TextView)convertView.findViewById(R.id.game_tv_user_points);
            holder.nameText =(TextView)convertView.findViewById(R.id.game_tv_user_name);
            holder.rankNumText =(TextView)convertView.findViewById(R.id.game_tv_rank_num);
            holder.layout =(LinearLayout)convertView.findViewById(R.id.game_ll_ranked_list);
            // Stored under a keyed tag so the holder does not occupy the view's plain tag slot.
            convertView.setTag(R.id.game_tag_item_cache, holder);
        }else{
            holder =(ViewHolder)convertView.getTag(R.id.game_tag_item_cache) ;
        }
        
        UserRankingInfo info = getItem(position);
        
        // The row's tag and listener are reset on every bind, so a recycled row opens the user it
        // now shows rather than the one it was built for.
        holder.layout.setOnClickListener(this);
        holder.layout.setTag(info);
        
        // Each branch sets the visibility of the number, the image and the crown so that none is
        // left over from a recycled row. Example: position 4 hides the image and shows "5".
        if(position == 0){
            
            holder.rankNumText.setVisibility(View.GONE);
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.game_img_pk_rank1);
            holder.crownView.setVisibility(View.VISIBLE);
        }else if(position == 1){
            
            holder.rankNumText.setVisibility(View.GONE);
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.game_img_pk_rank2);
            holder.crownView.setVisibility(View.GONE);
        }else if(position == 2){
            
            holder.rankNumText.setVisibility(View.GONE);
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.game_img_pk_rank3);
            holder.crownView.setVisibility(View.GONE);
        }else{
            holder.rankNumText.setVisibility(View.VISIBLE);
            holder.rankImage.setVisibility(View.GONE);
            holder.rankNumText.setText(""+(position+1));
            holder.crownView.setVisibility(View.GONE);
        }
        
        holder.headView.setDefaultImageResId(R.drawable.game_img_user_head);
        // getItem must return a non-null entry here, because its fields are read without a check.
        holder.headView.setImageUrl(info.getHeadUrl(), requestQueue);
        holder.pointsText.setText(""+info.getScore());
        
        if(info.getUserName() != null){
            holder.nameText.setText(info.getUserName());
        }
        
        // The sex icon from SignInManager is placed at the right of the name.
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
                                                                SignInManager.getIconRes(info.getSex()), 0);
        
        return convertView ;
    }
    
    @Override
    public void onClick(View v) {
        
        UserRankingInfo info = null ;
        // Views without a tag are ignored, and only the ranked row id opens a user page.
        if(v.getTag() != null){
            info = (UserRankingInfo)v.getTag();
        }
        
        if(info != null){
            if(v.getId() == R.id.game_ll_ranked_list){
                // Example: built with from = 0 or -1, fromId becomes 78; built with 12, it stays
                // 12.
                int fromId = positionFrom > 0 ? positionFrom : 78 ;
                openUser(info.getKugouId(), info.getUserName(), fromId);
            }
        }
        
    }
    
    public void openUser(int userId, String userName, int fromId) {
        // Tapping the signed-in user's own row goes to CommonHelper.openUserCenter instead of the
        // friend page.
        if (userId == Environment.getUserId()) {
            CommonHelper.openUserCenter(4, true, true, true);
        } else {
            Navigator.openFriendInfoList(userId, userName, fromId);
        }
    }
    
    class ViewHolder{
        
        ImageView rankImage ;
        KGArcNetWorkImageview headView ;
        ImageView crownView ;
        TextView pointsText ;
        TextView nameText ;
        TextView rankNumText ;
        LinearLayout layout ;

        ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
    
}
