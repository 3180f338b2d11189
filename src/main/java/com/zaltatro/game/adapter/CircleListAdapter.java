/*
 * Binds CircleListInfo items into cards showing the poster's head image, name and sex icon, a
 * banner picture sized to half the usable screen width, a title, a like icon and count, and a
 * comment count. The inflater, context, image requestQueue, getItem and bindImageView come from
 * BaseListAdapter. One click listener passed in by the caller handles every tappable area and
 * tells them apart by the object in the view tag: the user row carries the CircleListCommonInfo,
 * while the like, comment and card areas carry the whole CircleListInfo. Like state is looked up
 * once per item through ZanOperator and then cached in the CircleInfo.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.CircleListInfo;
import com.zaltatro.game.util.GameUtils;

public class CircleListAdapter extends BaseListAdapter<CircleListInfo> {
    
    /**
     * Shared by the user row, like, comment and card views; the tag set on each view tells it
     * which item was tapped.
     */
    private View.OnClickListener clickListener;
    
    public CircleListAdapter(Context context,ViewGroup parent , View.OnClickListener clickListener) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.clickListener = clickListener;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null ;
        
        if(convertView == null){
            convertView = inflater.inflate(R.layout.game_item_porn, null);
            holder = new ViewHolder();
            holder.cardLayout = convertView.findViewById(R.id.game_layout_cirle);
            holder.pornImage = (NetworkImageView)convertView.findViewById(R.id.game_iv_porn);
            holder.zanIcon = (ImageView)convertView.findViewById(R.id.game_iv_zan_icon);
            holder.commentIcon = (ImageView)convertView.findViewById(R.id.game_iv_comment_icon);
            
            // The comment icon tint and the comment count colour are applied only when a cell is
            // first inflated, because they do not depend on the item.
            int iconColor = SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT);
            holder.commentIcon.getDrawable().setColorFilter(SkinManager.getInstance().getColorFilter(iconColor));
            holder.titleText = (TextView)convertView.findViewById(R.id.game_tv_porn);
            holder.zanNumText =(TextView)convertView.findViewById(R.id.game_tv_zan_num);
            holder.bannerBlank = convertView.findViewById(R.id.game_banner_blank);
            holder.commentLayout = (LinearLayout)convertView.findViewById(R.id.game_ll_comment_layout);
            holder.zanLayout = (LinearLayout)convertView.findViewById(R.id.game_ll_zan_layout);
            holder.commentNumText = (TextView)convertView.findViewById(R.id.game_tv_comment_num);
            holder.commentNumText.setTextColor(SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT));
            holder.userHeadView = (KGArcNetWorkImageview)convertView.findViewById(R.id.game_iv_user_head);
            holder.userNameText = (TextView)convertView.findViewById(R.id.game_tv_user_name);
            holder.userInfoLayout = (LinearLayout)convertView.findViewById(R.id.game_ll_userinfo);
            
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Only the first two positions show the banner spacer; every other position hides it so a
        // recycled cell does not keep it.
        if(position == 0 || position == 1){
            holder.bannerBlank.setVisibility(View.VISIBLE);
        } else {
            holder.bannerBlank.setVisibility(View.GONE);
        }
        
        CircleListInfo info = getItem(position);
        if(info!=null){
            
            CircleListInfo.CircleListCommonInfo commonInfo = info.getUserInfo();
            
            // The default head image is set before the URL so it shows while the network image
            // loads.
            holder.userHeadView.setDefaultImageResId(R.drawable.game_icon_user_head_default);
            
            if(commonInfo!=null){
                holder.userHeadView.setImageUrl(commonInfo.getHeadUrl(), requestQueue);
                holder.userNameText.setText(commonInfo.getUserName());
                
                holder.userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
                        SignInManager.getIconRes(commonInfo.getSex()), 0);
                holder.userNameText.setCompoundDrawablePadding(GameUtils.dpToPxAppContext(3)) ;
                
                // The tag hands the user info to clickListener through the clicked view.
                holder.userInfoLayout.setTag(commonInfo);
                holder.userInfoLayout.setOnClickListener(clickListener);
            }
            
            CircleInfo circleInfo = info.getCircleInfo();
            if(circleInfo!=null){
                
                String picUrl = circleInfo.getBannerUrl() ;
                holder.pornImage.setDefaultImageResId(R.drawable.game_default_image);
                holder.pornImage.setImageUrl(picUrl, requestQueue);
                
                int imageWidth = getImageWidth();
                int sourceWidth = circleInfo.getWidth();
                int sourceHeight = circleInfo.getHeight(); 
                
                ViewGroup.LayoutParams lp = holder.pornImage.getLayoutParams();
                // Width is always the computed column width, and height keeps the source aspect
                // ratio. Example: a 1000x600 source with a 514px column gives 600 * 514 / 1000 =
                // 308px in integer division. If either source size is zero or negative, the image
                // becomes a 514x514 square.
                int scaleWidth = imageWidth;
                int scaleHeight = sourceHeight;
                
                if(sourceWidth > 0 && sourceHeight > 0){
                    // When the source width already equals the column width, scaleHeight stays the
                    // source height, which is what the formula would give anyway.
                    if(sourceWidth != imageWidth){
                        scaleWidth = imageWidth ;
                        scaleHeight = sourceHeight * scaleWidth / sourceWidth ;
                    }
                    
                    lp.height = scaleHeight ;
                    lp.width = scaleWidth ;
                }else{
                    lp.height = scaleWidth ;
                    lp.width = scaleWidth ;
                }
                
                holder.pornImage.setLayoutParams(lp);
                bindImageView(holder.pornImage);
                
                holder.titleText.setText(circleInfo.getTitle());
                
                //Zan Image
                if(circleInfo.isZan() == -1){
                    // -1 marks an unknown like state; it is resolved from ZanOperator for the
                    // signed-in user and this circle, then stored in the CircleInfo so later binds
                    // of the same item skip the lookup.
                    circleInfo.setIsZan(ZanOperator.getInstance().isZanned(Environment.getUserId(), circleInfo.getCircleId()));
                }
                
                // Liked items get the full icon, tinted and with the count coloured in the
                // highlight colour; unliked ones get the empty icon in the secondary text colour.
                // The tint is applied after setImageResource because that call replaces the
                // drawable.
                if(circleInfo.isZan() == 1){
                    holder.zanIcon.setImageResource(R.drawable.game_icon_zan_full);
                    
                    int iconColor = SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT);
                    holder.zanIcon.getDrawable().setColorFilter(SkinManager.getInstance().getColorFilter(iconColor));
                    
                    holder.zanNumText.setTextColor(iconColor);
                }else if(circleInfo.isZan() == 0){
                    holder.zanIcon.setImageResource(R.drawable.game_icon_zan_empty);
                    
                    int iconColor = SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT);
                    holder.zanIcon.getDrawable().setColorFilter(SkinManager.getInstance().getColorFilter(iconColor));
                    
                    holder.zanNumText.setTextColor(iconColor);
                }
                
                // A negative comment count is shown as 0.
                if(circleInfo.getCommentNum() >= 0){
                    holder.commentNumText.setText(circleInfo.getCommentNum()+"");
                }else{
                    holder.commentNumText.setText("0");
                }
                
                // The like, comment and card areas all carry the whole CircleListInfo, so the
                // listener can reach both the user and the circle data.
                holder.zanLayout.setTag(info);
                holder.zanLayout.setOnClickListener(clickListener);
                
                holder.commentLayout.setTag(info);
                holder.commentLayout.setOnClickListener(clickListener);
                
                holder.cardLayout.setOnClickListener(clickListener);
                holder.cardLayout.setTag(info);
                
                holder.zanNumText.setText(circleInfo.getZanNum()+"");
            }
            
        }
        
        return convertView ;
    }
    
    /**
     * Splits the screen width, minus list padding on both sides and twice the item padding, into
     * two columns, rounding to the nearest pixel. Example: 1080px wide with item padding 8 and
     * side paddings of 10 gives (1080 - 18 - 18 - 16) / 2 = 514. A screen width of zero or less
     * falls back to the game_width_porn_image dimension.
     */
    public int getImageWidth() {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
        int widthPixels = dm.widthPixels;
        
        int listPaddingLeft = getDimen(R.dimen.game_item_porn_padding) + getDimen(R.dimen.game_porn_paddingleft);
        int listPaddingRight = getDimen(R.dimen.game_item_porn_padding) + getDimen(R.dimen.game_porn_paddingright);
        int imagePaddingLeft = getDimen(R.dimen.game_item_porn_padding) * 2;
        
        int IMAGE_WIDTH = 0;
        
        IMAGE_WIDTH = Math.round((widthPixels - listPaddingLeft - listPaddingRight - imagePaddingLeft) / 2f);
        
        if(widthPixels > 0){
            return IMAGE_WIDTH;
        }else{
            return getDimen(R.dimen.game_width_porn_image);
        }
    }
    
    private int getDimen(int resId) {
        // getDimensionPixelOffset turns the dimension into whole pixels by truncating.
        return context.getResources().getDimensionPixelOffset(resId);
    }
    
    class ViewHolder{
        View cardLayout ;
        NetworkImageView pornImage ;
        ImageView zanIcon ;
        ImageView commentIcon ;
        TextView titleText ;
        TextView zanNumText ;
        TextView commentNumText ;
        View bannerBlank ;
        LinearLayout commentLayout ;
        LinearLayout zanLayout ;
        LinearLayout userInfoLayout ;
        KGArcNetWorkImageview userHeadView ;
        TextView userNameText ;

        ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
    
}
