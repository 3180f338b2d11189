/*
 * Hosts the recharge screen: a swipeable pager with three payment pages, a header showing the
 * account name and coin balance, and a help menu, followed by a pay-password flow after a
 * successful recharge. On creation it posts worker message 0, which loads account safety info in
 * the background when a user id is set. onRechargeSuccess either posts UI message 1 (binding
 * reminder dialog) or opens a password dialog; submitting it posts worker message 2. Worker
 * message 2 verifies the passwords and answers with UI message 3 (close the dialog, then remind or
 * finish) or 4 (toast). accountSafetyInfo is written by the worker cases and read by
 * onRechargeSuccess and the UI cases.
 */
package com.zaltatro.game.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.PreferenceUtil;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommonViewPagerAdapter;
import com.zaltatro.game.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.core.PayManager;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.dialog.PayPasswordInputDialog;
import com.zaltatro.game.dialog.PayPasswordSuccessDialog;
import com.zaltatro.game.entity.AccountSafetyInfo;
import com.zaltatro.game.entity.UserDataEx;
import com.zaltatro.game.fragment.RechargeByAlipayFragment;
import com.zaltatro.game.fragment.RechargeByCardFragment;
import com.zaltatro.game.fragment.RechargeByUppayFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.AccountSafetyQuery;
import com.zaltatro.game.request.AccountSafetyRequest;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.widgets.MainTabViewPager;
import com.zaltatro.game.widgets.HelpMenuPopupWindow;
import com.zaltatro.game.widgets.UnderlinePageIndicatorEx;
import com.zaltatro.game.widgets.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 充值中心
 */
public class RechargeActivity extends BaseWorkerFragmentActivity {

    private MainTabViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private UnderlinePageIndicatorEx underlineIndicator;
    private HelpMenuPopupWindow helpPopup;
    private FrameLayout indicatorContainer;
    /**
     * Stays null until worker message 0 runs with a nonzero user id or message 2 succeeds; UI
     * cases 1 and 3 read it without a null check and are only reached after one of those has set
     * it.
     */
    private AccountSafetyInfo accountSafetyInfo;
    /**
     * Created only in the password branch of onRechargeSuccess; UI message 3 and the back listener
     * dismiss it while it is showing.
     */
    private PayPasswordInputDialog passwordDialog;
    private View contentTopView, shadowTopView;

