/*
 * Binds ZanListInfo items to the comment-reply row layout. At inflation, the reply text is hidden,
 * the button is made invisible and the hint gets a fixed text. The avatar and nickname listeners
 * are attached once per inflated row and read the current item from keyed tags refreshed on each
 * bind. They open the user center for the current user, or another user's info list otherwise.
 * Tapping the whole row opens the circle detail of the item's CircleInfo, found through the row's
 * plain tag.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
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
import com.zaltatro.game.entity.ZanListInfo;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.emotion_input.EmotionParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZanListAdapter extends BaseListAdapter<ZanListInfo> implements OnClickListener {

    public ZanListAdapter(Context context, ViewGroup parentView) {
        super(context, parentView);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Inflation-time setup runs only for new rows; each bind then refreshes the keyed tags, the
     * texts, the avatar and the row's plain tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZanListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_item_fragment_comment_reply, null);
            holder = new ZanListHolder();
            holder.replyLayout = convertView.findViewById(R.id.game_ll_replay);
            holder.headIcon = (NetworkImageView) convertView.findViewById(R.id.game_user_head_icon);
            holder.nickname = (TextView) convertView.findViewById(R.id.game_user_nickname);
            holder.nicknameHint = (TextView) convertView.findViewById(R.id.game_user_nickname_hint);
            // The hint does not depend on the item, so it is set once per inflated row.
            holder.nicknameHint.setText("\u8d5e\u4e86\u4f60\u7684\u8bc4\u8bba");
            holder.content = (TextView) convertView.findViewById(R.id.game_comment_content);

            int textBgColor = SkinManager.getInstance().getColor(SkinColors.backgroundTint);
            holder.content.getBackground().setColorFilter(SkinManager.getInstance().getColorFilter(textBgColor));
            holder.content.setTextColor(SkinManager.getInstance().getColor(SkinColors.textColor));

            holder.time = (TextView) convertView.findViewById(R.id.game_comment_time);
            holder.reply = (TextView) convertView.findViewById(R.id.game_comment_reply);
            // GONE removes the reply text from the layout, while INVISIBLE on the button below
            // keeps its space so the row layout stays the same.
            holder.reply.setVisibility(View.GONE);
            holder.divider = convertView.findViewById(R.id.game_comment_divider);
            holder.button = (Button) convertView.findViewById(R.id.game_btn_comment_reply);
            holder.button.setVisibility(View.INVISIBLE);
            // These listeners are attached once per inflated row and read the item from keyed tags
            // set during binding, so a recycled row opens the user it currently shows.
            holder.headIcon.setOnClickListener(new OnClickListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    ZanListInfo entry = (ZanListInfo) v.getTag(R.id.game_user_head_icon);
                    openZanUser(entry);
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
                    ZanListInfo entry = (ZanListInfo) v.getTag(R.id.game_user_nickname);
                    openZanUser(entry);
                }
            });
            convertView.setTag(R.id.game_tag_item_cache, holder);
        } else {
            holder = (ZanListHolder) convertView.getTag(R.id.game_tag_item_cache);
        }
        ZanListInfo zan = getItem(position);
        if (zan != null) {
            String replyIconUrl = zan.getHeadUrl();
            // These keyed tags are what the avatar and nickname listeners read; updating them here
            // keeps recycled rows pointing at the current item.
            holder.headIcon.setTag(R.id.game_user_head_icon, zan);
            holder.nickname.setTag(R.id.game_user_nickname, zan);
            holder.headIcon.setDefaultImageResId(R.drawable.game_img_header_comment_replay);
            holder.headIcon.setImageUrl(replyIconUrl, requestQueue);
            bindImageView(holder.headIcon);

            String content = zan.getToContent();
            // Prefixing with an empty string gives the parser a String even when content is null.
            holder.content.setText(EmotionParser.parse(context, holder.content, "" + content));

            String nickname = zan.getNickname();
            holder.nickname.setText(nickname);
            holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, SignInManager.getIconRes(zan.getSex()), 0);

            SimpleDateFormat dateFormat = new SimpleDateFormat("");
            // createTime is in seconds; multiplying by the long 1000L converts it to milliseconds
            // for Date in long arithmetic.
            holder.time.setText(dateFormat.format(new Date(zan.getCreateTime() * 1000L)));

        }
        // This adapter handles row taps. When zan is null the plain tag becomes null, and onClick
        // then does nothing.
        convertView.setOnClickListener(this);
        convertView.setTag(zan);
        return convertView;
    }

    /**
     * A null item is ignored. A user id equal to Environment.getUserId() opens the user center;
     * any other id opens that user's info list with its nickname.
     */
    private void openZanUser(ZanListInfo zan) {
        if (zan != null) {
            if (zan.getUserId() == Environment.getUserId()) {
                CommonHelper.openUserCenter(4, true, true, false);
            } else {
                Navigator.openFriendInfoList(zan.getUserId(), zan.getNickname(), 101);
            }
        }
    }

    /**
     * Needs both the item in the row's plain tag and its CircleInfo, and passes the circle's show
     * type and id on to the detail screen.
     */
    @Override
    public void onClick(View v) {

        ZanListInfo tag = null;
        if (v.getTag() != null)
            tag = (ZanListInfo) v.getTag();

        if (tag != null) {
            CircleInfo topic = tag.getCircleInfo();
            if (topic != null) {
                int type = topic.getShowType();
                long entityId = topic.getCircleId();
                Navigator.openCircleDetail(context, type, entityId,108);
            }
        }
    }

    /**
     * Holds a row's child views so findViewById runs only at inflation.
     */
    class ZanListHolder {
        NetworkImageView headIcon;
        TextView nickname;
        TextView nicknameHint;
        TextView content;
        TextView time;
        TextView reply;
        View divider;
        Button button;
        View replyLayout;

        ZanListHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

}
