/*
 * Runs the Alipay recharge screen. The user picks a preset amount in a grid or types a custom one,
 * and PayManager converts that amount (with the fixed argument 29) into the game money shown and
 * credited. Submit posts worker message 2000, which shows the recharging state (1000) and starts
 * the payment with payHandler. PayResultHandler, on the main looper, receives 99999, hides that
 * state (1001) and turns the result status into a success callback or a toast via 1003. Ratio data
 * may load asynchronously; its callbacks post 1004–1007, and handleUiMessage applies them to the
 * text views.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.RechargeActivity;
import com.zaltatro.game.adapter.AmountAdapter;
import com.zaltatro.game.core.PayManager;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;

/**
 * 支付宝充值界面
 */
public class RechargeByAlipayFragment extends RechargeBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * 金额网格
     */
    private GridView amountGrid;
    /**
     * 网格控制器
     */
    private AmountAdapter amountAdapter;
    /**
     * Holds the custom amount input; the "other amount" click shows it and picking a preset hides
     * it again.
     */
    private LinearLayout otherMoneyLayout;
    /**
     * 用户选择的金额
     */
    private int amount = 10;

    /**
     * 兑换的游币数目
     */
    private int gameMoney = 10;

    /**
     * 接收支付结果
     */
    private PayResultHandler payHandler;

    /**
     * Shows the "1元=N游币" prompt, set directly when the ratio is known or later through 1004/1005.
     */
    private TextView ratioText;

    /**
     * Stays null until initViews reaches it, and updateGameMoneyText skips all work while it is
     * null.
     */
    private TextView currencyNumText;

    private EditText customAmountInput;

    /**
     * Hidden on 1000 and shown on 1001, the opposite of the base class's recharging overlay.
     */
    private View normalLayout;

    /**
     * 预设的金额数组
     */
    private final int[] presetAmounts = new int[]{10, 20, 30, 50, 100, 200};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_fragment_recharge_alipay, null);
        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Closes the keyboard when the page stops being visible, so input from the custom field
        // does not stay on screen.
        if (!isVisibleToUser && getActivity() != null) {
            hideKeyboard(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound to the main looper, so payment results are handled on the UI thread. It is created
        // here, after initViews, and must exist before submit posts 2000.
        payHandler = new PayResultHandler(getActivity().getMainLooper());
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        normalLayout = view.findViewById(R.id.game_ll_normal);
        amountGrid = (GridView) view.findViewById(R.id.game_kg_gridview);
        amountAdapter = new AmountAdapter(getActivity(), presetAmounts, 0);
        // Selecting position 0 matches amount's initial value of 10, which is presetAmounts[0].
        amountAdapter.setSelectedPosition(0);
        amountGrid.setAdapter(amountAdapter);
        amountGrid.setOnItemClickListener(this);
        ratioText = (TextView) view.findViewById(R.id.game_tv_recharge_ratio);
        // Gets the game money for 1 yuan; 0 is treated as "ratio not loaded", which triggers
        // initPayRatio instead of showing "1元=0游币".
        int ratio = PayManager.getRatioAmount(29, 1);
        if (ratio == 0) {
            PayManager.initPayRatio(new PayManager.RatioCallback() {
                @Override
                public void onRatioReady() {
                    Message msg = Message.obtain();
                    msg.what = 1004;
                    msg.obj = "请选择充值金额：（1元=" + PayManager.getRatioAmount(29, 1) + "游币）";
                    // The text goes through a message, so handleUiMessage (case 1004) sets it
                    // rather than the callback.
                    sendMessage(msg);
                }

                @Override
                public void onRatioError(String errorMsg) {
                    Message msg = Message.obtain();
                    msg.what = 1005;
                    msg.obj = errorMsg;
                    // Case 1005 ignores this text and falls back to the prompt without a ratio.
                    sendMessage(msg);
                }
            });
        } else {
            ratioText.setText("请选择充值金额：（1元=" + ratio + "游币）");
        }
        currencyNumText = (TextView) view.findViewById(R.id.game_tv_currency_num);
        // Runs after currencyNumText is assigned, because updateGameMoneyText does nothing while that
        // field is null.
        updateGameMoneyText();
        customAmountInput = (EditText) view.findViewById(R.id.game_et_custom_num);
        customAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recomputes amount, so the displayed game money follows the input as
                // it is typed.
                updateCustomAmount();
            }
        });
        otherMoneyLayout = (LinearLayout) view.findViewById(R.id.game_layout_other_money);
        view.findViewById(R.id.game_pay_other_num_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherMoneyLayout.setVisibility(View.VISIBLE);
                // Clearing the grid selection with -1 signals that the custom field now defines
                // the amount; an empty field yields amount 0 until the user types.
                amountAdapter.setSelectedPosition(-1);
                amountAdapter.notifyDataSetChanged();
                updateCustomAmount();
            }
        });
        Button submitBtn = (Button) view.findViewById(R.id.game_btn_summit);
        submitBtn.setBackgroundDrawable(SkinDrawables.getSecondaryButtonDrawable());
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An amount of 0, such as an empty custom field, is refused here and no payment
                // starts.
                if (amount <= 0) {
                    showToast("请输入有效金额");
                } else {
                    // 发消息执行支付
                    postEmptyWorkerMessage(2000);
                    // The statistics event is sent only when payment is actually requested, not on
                    // the refusal path.
                    GcStatisManager.sendStatistics(55, 0, 53, "0", "0", "0", "0", 0);
                }
            }
        });
        // Assigning the base class's field is what lets 1000/1001 show and hide the recharging
        // overlay on this page.
        rechargingLayout = (LinearLayout) view.findViewById(R.id.game_ll_recharging);
    }

    private void updateCustomAmount() {
        // For example, input "25" sets amount to 25 and an empty field sets it to 0; the displayed
        // game money is then refreshed either way.
        if (!TextUtils.isEmpty(customAmountInput.getText().toString())) {
            amount = Integer.valueOf(customAmountInput.getText().toString());
        } else {
            amount = 0;
        }
        updateGameMoneyText();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View convertView, int position, long id) {
        // Positions whose adapter amount is 0 are ignored entirely.
        if (amountAdapter.getAmount(position) != 0) {
            // The network check applies only to preset taps; a custom amount skips it.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showToast("请检查您的网络连接");
            } else {
                otherMoneyLayout.setVisibility(View.GONE);
                // 更新 adapter 中的选中项
                amountAdapter.onItemSelected(adapter, convertView, position, id);
                amountAdapter.notifyDataSetChanged();
                // Reads the amount from the same array the adapter was built from, so grid
                // position and amount stay aligned.
                amount = presetAmounts[position];
                updateGameMoneyText();
            }
        }
    }

    /**
     * 金额或兑换比例改变时调用，更新当前用户可以获得的游币数目
     */
    @Override
    protected void updateGameMoneyText() {
        super.updateGameMoneyText();
        LogUtils.log("updateCanGotGameMoneyText");
        if (currencyNumText != null) {
            // gameMoney is computed first and is the base of the credit reported on success. When
            // charge info is missing, the callback recomputes it with the amount current at that
            // time.
            gameMoney = PayManager.getRatioAmount(29, amount);
            if (PayManager.hasChargeInfo()) {
                // getRatioText returns the styled text that case 1006 later casts to Spanned.
                currencyNumText.setText(PayManager.getRatioText(29, amount));
            } else {
                // The callback's thread is not assumed. Results reach the views only through
                // sendMessage.
                PayManager.initPayRatio(new PayManager.RatioCallback() {
                    @Override
                    public void onRatioReady() {
                        gameMoney = PayManager.getRatioAmount(29, amount);
                        Message msg = Message.obtain();
                        msg.what = 1006;
                        msg.obj = PayManager.getRatioText(29, amount);
                        sendMessage(msg);
                    }

                    @Override
                    public void onRatioError(String errorMsg) {
                        Message msg = Message.obtain();
                        msg.what = 1007;
                        msg.obj = "获取兑换规则失败";
                        sendMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * The super call handles the shared 1000/1001/1003 cases first; this method adds the page's
     * own layout toggle and the ratio text updates.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 1000:
                normalLayout.setVisibility(View.GONE);
                break;
            case 1001:
                normalLayout.setVisibility(View.VISIBLE);
                break;
            case 1004:
                ratioText.setText((String) msg.obj);
                break;
            case 1005:
                ratioText.setText("请选择充值金额：");
                break;
            case 1006:
                // The casts must match the senders: 1006 carries getRatioText's Spanned and 1007 a
                // plain String.
                currencyNumText.setText((Spanned) msg.obj);
                break;
            case 1007:
                currencyNumText.setText((String) msg.obj);
                break;
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 2000:
                sendEmptyMessage(1000);
                // 1000 is sent before the payment call, so the recharging overlay appears before
                // payment starts; the result returns through payHandler as 99999.
                PayManager.startPayFromActivity(getActivity(), amount, payHandler);
                break;
        }
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams pageDurationStaticsParams) {
        // Page id 55 is the same value passed first in this page's statistics events.
        pageDurationStaticsParams.setPageId(55);
    }

    /**
     * Receives payment results on the main thread and turns each status into a UI message or an
     * activity callback.
     */
    private class PayResultHandler extends Handler {

        public PayResultHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 99999:
                        // Hides the recharging state for every result before parsing, so the
                        // overlay clears whatever the status.
                        RechargeByAlipayFragment.this.sendEmptyMessage(1001);
                        // Parses the raw result string from msg.obj; its status decides the branch
                        // below.
                        PayManager.PayResult payResult = new PayManager.PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        LogUtils.info("RecharegeByAlipayFragment", "Pay_Result_Status: "+resultStatus);
                        LogUtils.info("RecharegeByAlipayFragment",  "Pay_Result: " + payResult.getResult()+";mome:"+payResult.getMemo());
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 支付成功
                            LogUtils.debug("RecharegeByAlipayFragment",  "支付成功");
                            ((RechargeActivity) getActivity()).onRechargeSuccess(gameMoney + PayManager.getDiscountAmount(29, amount), 0);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 支付被用户取消
                            GcStatisManager.sendStatistics(55, 0, 56, "0", "0", "0", "0", 0);
                            // Cancellation and pending results both use 1003, which shows the text
                            // and restores the activity content.
                            Message postMsg = Message.obtain();
                            postMsg.what = 1003;
                            postMsg.obj = "支付操作已取消";
                            RechargeByAlipayFragment.this.sendMessage(postMsg);
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // 支付结果确认中
                            Message postMsg = Message.obtain();
                            postMsg.what = 1003;
                            postMsg.obj = "支付结果确认中";
                            RechargeByAlipayFragment.this.sendMessage(postMsg);
                        } else {
                            // 支付失败
                            Message postMsg = Message.obtain();
                            postMsg.what = 1003;
                            postMsg.obj = "支付失败";
                            // With arg1 equal to 0, the raw result object replaces the generic
                            // failure text in the toast.
                            if (msg.arg1 == 0) {
                                postMsg.obj = msg.obj;
                            }
                            RechargeByAlipayFragment.this.sendMessage(postMsg);
                            GcStatisManager.sendStatistics(55, 0, 58, "0", "0", "0", "0", 0);
                        }

                        break;
                }
            } catch (Exception e) {
                // Any exception here, such as a failed cast of msg.obj, is printed and not
                // rethrown; 1001 has already been sent if the failure came after it.
                e.printStackTrace();
            }
        }

    }

}
