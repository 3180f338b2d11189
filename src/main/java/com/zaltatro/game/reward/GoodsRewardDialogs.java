/*
 * Builds and shows reward dialogs for won goods, choosing the content and the positive-button
 * action from the goods type code. showGoodsReward and showMultiReward each inflate the same
 * reward body and create a two-button CommonDialog with a close button. They pass the dialog and
 * its text view to a per-type setup method, then show it; the multi path takes its type from the
 * first non-null list entry. In the single path, type 5 goes instead to a phone-number input
 * dialog. The confirmed number is sent through PhoneNumberUpdater on a background thread, and
 * success is announced to the app by broadcast.
 */
package com.zaltatro.game.reward;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastUtil;
import com.zaltatro.common.dialog8.CommonDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.OnDialogClickListener;
import com.zaltatro.common.module.nav.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.GoodsReceiptAddressActivity;
import com.zaltatro.game.protocol.PhoneNumberUpdater;
import com.zaltatro.game.entity.AddressInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.fragment.ExchangeRecordFragment;
import com.zaltatro.game.util.DrawableProvider;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *商品类中奖dialogs
 */
public final class GoodsRewardDialogs {

	/**
	 * 商品中奖弹窗
	 * @param context
	 * @param goodsInfo
	 */
	public static void showGoodsReward(Context context,GoodsInfo goodsInfo) {

		// Returns silently on a null context or goods, so callers get no dialog and no error.
		if (context == null || goodsInfo == null) {
			return;
		}

		int type = goodsInfo.getType();

		// Type 5 needs its own layout with an input field, so it skips the shared reward body;
		// passing -1 marks the single-reward case, which shows a title.
		if (type == 5) {
			showPhoneInputDialog(context,goodsInfo, -1);
			return;
		}

		View body = View.inflate(context, R.layout.dialog_goods_reward, null);
		TextView tv = (TextView) body.findViewById(R.id.tv_reward_content);

		CommonDialog dialog = new CommonDialog(context);
		dialog.setButtonMode(2);
		dialog.setBodyView(body);
		dialog.setNegativeHint("关闭");

		// Types 1 to 4 fill the title, body text, positive label and click listener; any other
		// type still shows the dialog with only the body layout and the close button set above.
		switch (type) {

		case 1:
			setupPointsDialog(goodsInfo, tv, dialog);
			break;

		case 2:
			setupExchangeCodeDialog(goodsInfo, tv, dialog);
			break;

		case 3:
			setupSerialDialog(goodsInfo, tv, dialog);
			break;

		case 4:
			setupAddressDialog(goodsInfo, tv, dialog);
			break;
		}

		dialog.show();
	}

	/**
	 * 手机号填写窗
	 * @param context
	 * @param goodsInfo
	 * @param position
	 */
	public static void showPhoneInputDialog(Context context,final GoodsInfo goodsInfo,final int position) {
		if (context == null || goodsInfo == null) {
			return;
		}
		 final CommonDialog  dialog = new CommonDialog(context);
		dialog.setButtonMode(2);
		dialog.setNegativeHint("关闭");
		dialog.setPositiveHint("确定");

		// Position -1 means the call came from showGoodsReward and gets a congratulation title;
		// any other position hides the title, and goods whose key info is exactly "2" get no
		// dialog at all.
		String title = null;
		if (position == -1) {
			title = "恭喜您获得“" + goodsInfo.getName() + "”";
		} else {
			dialog.setTitleVisible(false);

			if (TextUtils.equals(goodsInfo.getKeyInfo(), "2")) {
				return;
			}
		}

		// title stays null for list positions, so a title is set only in the single-reward case.
		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}

		//添加自定义的body view
		View body = View.inflate(dialog.getContext(), R.layout.dialog_phone_input, null);
		dialog.setBodyView(body);
		// The field is found through the dialog rather than through body, so this lookup relies on
		// setBodyView having already placed body in the dialog's view tree.
		final EditText et = (EditText) dialog.findViewById(R.id.et_phone_number);
		et.getBackground().setColorFilter(DrawableProvider.getColorFilter());

		AddressInfo addressInfo = goodsInfo.getAddressInfo();
		// A known phone number is pre-filled and the cursor is moved to its end, so the user can
		// edit it instead of retyping it.
		if (addressInfo != null && !TextUtils.isEmpty(addressInfo.getPhone())) {
			et.setText(addressInfo.getPhone());
			et.setSelection(et.getText().length());
		}

