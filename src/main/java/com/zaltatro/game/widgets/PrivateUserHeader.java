/*
 * Compound header that inflates a fixed layout holding an avatar image, a name, a points label and
 * a win badge. It only exposes these child views through getters; callers fill in their content.
 */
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

public class PrivateUserHeader extends RelativeLayout
{
  private KGArcNetWorkImageview headerIV;
  private TextView nameTV;
  private TextView pointsTV;
  private ImageView pkWinIV;

  public PrivateUserHeader(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }

  public PrivateUserHeader(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context)
  {
    // Passing this as root attaches the layout as children, so the lookups search the inflated
    // tree; an ID absent from the layout leaves its getter returning null.
    View root = LayoutInflater.from(context).inflate(R.layout.game_view_private_header, this);
    this.headerIV = ((KGArcNetWorkImageview)root.findViewById(R.id.game_iv_head_view));
    this.nameTV = ((TextView)root.findViewById(R.id.game_tv_user_name));
    this.pointsTV = ((TextView)root.findViewById(R.id.game_tv_user_points));
    this.pkWinIV = ((ImageView)root.findViewById(R.id.game_iv_pk_win));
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

  public KGArcNetWorkImageview getmHeaderIV()
  {
    return this.headerIV;
  }
}
