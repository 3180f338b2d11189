/*
 * Runs an exchange button that spends sign-in score, plus 游币 points for some goods, on an
 * ExchangeGoodsClassInfo. A click runs performExchange, whose checks gate a confirmation dialog,
 * and confirming hands the goods to the ExchangeController built around this button. Clicks do
 * nothing until setGoodsClassInfo is called. refreshState sets text and enabled state from balance
 * and score, and refreshSkin rebuilds the colors after a skin change.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;
import com.zaltatro.game.exchange.ExchangeController;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.ToastUtil;

/**
 * 积分兑换按钮，处理兑换事务
 */
public class ScoreExchangeButton extends Button {


    /**
     * 兑换商品类别信息
     */
    private ExchangeGoodsClassInfo goodsClassInfo;

    /**
     * 页面标识
     */
    private int positionId;

    /**
     * 兑换商品id
     */
    private int exchangeGoodsId = -1;

    /**
     * Created with this button; it runs the exchanges and reports whether one is already in
     * progress.
     */
    private ExchangeController exchangeHelper;

    /**
     * Applies the skin secondary text and primary background at once; refreshSkin later rebuilds
     * the same look from the current skin colors.
     */
    public ScoreExchangeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ColorStateList ct;
        StateListDrawable bg;
        exchangeHelper = new ExchangeController(this);
        ct = SkinDrawables.getSecondaryTextColors();
        bg = SkinDrawables.getPrimaryButtonDrawable();
        setTextColor(ct);
        setBackgroundDrawable(bg);
        setOnClickListener(new OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                performExchange() ;
            }
        });
    }


    /**
     * Ignored until a goods is set. The first failing check shows a toast: login (redirecting with
     * source 9), network, an exchange already running, sign-in status 2, score below needScore,
     * then goods state 3. Only when all pass does it open the confirmation and send statistic 52
     * with exchangeGoodsId.
     */
    private void performExchange() {
        if (null != goodsClassInfo) {
            boolean isLogin = Environment.isLogin();
            if (!isLogin) {
                ToastUtil.postToast("登录后立即兑换");
                LoginRedirect.startLoginWithStatDefault(getContext(), positionId,"9");
            } else {
                boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(getContext());
                if (isNetworkConnected){
                    boolean isExchange =  exchangeHelper.isExchanging();
                    if(isExchange){
                        ToastUtil.postToast("有兑换任务进行中，请稍候...");
                    }else if (SignInManager.getInstance().getStatus()!=2){
                        ToastUtil.postToast("请获取积分信息后再进行兑换");
                    }else if(SignInManager.getInstance().getScore() <goodsClassInfo.getNeedScore()){
                        ToastUtil.postToast("您的积分不足，继续做任务赚积分吧");
                    }else if(goodsClassInfo.getState() ==3){
                        ToastUtil.postToast("奖品已兑完");
                    }else {
                        showExchangeConfirm();
                        GcStatisManager.sendStatistics(positionId, 0, 52, "0", "" + exchangeGoodsId, "0", "0",0);
                    }
                }else {
                    ToastUtil.postToast("请检查您的网络连接");
                }

            }
        }
    }

    /**
     * A null argument is ignored; statistics use exchangeGoodsId -1 until a goods is set.
     */
    public void setGoodsClassInfo(ExchangeGoodsClassInfo goodsClassInfo) {
        if(null != goodsClassInfo) {
            this.goodsClassInfo = goodsClassInfo;
            exchangeGoodsId =  this.goodsClassInfo.getGoodsClassId();
        }
    }

    public ExchangeGoodsClassInfo getGoodsClassInfo() {
        return goodsClassInfo;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    /**
     * Example: needScore 500, points 10 and class name X give 确认用500积分+10游币兑换X?; with points 0 the
     * 游币 part is left out.
     */
    private void showExchangeConfirm() {
        if (null != goodsClassInfo
                && GameUtils.isActivityAlive(getContext())) {
            String tips = "确认用" + goodsClassInfo.getNeedScore() + "积分";
            if (goodsClassInfo.getPoints() > 0) {
                tips += "+" + goodsClassInfo.getPoints() + "游币";
            }
            tips += "兑换" + goodsClassInfo.getClassName() + "?";
            final PopDialog dialog = new PopDialog(getContext());
            dialog.setMessage(tips);
            dialog.setTitleVisible(false);
            dialog.setButtonMode(2);// 双按钮
            dialog.setPositiveHint("确定");
            dialog.setNegativeHint("关闭");
            dialog.setDialogListener(new DialogListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onPositiveClick() {
                    setText("兑换中");
                    // Goods with a points cost go through checkAndExchange with the whole info;
                    // score-only goods go through exchangeGoods by id.
                    if (goodsClassInfo.getPoints() > 0) {
                        exchangeHelper.checkAndExchange(goodsClassInfo);
                    } else {
                        exchangeHelper.exchangeGoods(goodsClassInfo
                                .getGoodsClassId());
                    }
                    // Exchange statistics use the fixed position 60, with action 54 on confirm and
                    // 55 on cancel.
                    sendExchangeStatistics(54);
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }

                @Override
                public void onNegativeClick() {
                    sendExchangeStatistics(55);//取消兑换
                }
            });
            dialog.show();
        }
    }

    private void sendExchangeStatistics(int actionCode) {
        GcStatisManager.sendStatistics(60, 0,actionCode, "0",
                "" + exchangeGoodsId, "0", "0",0);
    }

    /**
     * Resets enabled first so a button disabled earlier becomes usable again. A balance of 0 or
     * below disables it with 已兑完. With balance left, it is disabled with 积分不足 only for a logged-in
     * user with sign-in status 2 and too little score; otherwise it reads 兑换 and a click goes
     * through performExchange's checks.
     */
    public void refreshState() {
        setEnabled(true);
        if(null!= goodsClassInfo)
            if (goodsClassInfo.getBalance() > 0) {// 可兑
                if (Environment.isLogin() && SignInManager.getInstance().getStatus() == 2) {
                    boolean canExchange = SignInManager.getInstance().getScore() >= goodsClassInfo.getNeedScore();
                    if (canExchange) {
                        setText("兑换");
                    } else {
                        setText("积分不足");
                        setEnabled(false);
                    }
                } else {
                    setText("兑换");
                }
            } else {// 兑完了
                setEnabled(false);
                setText("已兑完");
            }
        else setText("兑换");
        }

    /**
     * 皮肤变化的时候要注意刷新颜色
     */
    public void refreshSkin(){
        // Reads the skin colors at call time, so it has to be called again after each skin change.
        setTextColor(createExchangeTextColors());
        setBackgroundDrawable( createExchangeBackground());
    }

    private ColorStateList createExchangeTextColors(){
        int normal = SkinManager.getInstance().getColor(SkinColors.SECONDARY);
        int disabled= getResources().getColor(R.color.game_text_white);
        int checked = 0;
        int pressed = getResources().getColor(R.color.game_area_red);
        return SkinDrawables.createColorStateList(normal,disabled,checked,pressed) ;
    }
 private StateListDrawable createExchangeBackground(){
     // Rebuilt from the current PRIMARY skin color plus a fixed gray at alpha 77, all with corner
     // value 4.
     return SkinDrawables.createStateListDrawable(
             SkinDrawables.getRoundedDrawable(SkinManager.getInstance().getColor(SkinColors.PRIMARY), 4, true),
             SkinDrawables.getRoundedDrawable(
                     SkinManager.getInstance().getColor(SkinColors.PRIMARY), 4, false),
             null,
             SkinDrawables.createRoundedSolidDrawable(getResources()
                     .getColor(R.color.game_text_gray), 4, 77, true));
 }
}