		// The listener below dismisses the dialog itself, which lets the positive button leave it
		// open when the number is rejected.
		dialog.setDismissOnClickView(false);

		//设置按钮
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			public void onPositiveClick() {

				// Empty input and input shorter than 11 characters each show a hint and return
				// without dismissing, so a 10-digit entry is rejected; 11 or more characters pass.
				if (TextUtils.isEmpty(et.getText())) {

					ToastUtils.show("请输入手机号码");
					return;

				} else if (et.getText().length() < 11) {
					ToastUtils.show("请填写正确手机号码");
					return;
				}

				// The update runs asynchronously, so the dialog closes before the result is known;
				// success or failure is reported later by a toast.
				updatePhoneNumber(position,goodsInfo.getId(),et.getText().toString());
				dialog.dismiss();
			}

			public void onNegativeClick() {

				dialog.dismiss();
			}

			@Override
			public void onOptionClick(DialogOption item) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 更新list中的手机号
	 * @param position
	 * @param id
	 * @param phoneNumber
	 */
	private static void updatePhoneNumber(final int position, final int id, final String phoneNumber) {

		// The updater call runs on its own named thread, which keeps it off the caller's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				PhoneNumberUpdater updater = new PhoneNumberUpdater();
				PhoneNumberUpdater.Result result = updater.updatePhoneNumber(id, phoneNumber);
				// Only a result with a positive id and a non-empty phone counts as success; a null
				// result or any other result shows the failure toast.
				if (result != null && result.getId() > 0 && !TextUtils.isEmpty(result.getPhone()) ) {

					Intent intent = new Intent("com.zaltatro.game.action_goods_phone_num_update");
					// The -1 used by the single-reward dialog is left out, so receivers find
					// key_position only for list items; id and phone come from the updater's
					// result, not from the typed text.
					if(position >= 0){
						intent.putExtra("key_position", position);
					}
					intent.putExtra("key_id", result.getId());
					intent.putExtra("key_phone", result.getPhone());
					BroadcastUtil.sendBroadcast(intent);

					ToastUtils.show("已成功填写手机号");

				}else{

					ToastUtils.show("填写失败，请重新填写");

				}

			}
		},"GH_updatePhoneNumTask").start();


	}

	/**
	 * 设置填写收货地址弹窗
	 * @param goodsInfo
	 * @param tv
	 * @param dialog
	 */
	private static void setupAddressDialog(final GoodsInfo goodsInfo, TextView tv,
			CommonDialog dialog) {
		// The dialog's context is captured so the click listener can still start the address
		// activity after this method returns.
		final Context context = dialog.getContext();
		dialog.setTitle("恭喜您获得“" + goodsInfo.getName() + "”。");
		tv.setText("请尽快填写收货资料。\n（奖品会在15个工作日内寄出）");
		dialog.setPositiveHint("立即填写");

		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			public void onPositiveClick() {
				// Opens the receipt-address form for this goods id; the close button adds no extra
				// action.
				context.startActivity(GoodsReceiptAddressActivity.createIntent(context,goodsInfo.getId()));
			}

			public void onNegativeClick() {

			}

			@Override
			public void onOptionClick(DialogOption item) {
			}
		});
	}

	/**
	 * 设置序列号弹窗
	 * @param goodsInfo
	 * @param tv
	 * @param dialog
	 */
	private static void setupSerialDialog(GoodsInfo goodsInfo, TextView tv,
			CommonDialog dialog) {
		dialog.setTitle("恭喜您获得“" + goodsInfo.getName() + "”。");

		String keyinfo = goodsInfo.getKeyInfo();
		// Key info is split at its first "|": "AB12|pw9" shows serial AB12 and password pw9, and
		// "a|b|c" gives serial a with password b|c. Without a "|", the body text stays as the
		// layout left it.
		if (!TextUtils.isEmpty(keyinfo) && keyinfo.contains("|")) {
			int index = keyinfo.indexOf("|");
			tv.setText("序列号：" + keyinfo.substring(0, index) + "\n密码："
					+ keyinfo.substring(index + 1, keyinfo.length()));
		}
		dialog.setPositiveHint("查看详情");
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			public void onPositiveClick() {

				FragmentLauncher.startFragment(ExchangeRecordFragment.class,null);
			}

			public void onNegativeClick() {

			}

			@Override
			public void onOptionClick(DialogOption item) {
			}
		});
	}

	/**
	 * 设置兑换码弹窗
	 * @param goodsInfo
	 * @param tv
	 * @param dialog
	 */
	private static void setupExchangeCodeDialog(final GoodsInfo goodsInfo,
			TextView tv, CommonDialog dialog) {
		final Context context = dialog.getContext();
		dialog.setTitle("恭喜您获得“" + goodsInfo.getName() + "”。");
		// The map links the ":img1" token in the text to the box-record drawable, so
		// GameUtils.buildImageText can show that icon where the token appears.
		Map<String, Integer> emotionMap = new HashMap<String, Integer>();
		emotionMap.put(":img1", R.drawable.ic_box_record);
		tv.setText(GameUtils.buildImageText(context, emotionMap, "兑换码："
				+ goodsInfo.getKeyInfo() + "\n可在宝箱页右上角“:img1”中查看"));
		dialog.setPositiveHint("复制");
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			public void onPositiveClick() {
				// Copies the raw key info, without the 兑换码 label or the hint line shown in the
				// body.
				GameUtils.copyToClipboard(goodsInfo.getKeyInfo());
				ToastUtils.show(context, "复制成功");
			}

			public void onNegativeClick() {

			}

			@Override
			public void onOptionClick(DialogOption item) {
			}
		});
	}

	/**
	 *	设置积分弹窗
	 */
	private static void setupPointsDialog(GoodsInfo goodsInfo, TextView tv,
			CommonDialog dialog) {
		// For points rewards the key info is used as the amount and goes straight into the title.
		dialog.setTitle("恭喜您获得" + goodsInfo.getKeyInfo() + "积分。");
		tv.setText("已添加到您的账号，可在兑换记录查看。");
		dialog.setPositiveHint("查看详情");
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			public void onPositiveClick() {

				FragmentLauncher.startFragment(ExchangeRecordFragment.class,null);
			}

			public void onNegativeClick() {

			}

			@Override
			public void onOptionClick(DialogOption item) {
			}
		});

	}

	/**
	 * 多个商品中奖弹窗
	 */
	public static void showMultiReward(Context context,ArrayList<GoodsInfo> goodsList) {
		//获取第一个非null 数据
		if (!GameUtils.isNotEmpty(goodsList)) {
			return;
		}

		// Type and name come from the first non-null entry, and every entry is shown as that type;
		// if all entries are null, nothing is shown.
		GoodsInfo info = null;
		for (GoodsInfo goodsInfo : goodsList) {
			if(goodsInfo != null){
				info = goodsInfo;
				break;
			}
		}

		if(info == null){
			return;
		}

		View body = View.inflate(context, R.layout.dialog_goods_reward, null);
		TextView tv = (TextView) body.findViewById(R.id.tv_reward_content);

		CommonDialog dialog = new CommonDialog(context);
		dialog.setButtonMode(2);
		dialog.setBodyView(body);
		dialog.setNegativeHint("关闭");

		// Unlike the single path, type 5 here gets a summary dialog that leads to the exchange
		// records rather than a phone input; unknown types show an untitled dialog with only the
		// close button.
		switch (info.getType()) {

		case 1:
			setupMultiPointsDialog(goodsList,info, tv, dialog);
			break;

		case 2:
			setupMultiExchangeCodeDialog(goodsList,info, tv, dialog);
			break;

		case 3:
			setupMultiSerialDialog(goodsList,info, tv, dialog);
			break;

		case 4:
			setupMultiAddressDialog(goodsList,info, tv, dialog);
			break;

		case 5:
			setupMultiPhoneDialog(goodsList,info, tv, dialog);

			break;
		}

		dialog.show();
	}

	/**
	 *多个手机号
	 * @param goodsList
	 * @param info
	 * @param tv
	 * @param dialog
	 */
	private static void setupMultiPhoneDialog(ArrayList<GoodsInfo> goodsList,
			GoodsInfo info, TextView tv, CommonDialog dialog) {
		// The count in each multi title is goodsList.size(), which includes null entries, so three
		// entries with one null still read x3.
		dialog.setTitle("恭喜您获得“" + info.getName() + "x" + goodsList.size() +"”。");
		tv.setText("请尽快填写手机号。\n（话费会在15个工作日内充值成功）");
		dialog.setPositiveHint("查看详情");
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			@Override
			public void onOptionClick(DialogOption item) {

			}

			public void onPositiveClick() {
				FragmentLauncher.startFragment(ExchangeRecordFragment.class,null);

			}

			public void onNegativeClick() {

			}
		});
	}
	/*
	 *多个地址
	 * @param goodsList
	 * @param info
	 * @param tv
	 * @param dialog
	 */
	private static void setupMultiAddressDialog(ArrayList<GoodsInfo> goodsList,
			GoodsInfo info, TextView tv, CommonDialog dialog) {
		dialog.setTitle("恭喜您获得“" + info.getName() + "x" + goodsList.size() + "”。");
		tv.setText("请尽快填写收货资料。\n（奖品会在15个工作日内寄出）");
		dialog.setPositiveHint("查看详情");
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			@Override
			public void onOptionClick(DialogOption item) {

			}

			public void onPositiveClick() {
				FragmentLauncher.startFragment(ExchangeRecordFragment.class,null);

			}

			public void onNegativeClick() {

			}
		});
	}
	/**
	 *多个序列号
	 * @param goodsList
	 * @param info
	 * @param tv
	 * @param dialog
	 */
	private static void setupMultiSerialDialog(ArrayList<GoodsInfo> goodsList,
			GoodsInfo info, TextView tv, CommonDialog dialog) {

		dialog.setTitle("恭喜您获得“" + info.getName() + "x" + goodsList.size() + "”。");
		StringBuilder builder = new StringBuilder();
		int index2;
		// Each non-null entry whose key info contains "|" adds a newline and then a
		// serial/password pair, so the text begins with a blank line; entries without "|" add
		// nothing.
		for (int i = 0; i < goodsList.size(); i++) {
			GoodsInfo goodsInfo = goodsList.get(i);

			if(goodsInfo == null){
				continue;
			}

			String keyinfo = goodsInfo.getKeyInfo();
			if (!TextUtils.isEmpty(keyinfo) && keyinfo.contains("|")) {
				index2 = keyinfo.indexOf("|");
				String name = keyinfo.substring(0, index2);
				String pass = keyinfo.substring(index2 + 1, keyinfo.length());
				builder.append("\n");
				builder.append( "序列号：" + name + "\n密码："+ pass );
			}

		}

		tv.setText(builder.toString());
		dialog.setPositiveHint("查看详情");
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			@Override
			public void onOptionClick(DialogOption item) {

			}

			public void onPositiveClick() {
				FragmentLauncher.startFragment(ExchangeRecordFragment.class,null);


			}

			public void onNegativeClick() {

			}
		});
	}

	/**
	 *多个兑换码
	 * @param goodsList
	 * @param info
	 * @param tv
	 * @param dialog
	 */
	private static void setupMultiExchangeCodeDialog(
			ArrayList<GoodsInfo> goodsList, GoodsInfo info, TextView tv,
			CommonDialog dialog) {
		dialog.setTitle("恭喜您获得“" + info.getName() + "x" + goodsList.size() + "”。");
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < goodsList.size(); i++) {

			GoodsInfo goodsInfo = goodsList.get(i);

			// Null entries and empty codes are skipped; each remaining code is prefixed by a
			// newline, so two codes A and B give "\n兑换码：A\n兑换码：B".
			if(goodsInfo == null || TextUtils.isEmpty(goodsInfo.getKeyInfo())){
				continue;

			}

			builder.append("\n");
			builder.append( "兑换码：" + goodsInfo.getKeyInfo());
		}

		tv.setText(builder.toString());
		dialog.setPositiveHint("查看详情");
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			@Override
			public void onOptionClick(DialogOption item) {

			}

			public void onPositiveClick() {
				FragmentLauncher.startFragment(ExchangeRecordFragment. class,null);

			}

			public void onNegativeClick() {

			}
		});
	}


	/**
	 *多个积分
	 * @param goodsList
	 * @param info
	 * @param tv
	 * @param dialog
	 */
	private static void setupMultiPointsDialog(ArrayList<GoodsInfo> goodsList,
			GoodsInfo info, TextView tv, CommonDialog dialog) {
		// The title joins the first entry's key info with the list size and does not add up
		// amounts; key info 50 with three entries gives 恭喜您获得50x3积分。
		dialog.setTitle("恭喜您获得" + info.getKeyInfo() + "x" + goodsList.size() + "积分。");
		tv.setText("已添加到您的账号，可在兑换记录查看。");
		dialog.setPositiveHint("查看详情");
		dialog.setOnDialogClickListener(new OnDialogClickListener() {

			@Override
			public void onOptionClick(DialogOption item) {

			}

			public void onPositiveClick() {
				FragmentLauncher.startFragment(ExchangeRecordFragment.class,null);
			}

			public void onNegativeClick() {

			}
		});
	}
}
