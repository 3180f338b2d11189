/*
 * Shows one podium entry of a flower ranking. initViews inflates the layout and looks up the
 * avatar, rank background, name and count views. bind stores the ranking info, resizes the avatar
 * and background for the rank through applyRankLayout, then fills the name, count and avatar from
 * the info. Rank 0 gets a larger avatar and background than any other rank.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.UserRankingInfo;

public class FlowerRankUserView extends RelativeLayout
{
    KGArcNetWorkImageview headImage;

    ImageView rankBg;

    TextView nameText;

    TextView flowersText;

    LinearLayout flowersLayout;

    /**
     * Last bound info, possibly null; read back through getUserRankingInfo.
     */
    UserRankingInfo rankingInfo;

    public UserRankingInfo getUserRankingInfo()
    {
        return rankingInfo;
    }

    public FlowerRankUserView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public FlowerRankUserView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.game_view_flower_rank_user, this);
        headImage = (KGArcNetWorkImageview)findViewById(R.id.game_iv_user_head);
        headImage.setDefaultImageResId(R.drawable.game_img_flower_header_default);
        rankBg = (ImageView)findViewById(R.id.game_iv_rank_bg);
        nameText = (TextView)findViewById(R.id.game_tv_user_name);
        flowersText = (TextView)findViewById(R.id.game_tv_flowers_num);
        flowersLayout = (LinearLayout)findViewById(R.id.game_ll_flowers_num);

    }

    public void bind(UserRankingInfo info, int rank)
    {
        this.rankingInfo = info;
        // The rank layout is applied even for null info; the text, avatar and count row are then
        // left as they were.
        applyRankLayout(rank);
        if (info != null)
        {
            flowersLayout.setVisibility(View.VISIBLE);
            if (info.getHeadUrl() != null)
            {
                // A null head URL leaves the previous image, or the default resource set in
                // initViews.
                headImage.setImageUrl(info.getHeadUrl(), KGCommonApplication.getImageLoader());
            }
            if (info.getNickName() != null)
            {
                nameText.setText(info.getNickName());
            } else
            {
                // Without a nickname a fixed placeholder label is shown.
                nameText.setText("抢座");
            }
            // A negative count leaves the previous count text in place.
            if (info.getFlowerNum() >= 0)
            {
                flowersText.setText(info.getFlowerNum() + "");
            }
        }
    }

    /**
     * Rank 0 uses a 93 dp avatar on a 152 by 161 dp background, and every other rank uses 74 dp on
     * 99 by 128 dp. Only ranks 0 to 2 set a background image, so a higher rank keeps whatever
     * image was there. The avatar is centred both ways, the background only horizontally.
     */
    public void applyRankLayout(int rank)
    {
        int headSize = 0;
        int headSizePX = 0;
        int bgW = 0;
        int bgWPX = 0;
        int bgH = 0;
        int bgHPX = 0;
        if (rank == 0)
        {
            headSize = 93;
            headSizePX = dpToPx(headSize);
            bgW = 152;
            bgWPX = dpToPx(bgW);
            bgH = 161;
            bgHPX = dpToPx(bgH);
            rankBg.setImageResource(R.drawable.game_img_flower_rank1);
        } else
        {
            headSize = 74;
            headSizePX = dpToPx(headSize);
            bgW = 99;
            bgWPX = dpToPx(bgW);
            bgH = 128;
            bgHPX = dpToPx(bgH);
            if (rank == 1)
            {
                rankBg.setImageResource(R.drawable.game_img_flower_rank2);
            } else if (rank == 2)
            {
                rankBg.setImageResource(R.drawable.game_img_flower_rank3);
            }
        }

        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(headSizePX, headSizePX);
        headParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        headParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        headImage.setLayoutParams(headParams);

        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(bgWPX, bgHPX);
        bgParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rankBg.setLayoutParams(bgParams);
    }

    /**
     * Converts dp to pixels with the display density, truncating: at density 3.0, 93 dp gives 279
     * px. Zero or negative input returns 0.
     */
    private int dpToPx(int dp)
    {

        if (dp > 0)
        {
            return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                    .getDisplayMetrics());
        }
        return 0;
    }

}
