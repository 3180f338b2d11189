/*
 * Builds the reward dialogs shown after an exchange, choosing one layout of text and actions per
 * prize kind from GoodsInfo.getTag(): points, coupon code, card serial, physical goods or phone
 * top-up. showGoodsDialog handles a single prize and showGoodsListDialog handles a batch. Each
 * inflates the shared body layout into a two-button AlertDialog with a close button, then lets a
 * per-tag helper fill in the title, tip text, positive label and click listener before showing it.
 * A single phone top-up prize instead asks for a number in showPhoneInputDialog, which submits it
 * on a background thread through updatePhoneNumber and broadcasts the stored number on success.
 * Several kinds read their prize data from getExt1, and its format depends on the tag.
 */
package com.zaltatro.game.exchange;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.GoodsReceiptAddressActivity;
import com.zaltatro.game.entity.AddressInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.fragment.ExchangeRecordFragment;
import com.zaltatro.game.request.ExchangeApi;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 实物奖品弹窗汇总
 */
public final class GoodsAwardDialogs {
    /**
     * 单个实物奖品
     *
     * @param mContext  调用者上下文
     * @param goodsInfo 兑换商品
     */
    public static void showGoodsDialog(final Context mContext, final GoodsInfo goodsInfo) {
        // A null context or null goods leaves nothing shown.
        if (mContext == null || goodsInfo == null)
            return;
        // Tag 5 bypasses the shared layout and opens the phone input dialog with position -1,
        // which marks a direct popup rather than a list row.
        if (goodsInfo.getTag() == 5) {
            showPhoneInputDialog(mContext, goodsInfo, -1);
        } else {
            View customView = View.inflate(mContext, R.layout.game_dialog_show_goods, null);
            final TextView tipsView = (TextView) customView.findViewById(R.id.game_tv_tips);
            final AlertDialog dialog = new AlertDialog(mContext);
            //两个按钮
            dialog.setButtonMode(2);
            dialog.setBodyView(customView);
            dialog.setNegativeHint("关闭");
            // For a tag outside 1 to 4 no helper runs, so the title, tips, positive label and
            // listener stay at their defaults while the dialog is still shown.
            switch (goodsInfo.getTag()) {
                case 1://积分兑换
                    showPointsDialog(goodsInfo, tipsView, dialog);
                    break;
                case 2://优惠券
                    showExchangeCodeDialog(goodsInfo, tipsView, dialog);
                    break;
                case 3://实物卡
                    showSerialDialog(goodsInfo, tipsView, dialog);
                    break;
                case 4://实物
                    showAddressDialog(goodsInfo, tipsView, dialog);
                    break;
            }
            dialog.show();
        }
    }

