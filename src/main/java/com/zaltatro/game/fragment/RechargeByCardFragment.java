/*
 * Lets the user pay with a prepaid phone card: pick one of three carriers and a face value from
 * option dialogs, enter a card number and password, confirm, then poll for the payment result.
 * Clicks and dialog selections update carrierType, faceValueIndex and selectedAmount, and
 * updateGameMoneyText turns selectedAmount into goldAmount and the preview text using ratio code
 * 28. The confirm dialog posts worker message 2000, which starts the payment. A plain result from
 * that call schedules worker check 10002, and UI message 10007 starts a one-second countdown on
 * the check button. Worker-side callbacks change views only by posting UI messages that
 * handleUiMessage applies.
 */
package com.zaltatro.game.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.RechargeActivity;
import com.zaltatro.game.core.PayManager;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.dialog.RechargeCardConfirmDialog;
import com.zaltatro.game.dialog.RechargeOptionDialog;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class RechargeByCardFragment extends RechargeBaseFragment implements View.OnClickListener {
    private View contentView;
    private CommonLoadingView loadingView;
    private ImageView waitingImage;
    private TextView canGetGoldText;

    private Button platformButton;
    private Button valueButton;

    private EditText snCodeInput;
    private EditText passwordInput;

    private Button checkResultButton;
    private Button exitCheckButton;
    private LinearLayout checkResultLayout;

    private String orderId;
    /**
     * Delay in milliseconds before a result check runs, used both by the manual check button and
     * after a check reports cancel (UI message 10005).
     */
    private final int timeoutMillis;
    /**
     * Face values for carrierType 1, in the order the face-value dialog lists them, so a dialog
     * index is also an index into this array.
     */
    private int[] mobileFaceValues;
    private int[] telecomFaceValues;
    /**
     * Display names for the carrier dialog; the name at index i selects carrierType i + 1.
     */
    private String[] carrierNames;
    private int[] unicomFaceValues;
    /**
     * Position of the current face value in the active carrier's array; reset to 0 whenever the
     * carrier changes.
     */
    private int faceValueIndex;
    private int carrierIndex;
    /**
     * Ticks left in the check countdown. It is refilled to 180 only when it is at or below 0, so a
     * check restarted after an error resumes from the tick where it stopped.
     */
    private int pollCountdown;
    /**
     * Face value in yuan that is sent to the payment call and used for every ratio lookup.
     */
    private int selectedAmount;
    /**
     * Gold for selectedAmount without the discount; finishRecharge adds the discount when
     * reporting success.
     */
    private int goldAmount;
    /**
     * 1, 2 or 3; chooses the face-value array and is passed to startPayWithContext.
     */
    private int carrierType;

    private final int stateDone;
    private final int stateNone;

    public RechargeByCardFragment() {
        // References the Nuwa hack class when the flag is set
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.timeoutMillis = 10000;
        this.carrierType = 1;
        this.carrierIndex = 0;
        this.faceValueIndex = 0;
        // 10 matches mobileFaceValues[0], the first value for the default carrier 1. goldAmount is
        // recomputed by updateGameMoneyText at the end of initViews.
        this.selectedAmount = 10;
        this.goldAmount = 8;
        // 180 ticks of message 10003, one second apart, give a check window of about three
        // minutes.
        this.pollCountdown = 180;
        this.stateNone = 0;
        this.stateDone = 1;
        this.carrierNames = new String[] {"中国移动", "中国联通", "中国电信"};
        this.mobileFaceValues = new int[] {10, 20, 30, 50, 100, 200, 300, 500};
        this.unicomFaceValues = new int[] {20, 30, 50, 100, 200, 300, 500};
        this.telecomFaceValues = new int[] {20, 30, 50, 100};
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.game_fragment_recharge_card, (ViewGroup)null);
        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Closes the soft keyboard opened for the card inputs once this page stops being visible
        // to the user.
        if (!isVisibleToUser && getActivity() != null) {
            hideKeyboard(getActivity());
        }
    }

    private Drawable createButtonBackground() {
        // Normal state uses the skin button color, pressed state the pressed color, both with
        // radius 4. A new drawable is built for each button because one Drawable instance cannot
        // back two views at once.
        return SkinDrawables.createStateListDrawable(SkinDrawables.getSkinRoundedDrawableDefaultAlpha(SkinColors.BUTTON_NORMAL, 4, true),
                SkinDrawables.getSkinRoundedDrawable(SkinColors.BUTTON_PRESSED, 4, 25, false), (Drawable)null, (Drawable)null);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        this.contentView = view.findViewById(R.id.game_ll_recharge_content);
        this.loadingView = (CommonLoadingView)view.findViewById(R.id.game_clv_loading);
        this.waitingImage = (ImageView)view.findViewById(R.id.game_iv_recharge_waitting);
        this.canGetGoldText = (TextView)view.findViewById(R.id.game_tv_recharge_can_get_gold);
        this.platformButton = (Button)view.findViewById(R.id.game_btn_recharge_platform);
        this.platformButton.setOnClickListener(this);
        this.platformButton.setBackgroundDrawable(createButtonBackground());
        this.valueButton = (Button)view.findViewById(R.id.game_btn_recharge_value);
        this.valueButton.setOnClickListener(this);
        this.valueButton.setBackgroundDrawable(createButtonBackground());
        
        // Tints each compound drawable (left, top, right, bottom) with the skin icon color; empty
        // slots come back as null and are skipped.
        for (Drawable drawable : this.platformButton.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.ICON_TINT)));
            }
        }

        for (Drawable drawable : this.valueButton.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.ICON_TINT)));
            }
        }

        TextView textView = (TextView)view.findViewById(R.id.game_tv_recharge_info);
        textView.setText(PayManager.getChargeDescription());
        Button submitButton = (Button)view.findViewById(R.id.game_btn_recharge_submit);
        submitButton.setBackgroundDrawable(SkinDrawables.getPrimaryButtonDrawable());
        submitButton.setOnClickListener(this);
        this.snCodeInput = (EditText)view.findViewById(R.id.game_et_recharge_mobile_sn_code);
        this.passwordInput = (EditText)view.findViewById(R.id.game_et_recharge_mobile_passwd);
        // rechargingLayout is an inherited field, set here from this fragment's layout.
        this.rechargingLayout = (LinearLayout)view.findViewById(R.id.game_ll_recharging);
        this.checkResultButton = (Button)view.findViewById(R.id.game_btn_checking_recharge_result);
        this.checkResultButton.setOnClickListener(this);
        this.checkResultButton.setBackgroundDrawable(SkinDrawables.getPrimaryButtonDrawable());
        this.exitCheckButton = (Button)view.findViewById(R.id.game_btn_exit_check_recharge);
        this.exitCheckButton.setOnClickListener(this);
        this.exitCheckButton.setBackgroundDrawable(SkinDrawables.getSecondaryButtonDrawable());
        this.checkResultLayout = (LinearLayout)view.findViewById(R.id.game_ll_check_recharge_result);
        // Fills the gold text for the default amount. canGetGoldText must be bound before this
        // call or updateGameMoneyText does nothing.
        updateGameMoneyText();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.game_btn_recharge_platform) {
            showSelectDialog(0);
        } else if (id == R.id.game_btn_recharge_value) {
            showSelectDialog(1);
        } else if (id == R.id.game_btn_recharge_submit) {
            // The card check runs first and short-circuits, so at most one error toast appears and
            // the password is only checked when the card number passes.
            if (isCardInputValid() && isPasswordInputValid()) {
                showConfirmDialog();
                // The statistics event fires when the confirm dialog opens, whether or not the
                // user later confirms.
                GcStatisManager.sendStatistics(57, 0, 53, "0", "0", "0", "0", 0);
            }
        } else if (id == R.id.game_btn_checking_recharge_result) {
            // Manual check: hides the exit button and disables this button, queues check 10002
            // after timeoutMillis with no obj (so the stored orderId is reused), and starts the
            // countdown through 10007.
            this.exitCheckButton.setVisibility(View.GONE);
            this.checkResultButton.setEnabled(false);
            postEmptyWorkerMessageDelayed(10002, timeoutMillis);
            sendEmptyMessage(10007);
        } else if (id == R.id.game_btn_exit_check_recharge) {
            // Closes the hosting activity without waiting for any pending check.
            getActivity().finish();
        }
    }

    /**
     * Empty input and malformed input show the same format-error toast; returns true only for a
     * well-formed card number.
     */
    private boolean isCardInputValid() {
        final String cardNumber = this.snCodeInput.getText().toString();
        boolean valid = false;
        if (!TextUtils.isEmpty(cardNumber)) {
            if (isValidCardNumber(cardNumber)) {
                valid = true;
            } else {
                showToast("充值卡号格式不正确");
            }
        } else {
            showToast("充值卡号格式不正确");
        }
        return valid;
    }

    private boolean isPasswordInputValid() {
        final String password = this.passwordInput.getText().toString();
        boolean valid = false;
        if (!TextUtils.isEmpty(password)) {
            if (isValidPassword(password)) {
                valid = true;
            } else {
                showToast("密码格式不正确");
            }
        } else {
            showToast("密码格式不正确");
        }
        return valid;
    }

    private boolean isValidCardNumber(String cardNumber) {
        boolean valid = false;
        if (!TextUtils.isEmpty(cardNumber)) {
            // Anchored at both ends, so find() must match the whole string: eight or more digits
            // and nothing else. "12345678" passes; "1234567" and "1234567a" fail.
            final Pattern pattern = Pattern.compile("^\\d{8,}$");
            if (pattern != null) {
                valid = pattern.matcher(cardNumber).find();
            }
        }
        return valid;
    }
    
    private boolean isValidPassword(String password) {
        boolean valid = false;
        if (!TextUtils.isEmpty(password)) {
            // Same rule as the card number: eight or more digits only.
            final Pattern pattern = Pattern.compile("^\\d{8,}$");
            if (pattern != null) {
                valid = pattern.matcher(password).find();
            }
        }
        return valid;
    }

    private void showConfirmDialog() {
        // The label shows the ratio amount plus the discount as a float. For example, if the ratio
        // gives 80 and the discount 5, the dialog reads "85.0游币".
        final float discountedGold = PayManager.getRatioAmount(28, this.selectedAmount) + PayManager
                .getDiscountAmount(28, this.selectedAmount);
        final RechargeCardConfirmDialog dialog = new RechargeCardConfirmDialog(getActivity());
        dialog.setRechargeInfo(this.carrierType, this.selectedAmount, discountedGold + "游币");
        dialog.setDialogListener(new DialogListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            public void onOptionClick(DialogOption option) {
            }

            // Cancelling only records a statistics event; no payment starts.
            public void onNegativeClick() {
                reportStatistics(55);
            }

            public void onPositiveClick() {
                reportStatistics(54);
                // Hands the payment off to handleWorkerMessage case 2000, which hides the form and
                // calls startPayWithContext.
                postEmptyWorkerMessage(2000);
            }
        });
        dialog.show();
    }

    private void reportStatistics(final int value) {
        GcStatisManager.sendStatistics(58, 0, value, "0", "0", "0", "0", 0);
    }

    /**
     * type 0 shows the carrier list and type 1 the face values of the current carrier; the
     * listener reads the captured type to know which one was chosen.
     */
    private void showSelectDialog(final int type) {
        final RechargeOptionDialog dialog = new RechargeOptionDialog(getActivity());
        ArrayList<String> options = new ArrayList<String>();
        if (type == 0) {
            dialog.setSelectedIndex(this.carrierIndex);
            dialog.setTitle("请选择运营商");
            options.add(this.carrierNames[0]);
            options.add(this.carrierNames[1]);
            options.add(this.carrierNames[2]);
        } else if (type == 1) {
            dialog.setSelectedIndex(this.faceValueIndex);
            dialog.setTitle("请选择面值");
            fillOptions(options, this.carrierType);
        }
        dialog.addOptions(options);
        dialog.setOnOptionSelectedListener(new RechargeOptionDialog.OnOptionSelectedListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onOptionSelected(String text, int index) {
                if (type == 0) {
                    // Picking the carrier already selected changes nothing, so the current face
                    // value is kept.
                    if (RechargeByCardFragment.this.carrierIndex != index) {
                        RechargeByCardFragment.this.carrierIndex = index;
                        // The carrier changes and the face value falls back to that carrier's
                        // first entry. For example, choosing index 1 gives carrierType 2, a button
                        // text of "20元" and selectedAmount 20.
                        RechargeByCardFragment.this.carrierType = index + 1;
                        RechargeByCardFragment.this.platformButton.setText(text);
                        RechargeByCardFragment.this.faceValueIndex = 0;
                        RechargeByCardFragment.this.selectedAmount = 0;
                        if (RechargeByCardFragment.this.carrierType == 1) {
                            RechargeByCardFragment.this.valueButton.setText(RechargeByCardFragment.this.mobileFaceValues[0] + "元");
                            RechargeByCardFragment.this.selectedAmount = RechargeByCardFragment.this.mobileFaceValues[0];
                        } else if (RechargeByCardFragment.this.carrierType == 2) {
                            RechargeByCardFragment.this.valueButton.setText(RechargeByCardFragment.this.unicomFaceValues[0] + "元");
                            RechargeByCardFragment.this.selectedAmount = RechargeByCardFragment.this.unicomFaceValues[0];
                        } else {
                            RechargeByCardFragment.this.valueButton.setText(RechargeByCardFragment.this.telecomFaceValues[0] + "元");
                            RechargeByCardFragment.this.selectedAmount = RechargeByCardFragment.this.telecomFaceValues[0];
                        }
                    }
                } else {
                    // The dialog list was built by fillOptions from the same carrier's array, so
                    // index points at the value that was shown.
                    RechargeByCardFragment.this.faceValueIndex = index;
                    RechargeByCardFragment.this.valueButton.setText(text);
                    if (RechargeByCardFragment.this.carrierType == 1) {
                        RechargeByCardFragment.this.selectedAmount = RechargeByCardFragment.this.mobileFaceValues[index];
                    } else if (RechargeByCardFragment.this.carrierType == 2) {
                        RechargeByCardFragment.this.selectedAmount = RechargeByCardFragment.this.unicomFaceValues[index];
                    } else {
                        RechargeByCardFragment.this.selectedAmount = RechargeByCardFragment.this.telecomFaceValues[index];
                    }
                }
                // Refreshes the gold preview after either branch, including when the same carrier
                // was picked again.
                RechargeByCardFragment.this.updateGameMoneyText();
            }
        });
        dialog.show();
    }

    private void fillOptions(ArrayList<String> amountOptions, int carrierType) {
        // Chooses the array from the carrierType field and appends each value with the "元" suffix,
        // in array order.
        if (this.carrierType == 1) {
            fillAmountOptions(this.mobileFaceValues, amountOptions);
        } else if (this.carrierType == 2) {
            fillAmountOptions(this.unicomFaceValues, amountOptions);
        } else if (this.carrierType == 3) {
            fillAmountOptions(this.telecomFaceValues, amountOptions);
        }
    }

    private void fillAmountOptions(int[] faceValues, ArrayList<String> amountOptions) {
        for (int i = 0; i < faceValues.length; i++) {
            amountOptions.add(faceValues[i] + "元");
        }
    }

    @Override
    protected void updateGameMoneyText() {
        super.updateGameMoneyText();
        // Returns early until initViews has bound canGetGoldText; the base update still runs.
        if (this.canGetGoldText != null) {
            this.goldAmount = PayManager.getRatioAmount(28, this.selectedAmount);
            if (PayManager.hasChargeInfo()) {
                this.canGetGoldText.setText(PayManager.getRatioText(28, this.selectedAmount));
            } else {
                PayManager.initPayRatio(new PayManager.RatioCallback() {
                    {
                        if (DebugConfig.enabled) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onRatioReady() {
                        // Recomputed here because the value taken before the ratio table loaded
                        // may be stale.
                        goldAmount = PayManager.getRatioAmount(28, selectedAmount);
                        Message message = Message.obtain();
                        message.what = 1006;
                        message.obj = PayManager.getRatioText(28, selectedAmount);
                        sendMessage(message);
                    }

                    @Override
                    public void onRatioError(String description) {
                        Message message = Message.obtain();
                        message.what = 1007;
                        message.obj = "获取兑换规则失败";
                        sendMessage(message);
                    }
                });
            }
        }
    }

    @Override
    protected void handleUiMessage(Message message) {
        super.handleUiMessage(message);
        switch (message.what) {
        case 1000:
            // A payment is starting: hide the form and disable the check button until a result
            // arrives.
            this.contentView.setVisibility(View.GONE);
            this.checkResultButton.setBackgroundDrawable(SkinDrawables.getDisabledButtonBackground());
            this.checkResultButton.setTextColor(SkinDrawables.getDisabledTextColor());
            this.checkResultButton.setEnabled(false);
            break;
        case 1001:
            // arg1 110 marks the 1001 sent from case 10000. The form comes back, but the check
            // button stays disabled while a check is in progress; any other 1001 re-enables it.
            if (message.arg1 != 110) {
                this.checkResultButton.setBackgroundDrawable(SkinDrawables.getPrimaryButtonDrawable());
                this.checkResultButton.setTextColor(getResources().getColor(2131559236));
                this.checkResultButton.setEnabled(true);
            }
            this.contentView.setVisibility(View.VISIBLE);
            break;
        case 10000:
            {
                // Sent as a separate 1001 with arg1 110 so that the form is shown without
                // re-enabling the check button, and the check-result area becomes visible.
                final Message paycheckOverMsg = this.obtainMessage();
                paycheckOverMsg.what = 1001;
                paycheckOverMsg.arg1 = 110;
                paycheckOverMsg.sendToTarget();
                this.checkResultLayout.setVisibility(View.VISIBLE);
                break;
            }
        case 10001:
            this.checkResultLayout.setVisibility(View.GONE);
            break;
        // The casts in 1007 and 1006 match what updateGameMoneyText puts in message.obj for each code.
        case 1007:
            this.canGetGoldText.setText((String)message.obj);
            break;
        case 1006:
            this.canGetGoldText.setText((Spanned)message.obj);
            break;
        case 10003:
            // Each tick disables the button and decrements the counter. Starting from 180, the
            // button shows 179 down to 0, one second apart; the next tick makes it -1 and
            // resetCheckingState ends the countdown.
            this.checkResultButton.setBackgroundDrawable(SkinDrawables.getDisabledButtonBackground());
            this.checkResultButton.setTextColor(SkinDrawables.getDisabledTextColor());
            this.checkResultButton.setEnabled(false);
            --this.pollCountdown;
            if (this.pollCountdown < 0) {
                resetCheckingState();
                break;
            }
            this.checkResultButton.setText("(" + this.pollCountdown + ") 正在查询充值结果，请稍候......");
            this.sendEmptyMessageDelayed(10003, 1000L);
            break;
        case 10005:
            // A cancel result from the check schedules another check after timeoutMillis, so
            // checking repeats every 10 seconds until success or error.
            postEmptyWorkerMessageDelayed(10002, timeoutMillis);
            break;
        case 10004:
            finishRecharge();
            break;
        case 10006:
            // On a check error, the button is restored and the description is shown as a toast
            // when it is non-empty.
            resetCheckingState();
            if (message.obj != null && !TextUtils.isEmpty(message.obj.toString())) {
                showToast(message.obj.toString());
            }
            break;
        case 10007:
            // Starts the check countdown: shows the loading animation in place of the waiting
            // image, refills the counter if it is exhausted, shows the check area (10000) and
            // starts the ticks (10003).
            this.loadingView.setVisibility(View.VISIBLE);
            this.waitingImage.setVisibility(View.GONE);
            this.loadingView.startAnimationDrawable();
            if (this.pollCountdown <= 0) {
                this.pollCountdown = 180;
            }
            this.sendEmptyMessage(10000);
            this.sendEmptyMessage(10003);
            break;
        default:
            break;
        }
    }

    private void finishRecharge() {
        // The host must be a RechargeActivity or the cast fails. Success is reported with the gold
        // plus the discount and a source code of 2.
        final RechargeActivity activity = (RechargeActivity)getActivity();
        activity.onRechargeSuccess(this.goldAmount + PayManager
                .getDiscountAmount(28, this.selectedAmount),
                2);
    }

    /**
     * Ends the countdown by removing pending 10003 ticks and puts the check button, exit button
     * and waiting image back in their idle state. Pending worker message 10002 is not removed
     * here.
     */
    private void resetCheckingState() {
        removeMessages(10003);
        this.checkResultButton.setEnabled(true);
        this.checkResultButton.setBackgroundDrawable(SkinDrawables.getPrimaryButtonDrawable());
        this.checkResultButton.setTextColor(getResources().getColor(2131559236));
        this.checkResultButton.setText("查询本次充值结果");
        this.exitCheckButton.setVisibility(View.VISIBLE);
        this.loadingView.stopAnimationDrawable();
        this.loadingView.setVisibility(View.GONE);
        this.waitingImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleWorkerMessage(Message message) {
        switch (message.what) {
            case 2000: {
                // Hides the form before the payment request, and reads the card number and
                // password as they are at this moment.
                this.sendEmptyMessage(1000);
                PayManager.startPayWithContext(this.getActivity(), this.selectedAmount,
                        this.carrierType, this.snCodeInput.getText().toString(), this.passwordInput.getText().toString(),
                        new PayManager.PayCallback() {
                            {
                                if (DebugConfig.enabled) {
                                    System.out.println(Hack.class);
                                }
                            }

                            @Override
                            public void onPayResultWithCode(String description, String code) {
                                // Restores the form and passes the description to the base handler
                                // as message 1003.
                                sendEmptyMessage(1001);
                                Message msg = Message.obtain();
                                msg.what = 1003;
                                msg.obj = description;
                                sendMessage(msg);
                            }

                            @Override
                            public void onPayResult(String description) {
                                // The description travels as obj and is stored as orderId by case
                                // 10002 for every later check, while 10007 starts the countdown at
                                // once.
                                Message msg = Message.obtain();
                                msg.what = 10002;
                                msg.obj = description;
                                // 延时10秒执行
                                postWorkerMessageDelayed(msg, 10000L);
                                sendEmptyMessage(10007);
                            }
                        });
                break;
            }
            case 10002: {
                // Refills the countdown here as well, in case the check began after the counter
                // ran out.
                if (pollCountdown <= 0) {
                    pollCountdown = 180;
                }
                // Messages from the manual check and from case 10005 carry no obj, so the orderId
                // from the first check is reused.
                if (message.obj != null) {
                    this.orderId = (String) message.obj;
                }

                PayManager.checkPayResult(this.orderId, new PayManager.PayCheckListener() {
                    {
                        if (DebugConfig.enabled) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onPaySuccess() {
                        sendEmptyMessage(10004);
                    }

                    @Override
                    public void onPayCancel() {
                        sendEmptyMessage(10005);
                    }

                    @Override
                    public void onPayError(String description) {
                        Message msg = Message.obtain();
                        msg.what = 10006;
                        msg.obj = description;
                        sendMessage(msg);
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams pageDurationEndParams) {
        // Tags duration statistics for this page with page id 57.
        pageDurationEndParams.setPageId(57);
    }
}
