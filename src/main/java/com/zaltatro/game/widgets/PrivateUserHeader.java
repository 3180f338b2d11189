package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.game.R;

/**
 * Header row inflated from a layout; callers fill the name, points, avatar and win icon through
 * the getters.
 */
public class PrivateUserHeader extends RelativeLayout
{
  private KGArcNetWorkImageview headerIV;
  private TextView nameTV;
  private TextView pointsTV;
  private ImageView pkWinIV;

  public PrivateUserHeader(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initView(paramContext);
  }

  public PrivateUserHeader(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initView(paramContext);
  }

  private void initView(Context paramContext)
  {
    // The layout is attached to this view, so the lookups search its own new children.
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.game_view_private_header, this);
    this.headerIV = ((KGArcNetWorkImageview)localView.findViewById(R.id.game_iv_head_view));
    this.nameTV = ((TextView)localView.findViewById(R.id.game_tv_user_name));
    this.pointsTV = ((TextView)localView.findViewById(R.id.game_tv_user_points));
    this.pkWinIV = ((ImageView)localView.findViewById(R.id.game_iv_pk_win));
  }

  public TextView getNameTV()
  {
    return this.nameTV;
  }

  public ImageView getPkWinIV()
  {
    return this.pkWinIV;
  }

  public TextView getPointsTV()
  {
    return this.pointsTV;
  }

  /**
   * The avatar is exposed as the arc network image view type, not a plain ImageView.
   */
  public KGArcNetWorkImageview getmHeaderIV()
  {
    return this.headerIV;
  }
}