    public RechargeActivity() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before initViews inflates the layout, so the inflated views
        // pick up this theme.
        setTheme(R.style.KugouGameActivityAnim);
        initViews();
        // Queues what 0 for handleWorkerMessage, which fetches account safety info off the UI path
        // so onRechargeSuccess later has it.
        postEmptyWorkerMessage(0);
        PayManager.initPayRatio(null);
    }

    @Override
    protected void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        // Registering this action is what makes onReceiveBroadcast fire when the coin balance
        // changes.
        actions.add("com.zaltatro.game.action_youbi_num_changed");
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        // TextUtils.equals is null-safe, so a broadcast without an action is simply ignored.
        if (TextUtils.equals(intent.getAction(), "com.zaltatro.game.action_youbi_num_changed")) {
            //余额变化时刷新界面显示的数量
            UserDataEx userData = SignInManager.getInstance().getUserData();
            TextView textView = (TextView) findViewById(R.id.game_tv_current_coin);
            if (textView != null) {
                // Concatenating with "" turns the numeric coin count into a String for
                // Html.fromHtml.
                textView.setText(Html.fromHtml("" + userData.getCoins()));
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.game_activity_recharge);
        initTitleBarDelegate();
        getTitleBarDelegate().showBackButton();
        getTitleBarDelegate().setBackButtonImage(R.drawable.game_selector_back);
        getTitleBarDelegate().setTitle("");

        contentTopView = findViewById(R.id.game_ll_content_top);
        shadowTopView = findViewById(R.id.game_v_shadow_top);
        View chargeLineView = findViewById(R.id.game_layout_unpressable_divider);

        chargeLineView.getBackground().setColorFilter(SkinManager.getInstance().getColorFilter(
                SkinManager.getInstance().getColor(SkinColors.LINE)));
        // Alpha 26 out of 255 leaves the skin-tinted divider at roughly 10% opacity.
        chargeLineView.getBackground().setAlpha(26);

        // init viewPager
        viewPager = (MainTabViewPager) findViewById(R.id.game_viewpager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.game_tabindicator);
        underlineIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.game_underlineindicator);
        indicatorContainer = (FrameLayout) findViewById(R.id.game_ll_indicator);
        underlineIndicator.setSelectedColor(SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT));

        // Insertion order fixes the page indexes: 0 Alipay, 1 UPPay, 2 card;
        // showRechargeTipsDialog and reportRechargeStatistics rely on that same numbering.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new RechargeByAlipayFragment());
        fragments.add(new RechargeByUppayFragment());
        fragments.add(new RechargeByCardFragment());

        String[] titleStr = new String[]{"", "", ""};
        CommonViewPagerAdapter pagerAdapter = new CommonViewPagerAdapter(
                getSupportFragmentManager());
        pagerAdapter.setFragmentsAndTitles(fragments, titleStr);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every fragment alive whichever page is current, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.setViewPager(viewPager);
        // The tab indicator forwards page-change events to the underline indicator so both stay in
        // step with the pager.
        tabIndicator.setOnPageChangeListener(underlineIndicator);
        underlineIndicator.setWidth(-1);
        underlineIndicator.setViewPager(viewPager);
        underlineIndicator.setFades(false);

        // Reopens on the page saved by onRechargeSuccess, which stores the recharge type and reads
        // it back here as a page index.
        viewPager.setCurrentItem(GameConfig.getInstance().getLastRechargeMode());

        helpPopup = new HelpMenuPopupWindow(this, new HelpMenuPopupWindow.MenuActionListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onContactServer() {
                showCustomServiceDialog();
            }

            @Override
            public void onTransactionRecord() {
                startActivity(RchgConsuHistoryActivity.createIntent(RechargeActivity.this));
            }

            @Override
            public void onRechargeTip() {
                showRechargeTipsDialog();
            }
        });
        final ImageButton helpButton = (ImageButton) findViewById(R.id.game_btn_title_finish);
        helpButton.setImageResource(R.drawable.game_score_task_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Drops the menu below the help button, shifted up by 15dp converted to pixels.
                helpPopup.showAsDropDown(helpButton, 0, -GameUtils.dpToPxAppContext(15f));
            }
        });
        helpButton.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.game_tv_current_account)).
                setText(Html.fromHtml("" + Environment.getUserName()));
        UserDataEx userData = SignInManager.getInstance().getUserData();
        ((TextView) findViewById(R.id.game_tv_current_coin)).setText(Html.fromHtml("" + userData.getCoins()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideInputMethod();
    }

    /**
     * 联系客服
     */
    private void showCustomServiceDialog() {
        // Skips the dialog when the activity is already finishing, since it could not be shown on
        // a closing window.
        if (isFinishing()) return;
        final AlertDialog dialog = new AlertDialog(RechargeActivity.this);
        dialog.setButtonMode(1);
        dialog.setTitle("");

        View dialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.game_dialog_view_custom_service, null);
        final TextView qqNumView = (TextView) dialogView.findViewById(R.id.game_tv_qq_num);
        TextView qqNumCopyBtn = (TextView) dialogView.findViewById(R.id.game_tv_qq_copy);
        qqNumCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardManager clip = (ClipboardManager) GameCenterController.getInstance()
                        .getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed text currently shown in the number view, so whatever the
                // layout displays is what ends up on the clipboard.
                clip.setText(qqNumView.getText().toString().trim());
                ToastUtil.postToast("");
            }
        });

        TextView telDialBtn = (TextView) dialogView.findViewById(R.id.game_tv_tel_dial);
        telDialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // startActivity throws when no app handles ACTION_DIAL; the exception is caught
                // and printed, and the dialog is already dismissed by then.
                try {
                    Intent callPhoneIntent = new Intent(Intent.ACTION_DIAL);
                    callPhoneIntent.setData(Uri.parse("" + getString(R.string.game_contact_tel_subline)));
                    startActivity(callPhoneIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setPositiveHint("");
        dialog.setBodyView(dialogView);
        dialog.show();
    }

    private void showRechargeTipsDialog() {
        final AlertDialog alertDialog = new AlertDialog(this);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.game_view_dialog_recharge_tips, null);
        TextView tvContent = (TextView) rootView.findViewById(R.id.game_tv_content);
        String text = null;
        // Index 2 is the card page, so it gets card-specific tips; both other pages share the
        // bank-limit tips.
        if (viewPager.getCurrentItem() == 2) {
            text = "1、请您确保“充值卡的真实面额”与您选择的“充值金额”一致，以免出现充值不到账的情况\n" +
                    "2、支持中国移动、联通、电信发行的全国通用手机话费充值卡哦。但不支持各地方运营商发行的充值卡\n" +
                    "3、" + getResources().getString(R.string.game_recharge_16);
        } else {
            text = "1、您充值的额度默认上限为3000元，若发生不能充值的情况，请登录网银修改每日支付限额即可\n" +
                    "2、" + getResources().getString(R.string.game_recharge_16);
        }
        tvContent.setText(text);
        alertDialog.setBodyView(rootView);
        alertDialog.setButtonMode(1);
        alertDialog.setPositiveHint("");
        alertDialog.show();
        alertDialog.setTitle("");
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Handles worker-side requests: 0 loads safety info when logged in; 2 verifies the submitted
     * passwords and reports back with UI message 3 or 4.
     */
    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 0:
                // With user id 0 the field keeps its current value (null on first run), which
                // sends onRechargeSuccess into the password-dialog branch.
                if (Environment.getUserId() != 0) {// 已登录时查询账号安全信息
                    AccountSafetyQuery accountSafetyQuery = new AccountSafetyQuery();
                    AccountSafetyQuery.AccountSafetyResult accountSafetyResult = accountSafetyQuery.queryAccountSafety();
                    // A null or disabled result still leaves a non-null, freshly built
                    // AccountSafetyInfo in the field.
                    if (accountSafetyResult != null && accountSafetyResult.getEnabled()) {
                        accountSafetyInfo = accountSafetyResult.getAccountSafetyInfo();
                    } else {
                        accountSafetyInfo = new AccountSafetyInfo();
                    }
                }
                break;
            case 2:
                Bundle bundle = msg.getData();
                String loginPassword = bundle.getString("loginPassword");
                String payPassword = bundle.getString("payPassword");

                AccountSafetyRequest request = new AccountSafetyRequest();
                AccountSafetyRequest.AccountSafetyResponse response =
                        request.fetchAccountSafety(loginPassword, payPassword);
                // Three outcomes: enabled with info stores it and posts 3; enabled without info
                // toasts the server prompt if any; null or disabled posts 4.
                if (response != null && response.getEnabled()) {
                    AccountSafetyInfo safetyInfo = response.getSafetyInfo();
                    if (safetyInfo != null) {
                        accountSafetyInfo = safetyInfo;
                        sendEmptyMessage(3);
                    } else {
                        String message = response.getPrompt();
                        if (message != null) {
                            ToastUtil.postToast(message);
                        }
                    }
                } else {
                    sendEmptyMessage(4);
                }
                break;
        }
    }

    /**
     * Shows the results of worker and recharge steps: 1 binding reminder, 3 password-set
     * follow-up, 4 failure toast.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 1:
                PayPasswordSuccessDialog successDialog;
                // The reminder only appears when mail or phone is missing or blank; with both
                // bound, message 1 does nothing and the activity stays open.
                if (accountSafetyInfo.getBindMail() == null || accountSafetyInfo.getBindPhone() == null
                        || accountSafetyInfo.getBindMail().trim().length() == 0 || accountSafetyInfo.getBindPhone().trim().length() == 0) {
                    // obj holds the congratulation text from onRechargeSuccess; when reached from
                    // UI case 3 it is null and the dialog is bound without text.
                    if (msg.obj != null) {
                        successDialog = new PayPasswordSuccessDialog(getActivity());
                        successDialog.bindData(accountSafetyInfo, (String) msg.obj);
                    } else {
                        successDialog = new PayPasswordSuccessDialog(getActivity());
                        successDialog.bindData(accountSafetyInfo, null);
                    }
                    final PayPasswordSuccessDialog dialog = successDialog;
                    // Any dismissal of the reminder, including by back or outside touch, finishes
                    // the recharge activity.
                    successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        {
                            if (DebugConfig.enabled) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    successDialog.setDialogListener(new DialogListener() {
                        {
                            if (DebugConfig.enabled) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onPositiveClick() {
                            // Saves the checkbox state before dismissing, then closes the
                            // activity.
                            saveSettingsTipsFlag(dialog.isChecked());
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onOptionClick(DialogOption option) {
                        }
                    });
                    successDialog.show();
                }
                break;
            case 3:
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
                // A score below 100 routes to the binding reminder, e.g. 80 posts message 1; only
                // a score of 100 or more toasts success and finishes.
                if (accountSafetyInfo.getSafetyScore() < 100) {
                    sendEmptyMessage(1);
                } else {
                    showToast("支付密码设置成功");
                    finish();
                }
                break;
            case 4:
                ToastUtil.postToast("");
                break;
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, RechargeActivity.class);
    }

    /**
     * Collapses the title bar, header views and tab indicator and locks the pager on its current
     * page; showContent reverses each of these steps.
     */
    public void hideContent() {
        getTitleBarDelegate().setVisibility(View.GONE);
        contentTopView.setVisibility(View.GONE);
        shadowTopView.setVisibility(View.GONE);
        indicatorContainer.setVisibility(View.GONE);
        viewPager.setCanScroll(false);
    }

    public void showContent() {
        getTitleBarDelegate().setVisibility(View.VISIBLE);
        indicatorContainer.setVisibility(View.VISIBLE);
        contentTopView.setVisibility(View.VISIBLE);
        shadowTopView.setVisibility(View.VISIBLE);
        viewPager.setCanScroll(true);
    }

    /**
     * Refreshes sign-in data, then picks a follow-up: if safety info is known, a pay password is
     * set and mail or phone is unbound, it posts the reminder; otherwise, including null info, it
     * opens the password dialog. Only that second branch saves the recharge type and sends
     * statistics.
     */
    public void onRechargeSuccess(float orderMoney, int rechargeType) {
        SignInManager.getInstance().refreshSignIn();
        if (accountSafetyInfo != null && accountSafetyInfo.isPayPwdSetted() &&
                (accountSafetyInfo.getBindMail() == null || accountSafetyInfo.getBindPhone() == null ||
                accountSafetyInfo.getBindMail().trim().length() == 0 || accountSafetyInfo.getBindPhone().trim().length() == 0)) {
            Message msg = Message.obtain();
            msg.what = 1;
            // Float concatenation keeps the decimal, e.g. orderMoney 30 gives the text ending in
            // "30.0".
            msg.obj = "恭喜你，成功充值" + orderMoney + "";
            sendMessage(msg);
        } else {
            passwordDialog = new PayPasswordInputDialog(getActivity());
            // The cast truncates, so 29.9 is passed as 29.
            passwordDialog.bindRechargeInfo(accountSafetyInfo, (int) orderMoney);
            passwordDialog.setOnSubmitListener(new PayPasswordInputDialog.OnPasswordSubmitListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onSubmit(String loginPassword, String payPassword) {
                    // A null from either field means no verification is wanted; the dialog closes
                    // and the activity finishes.
                    if (loginPassword != null && payPassword != null) {
                        RechargeActivity.this.sendPasswordsForVerify(loginPassword, payPassword);
                    } else {
                        passwordDialog.dismiss();
                        finish();
                    }
                }
            });
            passwordDialog.setOnBackPressedListener(new PayPasswordInputDialog.OnBackPressedListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onCancel() {
                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    finish();
                }
            });
            passwordDialog.show();
            GameConfig.getInstance().setLastRechargeMode(rechargeType);
            reportRechargeStatistics(rechargeType);
        }
    }

    /**
     * The bundle keys must match the ones read by worker case 2.
     */
    private void sendPasswordsForVerify(String loginPassword, String payPassword) {
        Message msg = Message.obtain();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("loginPassword", loginPassword);
        bundle.putString("payPassword", payPassword);
        msg.setData(bundle);
        postWorkerMessage(msg);
    }

    /**
     * Only writes 1 when checked; an unchecked box leaves any earlier stored value untouched.
     */
    private void saveSettingsTipsFlag(boolean isShowTips) {
        if (isShowTips) {
            PreferenceUtil.putInt(getActivity(), "SETTINGS_TIPS", 1);
        }
    }

    /**
     * 上报充值统计
     */
    private void reportRechargeStatistics(int type) {
        // Maps recharge types 0, 1, 2 to sub-actions 55, 56, 57; any other type reports 0.
        int appSubAction = 0;
        if (type == 0) {
            appSubAction = 55;
        } else if (type == 1) {
            appSubAction = 56;
        } else if (type == 2) {
            appSubAction = 57;
        }
        GcStatisManager.sendStatistics(appSubAction, 0, 57,
                "0", "0", "0", "0", 0);
    }
}
