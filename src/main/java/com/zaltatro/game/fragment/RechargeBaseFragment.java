/*
 * Controls the recharge page's shared UI: the discount section, the "recharging" overlay, and
 * reactions to exchange-ratio changes. collectActions subscribes to a ratio-change broadcast. On
 * that broadcast, onReceiveBroadcast re-evaluates whether the discount section shows and calls the
 * updateGameMoneyText hook, which subclasses override. handleUiMessage turns codes 1000, 1001 and
 * 1003 into overlay, toast and activity-content changes. initViews must run first, because it
 * assigns the views the other methods check for null.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.RechargeActivity;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.core.PayManager;

import java.util.ArrayList;

/**
 * 充值页面的基类，处理兑换比例变化以及优惠说明区域的显示
 */
public class RechargeBaseFragment extends BaseWorkerFragment {

    /**
     * Assigned by subclasses, not here; while it is null, messages 1000 and 1001 change nothing.
     */
    protected LinearLayout rechargingLayout;
    protected TextView preferentialDesc;
    protected TextView preferentialTitle;

    @Override
    protected void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        // Only actions added to this list reach onReceiveBroadcast; the super call keeps the
        // parent's own actions.
        actions.add("com.zaltatro.game.action_youbi_ratio_change");
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        if (intent.getAction().equals("com.zaltatro.game.action_youbi_ratio_change")) {
            // Visibility is updated before the subclass hook, so the discount section reflects the
            // new ratio info even if the hook does nothing.
            updatePreferentialVisibility();
            updateGameMoneyText();
        }
    }

    /**
     * Empty hook, called on every ratio-change broadcast; subclasses override it to recompute the
     * amount they display.
     */
    protected void updateGameMoneyText() {
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Drops UI messages that arrive after the fragment has left a live activity, since its
        // views and host may be gone.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || !isAdded()) {
            return;
        }
        switch (msg.what) {
            case 1000:
                if (rechargingLayout != null) {
                    // Assumes the host activity is a RechargeActivity; 1000 hides its content
                    // while the overlay shows.
                    RechargeActivity activity = (RechargeActivity) getActivity();
                    if (activity != null) {
                        activity.hideContent();
                    }
                    rechargingLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1001:
                if (rechargingLayout != null) {
                    rechargingLayout.setVisibility(View.GONE);
                }
                break;
            case 1003:
                if (msg.obj != null) {
                    showToast((String) msg.obj);
                }
                // Content is restored on 1003 even when no toast text was sent; this undoes the
                // hideContent call from 1000.
                RechargeActivity activity = (RechargeActivity) getActivity();
                if (activity != null) {
                    activity.showContent();
                }
                break;
        }
    }

    protected void initViews(View view) {
        preferentialDesc = (TextView) view.findViewById(R.id.game_recharge_preferential_desc);
        // Title and description are filled whether or not ratio info exists, so the layout already
        // has text if a later broadcast shows it.
        preferentialDesc.setText(PayManager.getRatioExtra());
        preferentialTitle = (TextView) view.findViewById(R.id.game_recharge_preferential_title);
        preferentialTitle.setText(PayManager.getRatioName());
        preferentialLayout = (RelativeLayout) view.findViewById(R.id.game_recharge_preferential_layout);
        // The expand/collapse listener is attached only on this branch, when ratio info exists at
        // build time.
        if (!PayManager.hasRatioInfo()) {
            preferentialLayout.setVisibility(View.GONE);
        } else {
            RelativeLayout desLayout = (RelativeLayout) view.findViewById(R.id.game_recharge_preferential_title_layout);
            final ImageView arrowView = (ImageView) view.findViewById(R.id.game_recharge_preferential_switch_icon);
            arrowView.getDrawable().setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.skin_primary_text)));
            desLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the description; the arrow icon below is chosen from the resulting
                    // visibility, so the icon points down when collapsed.
                    preferentialDesc.setVisibility(preferentialDesc.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    arrowView.setImageResource(preferentialDesc.getVisibility() == View.GONE ? R.drawable.game_icon_expand_down : R.drawable.game_icon_expand_up);
                    // setImageResource loads a fresh drawable, so the skin tint must be applied
                    // again or the arrow would lose its colour.
                    arrowView.getDrawable().setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.skin_primary_text)));
                }
            });
        }
    }

    /**
     * Set only in initViews; before that, updatePreferentialVisibility is a no-op.
     */
    private RelativeLayout preferentialLayout;

    private void updatePreferentialVisibility() {
        if (preferentialLayout != null) {
            if (!PayManager.hasRatioInfo()) {
                preferentialLayout.setVisibility(View.GONE);
            } else {
                preferentialLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