    /**
     * 手机充值卡填写框
     *
     * @param context    上下文
     * @param goodsInfo  兑换的商品
     * @param position   在页面所在位置-1 表示直接弹出窗
     */
    public static void showPhoneInputDialog(Context context, final GoodsInfo goodsInfo, final int position) {
        if (context == null || goodsInfo == null)
            return;
        final AlertDialog dialog = new AlertDialog(context);
        String title = null;
        dialog.setButtonMode(2);
        dialog.setNegativeHint("关闭");
        dialog.setPositiveHint("确定");
        // A direct popup (position -1) gets a congratulation title. From a list row the title is
        // hidden, and when ext1 equals "2" the method returns before the dialog is shown.
        if (position == -1) {
            title = "恭喜您获得“" + goodsInfo.getName() + "”";
        } else {
            dialog.setTitleVisible(false);
            if (TextUtils.equals(goodsInfo.getExt1(), "2"))
                return;
        }
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        // The body view must be set before the next findViewById, which looks up the edit field
        // through the dialog.
        View customView = View.inflate(dialog.getContext(), R.layout.game_dialog_phone_recharge_card, null);
        dialog.setBodyView(customView);
        final EditText phoneEdit = (EditText) dialog.findViewById(R.id.game_ev_phone_num);
        // Tints the input's background with the current skin color filter.
        phoneEdit.getBackground().setColorFilter(SkinDrawables.getSkinColorFilter());
        AddressInfo addressInfo = goodsInfo.getExt2();
        // Prefills a phone number already stored in ext2 and places the cursor at its end.
        if (addressInfo != null && !TextUtils.isEmpty(addressInfo.getTel())) {
            phoneEdit.setText(addressInfo.getTel());//回显已填写手机号码
            phoneEdit.setSelection(phoneEdit.getText().length());
        }
        // With auto-dismiss off, a failed validation keeps the dialog open, so every button must
        // dismiss it explicitly.
        dialog.setAutoDismiss(false);
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    ToastUtil.postToast("请输入手机号码");
                } else {
                    // Only a minimum length is checked. For example, a 10-character entry is
                    // rejected, while any entry of 11 or more characters is submitted.
                    if (phoneEdit.getText().length() < 11) {
                        ToastUtil.postToast("请填写正确手机号码");
                    } else {
                        // The dialog closes as soon as the request starts, so success or failure
                        // is reported only by toast.
                        updatePhoneNumber(position, goodsInfo.getGoodsId(), phoneEdit.getText().toString());
                        dialog.dismiss();
                    }
                }

            }

            @Override
            public void onOptionClick(DialogOption option) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs exchangeItem on a new thread and waits for its result there, so the caller's thread is
     * never blocked.
     */
    private static void updatePhoneNumber(final int pos, final int id, final String phoneNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExchangeApi.ExchangeResult result = new ExchangeApi().exchangeItem(id, phoneNum);
                // Success requires a result with a positive item id and a non-empty phone number.
                // Anything else shows a retry toast.
                if (result == null || result.getItemId() <= 0 || TextUtils.isEmpty(result.getTel())) {
                    ToastUtil.postToast("填写失败，请重新填写");
                } else {
                    Intent intent = new Intent("com.zaltatro.game.action_goods_phone_num_update");
                    // The position extra is added only for list rows. A direct popup passes -1 and
                    // leaves the extra out, so its absence marks that case.
                    if (pos >= 0)
                        intent.putExtra("key_position", pos);
                    intent.putExtra("key_id", result.getItemId());
                    intent.putExtra("key_phone", result.getTel());
                    // Broadcasts the item id and number from the server result, not the text that
                    // was typed.
                    BroadcastHelper.sendBroadcast(intent);
                    ToastUtil.postToast("已成功填写手机号");
                }
            }
        }, "GH_updatePhoneNumTask").start();
    }

    /**
     * 实物弹出窗
     *
     * @param goodsInfo 商品
     * @param tipsView  提示文本
     * @param dialog    实例
     */
    private static void showAddressDialog(final GoodsInfo goodsInfo, final TextView tipsView,
                                          final AlertDialog dialog) {
        // The context comes from the dialog so that the listener can start the address activity
        // for this goods id.
        final Context context = dialog.getContext();
        dialog.setTitle("恭喜您获得“" + goodsInfo.getName() + "”。");
        tipsView.setText("请尽快填写收货资料。\n（奖品会在15个工作日内寄出）");
        dialog.setPositiveHint("立即填写");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                context.startActivity(GoodsReceiptAddressActivity.createIntent(context, goodsInfo.getGoodsId()));
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * 实物卡弹出窗
     */
    private static void showSerialDialog(GoodsInfo goodsInfo, TextView tipsView,
                                         final AlertDialog dialog) {
        dialog.setTitle("恭喜您获得“" + goodsInfo.getName() + "”。");
        // ext1 holds the serial and password joined by "|", split at the first bar. For example,
        // "AB12|pw|x" shows serial AB12 and password pw|x. Without a bar the tip text is left as
        // inflated.
        String serialInfo = goodsInfo.getExt1();
        if (!TextUtils.isEmpty(serialInfo) && serialInfo.contains("|")) {
            int index = serialInfo.indexOf("|");
            String serial = serialInfo.substring(0, index);
            String password = serialInfo.substring(index + 1, serialInfo.length());
            tipsView.setText("序列号：" + serial + "\n密码：" + password);
        }
        dialog.setPositiveHint("查看详情");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * 优惠券弹出窗
     *
     * @param goodsInfo 商品信息
     * @param tipsView  显示提示信息
     * @param dialog    对话框实例
     */
    private static void showExchangeCodeDialog(final GoodsInfo goodsInfo, final TextView tipsView,
                                               final AlertDialog dialog) {
        final Context context = dialog.getContext();
        dialog.setTitle("恭喜您获得“" + goodsInfo.getName() + "”。");
        // The ":img1" key must match the placeholder in the text below; buildEmojiSpannable puts the
        // drawable in its place.
        final HashMap<String, Integer> imgMap = new HashMap<String, Integer>();
        imgMap.put(":img1", R.drawable.game_icon_title_prize);
        tipsView.setText(GameUtils.buildEmojiSpannable(context, imgMap, "兑换码：" + goodsInfo.getExt1()
                + "\n可在宝箱页右上角“:img1”中查看"));
        dialog.setPositiveHint("复制");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                // Copies the raw ext1 code, not the displayed text with its label and icon.
                GameUtils.copyToClipboard(goodsInfo.getExt1());
                ToastUtil.showToastWithImage(context, "复制成功");
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * 积分弹出窗
     */
    private static void showPointsDialog(GoodsInfo goodsInfo, TextView tipsView, final AlertDialog dialog) {
        // Here ext1 carries the point amount shown in the title.
        dialog.setTitle("恭喜您获得" + goodsInfo.getExt1() + "积分。");
        tipsView.setText("已添加到您的账号，可在兑换记录查看。");
        dialog.setPositiveHint("查看详情");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * Batch form of showGoodsDialog. The first non-null entry decides the tag and supplies the
     * name or amount shown for the whole list.
     */
    public static void showGoodsListDialog(Context mContext, ArrayList<GoodsInfo> goodsList) {
        if (!GameUtils.isNotEmpty(goodsList))
            return;
        GoodsInfo goodsInfo = null;
        for (GoodsInfo info : goodsList) {
            if (info != null) {
                goodsInfo = info;
                break;
            }
        }
        // If every entry is null, nothing is shown.
        if (goodsInfo != null) {
            View customView = View.inflate(mContext, R.layout.game_dialog_show_goods, null);
            final TextView tipsView = (TextView) customView.findViewById(R.id.game_tv_tips);
            final AlertDialog dialog = new AlertDialog(mContext);
            //两个按钮
            dialog.setButtonMode(2);
            dialog.setBodyView(customView);
            dialog.setNegativeHint("关闭");
            switch (goodsInfo.getTag()) {
                case 1://积分兑换
                    showPointsListDialog(goodsList, goodsInfo, tipsView, dialog);
                    break;
                case 2://优惠券
                    showExchangeCodeListDialog(goodsList, goodsInfo, tipsView, dialog);
                    break;
                case 3://实物卡
                    showSerialListDialog(goodsList, goodsInfo, tipsView, dialog);
                    break;
                case 4://实物
                    showAddressListDialog(goodsList, goodsInfo, tipsView, dialog);
                    break;
                case 5://手机充值
                    // Unlike showGoodsDialog, a batch of tag 5 shows a summary rather than the
                    // phone input.
                    showPhoneListDialog(goodsList, goodsInfo, tipsView, dialog);
                    break;
            }
            dialog.show();
        }
    }

    private static void showPointsListDialog(ArrayList<GoodsInfo> goodsList,
                                             GoodsInfo info,
                                             TextView tipsView,
                                             final AlertDialog dialog) {
        // Shows the first item's amount next to the list size rather than a total. For example,
        // ext1 "50" with 3 entries reads 50x3, and the size also counts null entries.
        dialog.setTitle("恭喜您获得" + info.getExt1() + "x" + goodsList.size() + "积分。");
        tipsView.setText("已添加到您的账号，可在兑换记录查看。");
        dialog.setPositiveHint("查看详情");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    private static void showExchangeCodeListDialog(ArrayList<GoodsInfo> goodsList,
                                                   GoodsInfo info,
                                                   TextView tipsView,
                                                   final AlertDialog dialog) {
        // The count is goodsList.size(), so null entries are counted too.
        dialog.setTitle("恭喜您获得“" + info.getName() + "x" + goodsList.size() + "”。");
        StringBuilder builder = new StringBuilder();
        // Adds one line per non-null item with a non-empty code. Each line is preceded by a
        // newline, so the text starts with an empty line.
        for (int i = 0; i < goodsList.size(); i++) {
            GoodsInfo item = goodsList.get(i);
            if (item != null) {
                String exchangeCode = item.getExt1();
                if (!TextUtils.isEmpty(exchangeCode)) {
                    builder.append("\n");
                    builder.append("兑换码：" + exchangeCode);
                }
            }
        }
        tipsView.setText(builder.toString());
        dialog.setPositiveHint("查看详情");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    private static void showSerialListDialog(ArrayList<GoodsInfo> goodsList,
                                             GoodsInfo info,
                                             TextView tipsView,
                                             final AlertDialog dialog) {
        dialog.setTitle("恭喜您获得“" + info.getName() + "x" + goodsList.size() + "”。");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < goodsList.size(); i++) {
            GoodsInfo goodsInfo = goodsList.get(i);
            if (goodsInfo != null) {
                String serialInfo = goodsInfo.getExt1();
                // Uses the same first-bar split as showSerialDialog. Entries without a bar are
                // skipped, so the count in the title can exceed the number of lines shown.
                if (!TextUtils.isEmpty(serialInfo) && serialInfo.contains("|")) {
                    int index = serialInfo.indexOf("|");
                    String serial = serialInfo.substring(0, index);
                    String password = serialInfo.substring(index + 1, serialInfo.length());
                    builder.append("\n");
                    builder.append("序列号：" + serial + "\n密码：" + password);
                }
            }
        }
        tipsView.setText(builder.toString());
        dialog.setPositiveHint("查看详情");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    private static void showPhoneListDialog(ArrayList<GoodsInfo> goodsList,
                                            GoodsInfo info,
                                            TextView tipsView,
                                            final AlertDialog dialog) {
        dialog.setTitle("恭喜您获得“" + info.getName() + "x" + goodsList.size() + "”。");
        // The batch form takes no number input; its positive button opens the exchange record page
        // instead.
        tipsView.setText("请尽快填写手机号。\n（话费会在15个工作日内充值成功）");
        dialog.setPositiveHint("查看详情");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    private static void showAddressListDialog(ArrayList<GoodsInfo> goodsList,
                                              GoodsInfo info,
                                              TextView tipsView,
                                              final AlertDialog dialog) {
        dialog.setTitle("恭喜您获得“" + info.getName() + "x" + goodsList.size() + "”。");
        // As with phone prizes, the batch form opens the exchange record page instead of the
        // address form.
        tipsView.setText("请尽快填写收货资料。\n（奖品会在15个工作日内寄出）");
        dialog.setPositiveHint("查看详情");
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }
}
