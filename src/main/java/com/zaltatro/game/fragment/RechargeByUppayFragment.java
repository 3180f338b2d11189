/*
 * Lets the user pay an amount chosen from a grid of six presets or typed as a custom value,
 * showing a gold preview, and then submit it. Grid clicks and the custom input set selectedAmount,
 * and updateGameMoneyText turns it into rewardGold and the preview text using ratio code 34.
 * Submit posts worker message 2000, which hides the form and calls startPayFromFragment with this
 * fragment. The outcome arrives in onActivityResult, which restores the form and either reports
 * success to the hosting RechargeActivity or passes the description on as message 1003. Ratio
 * requests that finish later update views only through UI messages.
 */
package com.zaltatro.game.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.RechargeActivity;
import com.zaltatro.game.adapter.AmountAdapter;
import com.zaltatro.game.core.PayManager;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;

public class RechargeByUppayFragment extends RechargeBaseFragment
        implements AdapterView.OnItemClickListener {
    private LinearLayout otherMoneyLayout;
    private GridView amountGrid;
    private AmountAdapter amountAdapter;
    private TextView currencyText;
    private EditText customAmountInput;
    private TextView ratioText;
    /**
     * Amounts shown in the grid, in position order; onItemClick maps a grid position back to an
     * amount through this array.
     */
    private final int[] presetAmounts;
    /**
     * Gold for selectedAmount without the discount; the discount is added when success is reported
     * in onActivityResult.
     */
    private int rewardGold;
    /**
     * Amount to pay. 0 means an empty custom input, and submit refuses any value at or below 0.
     */
    private int selectedAmount;

    public RechargeByUppayFragment() {
        // References the Nuwa hack class when the flag is set
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        // 10 matches presetAmounts[0], which the adapter selects at start. rewardGold is
        // recomputed by updateGameMoneyText.
        this.selectedAmount = 10;
        this.rewardGold = 10;
        this.presetAmounts = new int[]{
                10, 20, 30, 50, 100, 200
        };
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.game_fragment_recharge_uppay,
                (ViewGroup)null);
        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && getActivity() != null) {
            hideKeyboard(getActivity());
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        this.amountGrid = (GridView)view.findViewById(R.id.game_kg_gridview);
        // The adapter is built from the same array, and position 0 is preselected so the grid
        // matches the initial selectedAmount of 10.
        this.amountAdapter = new AmountAdapter(getActivity(), this.presetAmounts, 0);
        this.amountAdapter.setSelectedPosition(0);
        this.amountGrid.setAdapter(this.amountAdapter);
        this.amountGrid.setOnItemClickListener(this);
        this.ratioText = (TextView)view.findViewById(R.id.game_tv_recharge_ratio);
        // The rate for one unit; a result of 0 is taken to mean the ratio table has not loaded
        // yet.
        int exchangeRate = PayManager
                .getRatioAmount(34, 1);
        if (exchangeRate == 0) {
            this.ratioText.setText("获取中");
            // The callbacks only post messages: 1004 carries the finished prompt, and 1005 makes
            // handleUiMessage show the prompt without a rate.
            PayManager.initPayRatio(new PayManager.RatioCallback() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onRatioReady() {
                    final Message message = Message.obtain();
                    message.what = 1004;
                    message.obj = "请选择充值金额：（1元=" + PayManager
                            .getRatioAmount(34, 1) + "游币）";
                    RechargeByUppayFragment.this.sendMessage(message);
                }

                @Override
                public void onRatioError(final String s) {
                    final Message message = Message.obtain();
                    message.what = 1005;
                    message.obj = s;
                    RechargeByUppayFragment.this.sendMessage(message);
                }
            });
        } else {
            // For example, a rate of 10 shows "请选择充值金额：（1元=10游币）".
            this.ratioText.setText("请选择充值金额：（1元=" + exchangeRate + "游币）");
        }
        this.currencyText = (TextView)view.findViewById(R.id.game_tv_currency_num);
        // currencyText must be bound before this call or updateGameMoneyText skips the update.
        // customAmountInput is not needed here.
        this.updateGameMoneyText();
        this.customAmountInput = (EditText)view.findViewById(R.id.game_et_custom_num);
        // Each edit re-parses the input, so selectedAmount and the preview follow the text as it
        // is typed.
        this.customAmountInput.addTextChangedListener(new TextWatcher() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateCustomAmount();
            }
        });
        this.otherMoneyLayout = (LinearLayout)view.findViewById(R.id.game_layout_other_money);
        ((TextView)view.findViewById(R.id.game_pay_other_num_text)).setOnClickListener(new View.OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View clickedView) {
                // Switching to a custom amount clears the grid selection (-1) and re-reads the
                // input, so selectedAmount comes from the typed text, or 0 if it is empty, rather
                // than from the last preset.
                otherMoneyLayout.setVisibility(View.VISIBLE);
                amountAdapter.setSelectedPosition(-1);
                amountAdapter.notifyDataSetChanged();
                updateCustomAmount();
            }
        });
        Button submitButton = (Button)view.findViewById(R.id.game_btn_summit);
        submitButton.setBackgroundDrawable(SkinDrawables.getPrimaryButtonDrawable());
        submitButton.setOnClickListener(new View.OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View clickedView) {
                // Rejects an empty or zero custom amount; otherwise starts the payment on the
                // worker side and records a statistics event.
                if (selectedAmount <= 0) {
                    showToast("请输入有效金额");
                } else {
                    postEmptyWorkerMessage(2000);
                    GcStatisManager.sendStatistics(57, 0, 53, "0", "0", "0", "0", 0);
                }
            }
        });
        this.rechargingLayout = (LinearLayout)view.findViewById(R.id.game_ll_recharging);
    }

    private void updateCustomAmount() {
        // Empty text gives 0 so that submit refuses it; "50" gives 50.
        if (!TextUtils.isEmpty(this.customAmountInput.getText().toString())) {
            this.selectedAmount = Integer.valueOf(
                    this.customAmountInput.getText().toString());
        } else {
            this.selectedAmount = 0;
        }

        this.updateGameMoneyText();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Grid positions whose amount is 0 are ignored.
        if (this.amountAdapter.getAmount(position) == 0) {
            return;
        }

        // Without a network the toast appears and the previous selection stays as it was.
        if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
            this.showToast("请检查您的网络连接");
        } else {
            this.otherMoneyLayout.setVisibility(View.GONE);
            this.amountAdapter.onItemSelected(parent, itemView, position, id);
            this.amountAdapter.notifyDataSetChanged();
            // Grid positions line up with presetAmounts because the adapter was built from that
            // array.
            this.selectedAmount = this.presetAmounts[position];
            this.updateGameMoneyText();
        }
    }

    @Override
    protected void updateGameMoneyText() {
        super.updateGameMoneyText();
        // Skips the update until initViews has bound currencyText.
        if (this.currencyText != null) {
            this.rewardGold = PayManager
                    .getRatioAmount(34, this.selectedAmount);
            if (PayManager.hasChargeInfo()) {
                this.currencyText.setText(PayManager
                        .getRatioText(34, this.selectedAmount));
            } else {
                PayManager.initPayRatio(new PayManager.RatioCallback() {
                    {
                        if (DebugConfig.enabled) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onRatioReady() {
                        rewardGold = PayManager
                                .getRatioAmount(34,
                                        selectedAmount);
                        Message msg = Message.obtain();
                        msg.what = 1006;
                        msg.obj = PayManager
                                .getRatioText(34,
                                        selectedAmount);
                        sendMessage(msg);
                    }

                    @Override
                    public void onRatioError(String s) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        sendEmptyMessage(1001);
        if (intent != null && resultCode == Activity.RESULT_OK) {
            String desc = intent.getStringExtra("result_description");
            if (intent.getExtras().getInt("pay_result", 0) == 1) {
                RechargeActivity activity = (RechargeActivity) this.getActivity();
                // Reports success to the host with the gold plus the discount and a source code of
                // 1; the cast requires a RechargeActivity host.
                activity.onRechargeSuccess(this.rewardGold + PayManager
                        .getDiscountAmount(34, selectedAmount),
                        1);
            } else {
                Message msg = Message.obtain();
                msg.what = 1003;
                msg.obj = desc;
                this.sendMessage(msg);
            }
        }
    }

    @Override
    protected void handleUiMessage(Message message) {
        super.handleUiMessage(message);
        switch (message.what) {
        case 1006:
            this.currencyText.setText((Spanned)message.obj);
            break;
        case 1007:
            this.currencyText.setText((String)message.obj);
            break;
        case 1004:
            this.ratioText.setText((String)message.obj);
            break;
        case 1005:
            this.ratioText.setText("请选择充值金额：");
            break;
        }
    }

    @Override
    public void handleWorkerMessage(Message message) {
        switch (message.what) {
        case 2000: {
            // Hides the form before the payment starts. A coded result re-shows it through 1001
            // after forwarding the description as 1003.
            this.sendEmptyMessage(1000);
            PayManager.startPayFromFragment(this, this.selectedAmount,
                    new PayManager.PayCallback() {
                        {
                            if (DebugConfig.enabled) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onPayResultWithCode(String desc, String code) {
                            Message msg = Message.obtain();
                            msg.what = 1003;
                            msg.obj = desc;
                            sendMessage(msg);
                            sendEmptyMessage(1001);
                        }

                        @Override
                        public void onPayResult(String s) {
                        }
                    });
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
        params.setPageId(56);
    }
}
