/*
 * Binds each FlowerListInfo to a list row showing the avatar, the nickname with a sex icon, the
 * emotion-parsed content, a time and a gift count, and wires the row's taps. Tapping the avatar or
 * nickname opens the user center when the item belongs to the current user, and otherwise that
 * user's friend info list. Tapping the row opens the circle detail of the item's CircleInfo. The
 * reply button sends a flower back through a FlowerPresenter that is created on first use. When
 * the target is the current user, ownTargetUserId is set, so onFlowerSent refreshes sign-in state
 * and then clears it; release stops the presenter's worker.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.FlowerListInfo;
import com.zaltatro.game.util.FlowerPresenter;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.emotion_input.EmotionParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FlowerListAdapter extends BaseListAdapter<FlowerListInfo> implements OnClickListener, FlowerPresenter.OnFlowerSentListener {
    
    /**
     * Stays null until the reply button is first pressed, which is why release checks it before
     * stopping the worker.
     */
    private FlowerPresenter flowerSender;
    
    /**
     * Creates the presenter on first call and registers this adapter as its sent listener, so
     * onFlowerSent fires after every send. It returns null while context is null, so every caller
     * relies on context being set.
     */
    private FlowerPresenter getFlowerSender() {
        if (flowerSender == null && context != null) {
            flowerSender = new FlowerPresenter(context);
            flowerSender.setOnFlowerSentListener(this);
        }
        return flowerSender;
    }

    public FlowerListAdapter(Context context, ViewGroup parentView) {
        super(context, parentView);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Stops the presenter's worker only if one was ever created; call this when the list is torn
     * down.
     */
    @Override
    public void release() {
        super.release();
        if (flowerSender != null) {
            flowerSender.stopWorker();
        }
    }

    /**
     * The holder is stored under the game_tag_item_cache key while the plain tag holds the current
     * item, so the two never overwrite each other. onClick reads that plain tag to find the row's
     * item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlowerListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_item_flower_list, null);
            holder = new FlowerListHolder();
            holder.headIcon = (NetworkImageView) convertView.findViewById(R.id.game_user_head_icon);
            holder.nickname = (TextView) convertView.findViewById(R.id.game_user_nickname);
            holder.nicknameHint = (TextView) convertView.findViewById(R.id.game_user_nickname_hint);
            holder.content = (TextView) convertView.findViewById(R.id.game_comment_content);

            // The skin tint and text color are applied only when a row is inflated, so a recycled
            // row keeps the colors it was created with.
            int textBgColor = SkinManager.getInstance().getColor(SkinColors.backgroundTint);
            holder.content.getBackground().setColorFilter(SkinManager.getInstance().getColorFilter(textBgColor));
            holder.content.setTextColor(SkinManager.getInstance().getColor(SkinColors.textColor));

            holder.time = (TextView) convertView.findViewById(R.id.game_comment_time);
            holder.divider = convertView.findViewById(R.id.game_comment_divider);
            holder.replyButton = (Button) convertView.findViewById(R.id.game_btn_comment_reply);
            holder.flowersNum = (TextView) convertView.findViewById(R.id.game_tv_flowers_num);
            convertView.setTag(R.id.game_tag_item_cache, holder);
        } else {
            holder = (FlowerListHolder) convertView.getTag(R.id.game_tag_item_cache);
        }
        final FlowerListInfo flower = getItem(position);
        if (flower != null) {
            // Fresh listeners are attached on every bind. They read the item from the view's keyed
            // tag, which is set further down, rather than from the captured flower.
            holder.headIcon.setOnClickListener(new OnClickListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    FlowerListInfo entry = (FlowerListInfo) v.getTag(R.id.game_user_head_icon);
                    openFlowerUser(entry);
                }
            });
            holder.nickname.setOnClickListener(new OnClickListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    FlowerListInfo entry = (FlowerListInfo) v.getTag(R.id.game_user_nickname);
                    openFlowerUser(entry);
                }
            });
            holder.replyButton.setOnClickListener(new OnClickListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    // The button's plain tag is null until an item has been bound, so a tap before
                    // that does nothing.
                    if (v.getTag() != null) {
                        FlowerListInfo entry = (FlowerListInfo) v.getTag();
                        getFlowerSender().bindTarget(entry.getNickname(), 3, entry.getPraiseId() + "");
                        // The target is reset to 0 before each send, so an own-target left over
                        // from an earlier send cannot carry into this one. The nonzero check keeps
                        // an entry with user id 0 from matching a current user id of 0.
                        getFlowerSender().setOwnTargetUserId(0);
                        if (entry.getUserId() != 0 && entry.getUserId() == Environment.getUserId()) {
                            getFlowerSender().setOwnTargetUserId(Environment.getUserId());
                        }
                        // The result comes back asynchronously through onFlowerSent, which reads
                        // the ownTargetUserId set just above.
                        getFlowerSender().requestSendFlower();
                    }

                }
            });
            holder.replyButton.setTag(flower);

            String replyIconUrl = flower.getHeadUrl();
            holder.headIcon.setTag(R.id.game_user_head_icon, flower);
            holder.nickname.setTag(R.id.game_user_nickname, flower);
            holder.headIcon.setDefaultImageResId(R.drawable.game_img_header_comment_replay);
            holder.headIcon.setImageUrl(replyIconUrl, requestQueue);
            bindImageView(holder.headIcon);

            String content = flower.getToContent();
            holder.content.setText(EmotionParser.parse(context, holder.content, content));

            String nickname = flower.getNickname();
            holder.nickname.setText(nickname);
            holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, SignInManager.getIconRes(flower.getSex()), 0);

            SimpleDateFormat dateFormat = new SimpleDateFormat("");
            // createTime is in seconds; multiplying by the long 1000L turns it into milliseconds
            // for Date in long arithmetic, for example 1500000000 becomes 1500000000000.
            holder.time.setText(dateFormat.format(new Date(flower.getCreateTime() * 1000L)));

            // The count is formatted once and shown both in the hint under the nickname and in the
            // flower count view.
            String totalFlowersCount = GameUtils.formatCount(flower.getGiftNum());
            if (totalFlowersCount != null) {
                holder.nicknameHint.setText(totalFlowersCount + "");
            }
            holder.flowersNum.setText(totalFlowersCount+"");
            setFlowerDrawable(holder.flowersNum, flower.getGiftNum());

        }
        // Set even when flower is null; the tag is then null, and onClick ignores the tap.
        convertView.setOnClickListener(this);
        convertView.setTag(flower);
        return convertView;
    }

    /**
     * Puts the flower icon on the left only when num is above zero. For zero or a negative count,
     * the view's existing drawables are left as they are.
     */
    private void setFlowerDrawable(TextView view, int num) {
        Drawable img_off = context.getResources().getDrawable(R.drawable.game_img_flowerlist_num1);
        if(view!=null){
            if(num>0){
                view.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null); 
            }
        }           
    }

    /**
     * A null item is ignored. Comparing its user id with Environment.getUserId() picks between the
     * current user's own center and another user's info list.
     */
    private void openFlowerUser(FlowerListInfo flower) {
        if (flower != null) {
            if (flower.getUserId() == Environment.getUserId()) {
                CommonHelper.openUserCenter(4, true, true, false);
            } else {
                Navigator.openFriendInfoList(flower.getUserId(), flower.getNickname(), 101);
            }
        }
    }

    /**
     * Handles taps on the whole row. It needs both the item in the plain tag and its CircleInfo,
     * and passes the circle's show type and id on to the detail screen.
     */
    @Override
    public void onClick(View v) {

        FlowerListInfo tag = null;
        if (v.getTag() != null)
            tag = (FlowerListInfo) v.getTag();

        if (tag != null) {
            CircleInfo topic = tag.getCircleInfo();
            if (topic != null) {
                int type = topic.getShowType();
                long entityId = topic.getCircleId();
                Navigator.openCircleDetail(context, type, entityId, 108);
            }
        }
    }
    
    /**
     * Acts only when the send targeted the current user. In that case it refreshes sign-in state
     * and sets the target back to 0, so later sends to other users do not trigger a refresh.
     */
    @Override
    public void onFlowerSent(String circleId, int type) {
        if(getFlowerSender().getOwnTargetUserId()!=0){
            SignInManager.getInstance();
            SignInManager.refreshSignIn();
            getFlowerSender().setOwnTargetUserId(0);
        }
    }
   
    /**
     * Holds a row's child views so findViewById runs only when the row is inflated, not on every
     * bind.
     */
    class FlowerListHolder {
        NetworkImageView headIcon;
        TextView nickname;
        TextView nicknameHint;
        TextView content;
        TextView time;
        View divider;
        Button replyButton;
        TextView flowersNum;

        FlowerListHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

}
