/*
 * Collects a recipient name, phone, province and street address for one list item, submits them
 * through the worker message handler and hands the result back. onCreate reads the item id and
 * position extras, then initViews binds the four inputs and the button, and fillFromIntent
 * prefills them. A commit click in the read-only state only unlocks editing. In the editable state
 * it validates, asks for confirmation and posts worker message 1000, which handleWorkerMessage
 * routes to submitAddress. A successful submit caches the fields, broadcasts and returns them,
 * then finishes; onPause caches whatever is typed.
 */
package com.zaltatro.game.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.entity.AddressInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.AddressApi;

/**
 * 收货地址提交
 */
public class GoodsReceiptAddressActivity extends BaseWorkerFragmentActivity {

	/**
	 * Bound in initViews and read by every later method, so nothing that touches them may run
	 * before initViews.
	 */
	private EditText nameEdit, phoneEdit, provinceEdit, addressEdit;
	private SkinInverseBtn commitButton;

	// 收货地址的状态，初始输入和查看两种
	private int state = 1;

	// 填写地址的条目id
	private int itemId = 0;

	// 填写地址的条目在列表中的位置
	private int itemPosition = 0;

	public GoodsReceiptAddressActivity() {
		// 开关打开时引用 Hack 类
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_activity_goods_receipt_address);
		// Defaults to 0 when the extra is absent; this id is what submitAddress sends to
		// AddressApi.
		this.itemId = getIntent().getIntExtra("receipt_item_id", 0);
		// Defaults to 0 and is only echoed back in the result and broadcast intent so the caller
		// can find the list row.
		this.itemPosition = getIntent().getIntExtra("receipt_item_position", 0);
		initViews();
	}

	/**
	 * Each field separately prefers its intent extra and falls back to the value cached in
	 * GameConfig, but a single non-empty extra puts the whole form into state 2. For example, if
	 * only receip_phone is given, the name comes from the cache and all four inputs are still
	 * disabled.
	 */
	private void fillFromIntent() {
		// name
		if (!TextUtils.isEmpty(getIntent().getStringExtra("receip_name"))) {
			this.nameEdit.setText(getIntent().getStringExtra("receip_name"));
			this.setState(2);
		} else {
			this.nameEdit.setText(GameConfig.getInstance().getReceiptName());
		}

		// phone
		if (!TextUtils.isEmpty(getIntent().getStringExtra("receip_phone"))) {
			this.phoneEdit.setText(getIntent().getStringExtra("receip_phone"));
			this.setState(2);
		} else {
			this.phoneEdit.setText(GameConfig.getInstance().getReceiptPhone());
		}

		// province

		if (!TextUtils.isEmpty(getIntent().getStringExtra("receip_province"))) {
			this.provinceEdit.setText(getIntent()
					.getStringExtra("receip_province"));
			this.setState(2);
		} else {
			this.provinceEdit.setText(GameConfig.getInstance()
					.getReceiptProvince());
		}

		// address

		if (!TextUtils.isEmpty(getIntent().getStringExtra("receip_address"))) {
			this.addressEdit.setText(getIntent()
					.getStringExtra("receip_address"));
			this.setState(2);
		} else {
			this.addressEdit.setText(GameConfig.getInstance()
					.getReceiptAddress());
		}
	}

	/**
	 * Does nothing when the state is unchanged. Because the field starts at 1, the button keeps
	 * its layout text until the first switch to 2. Values other than 1 and 2 are stored without
	 * touching any view.
	 */
	private void setState(int state) {
		if (this.state != state) {
			this.state = state;
			if (this.state == 1) {
				this.setInputsEnabled(true);
				this.commitButton.setText("提交");
			} else if (this.state == 2) {
				this.setInputsEnabled(false);
				this.commitButton.setText("修改");
			}
		}
	}

	private void setInputsEnabled(boolean isEnabled) {
		this.nameEdit.setEnabled(isEnabled);
		this.phoneEdit.setEnabled(isEnabled);
		this.provinceEdit.setEnabled(isEnabled);
		this.addressEdit.setEnabled(isEnabled);
	}

	private void initViews() {
		initTitleBarDelegate();
		getTitleBarDelegate().showBackButton();
		getTitleBarDelegate().setBackButtonImage(2130838533);
		getTitleBarDelegate().setTitle("收货地址");
		nameEdit = (EditText) findViewById(R.id.game_et_receipt_name);
		phoneEdit = (EditText) findViewById(R.id.game_et_receipt_phone);
		provinceEdit = (EditText) findViewById(R.id.game_et_receipt_province);
		addressEdit = (EditText) findViewById(R.id.game_et_receipt_address);
		commitButton = (SkinInverseBtn) findViewById(R.id.game_btn_receipt_commit);
		// Must come after commitButton is bound, because setState(2) inside it sets the button
		// text.
		fillFromIntent();
		commitButton.setOnClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View arg0) {
				onCommitClick();
			}
		});
	}

	private void onCommitClick() {
		// In state 2 the button reads 修改, so a click only unlocks the inputs and returns without
		// validating or submitting.
		if (this.state == 2) {
			this.setState(1);
			return;
		}

		// Checks run in the order name, phone, province, address. Only the first empty field gets
		// focus and a toast. Values are trimmed for these checks only; the untrimmed text is what
		// gets shown and submitted.
		if (TextUtils.isEmpty(this.nameEdit.getText().toString().trim())) {
			this.nameEdit.requestFocus();
			showToast("收货人不能为空");
			return;
		}

		if (TextUtils.isEmpty(this.phoneEdit.getText().toString().trim())) {
			this.phoneEdit.requestFocus();
			showToast("电话号码不能为空");
			return;
		}

		if (TextUtils.isEmpty(this.provinceEdit.getText().toString().trim())) {
			this.provinceEdit.requestFocus();
			showToast("所在省份不能为空");
			return;
		}

		if (TextUtils.isEmpty(this.addressEdit.getText().toString().trim())) {
			this.addressEdit.requestFocus();
			showToast("街道地址不能为空");
			return;
		}

		// Runs only after every field is non-empty. The trimmed phone may be at most 20
		// characters: 20 passes, 21 is rejected.
		if (this.phoneEdit.getText().toString().trim().length() > 20) {
			this.phoneEdit.requestFocus();
			showToast("电话号码长度过长");
			return;
		}

		AlertDialog dialog = new AlertDialog(this);
		dialog.setButtonMode(2);
		dialog.setMessage("确认无误");
		dialog.setDialogListener(new DialogListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onOptionClick(DialogOption option) {
			}

			@Override
			public void onPositiveClick() {
				// Code 1000 is the only case handleWorkerMessage acts on. The negative button does
				// nothing, so the form stays editable.
				postEmptyWorkerMessage(1000);
			}

			@Override
			public void onNegativeClick() {
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog.setTitle("确认收货信息");
		View view = inflater.inflate(R.layout.game_view_dialog_comfirm_receipt_info, null);
		TextView consumeTicket = (TextView) view.findViewById(R.id.game_tv_content);
		// Shows the raw, untrimmed field text so the user confirms exactly what submitAddress will
		// send.
		consumeTicket.setText("收件人：" + nameEdit.getText().toString() 
				+ "\n电话号码：" + phoneEdit.getText().toString()
				+ "\n所在省份：" + provinceEdit.getText().toString()
				+ "\n街道地址：" + addressEdit.getText().toString());

		dialog.setBodyView(view);
		dialog.show();
	}

	private void submitAddress() {
		final AddressApi addressApi = new AddressApi();
		// The request is made synchronously inside the worker message, and its result decides
		// between the success and failure paths below.
		final AddressApi.SubmitAddressResult result = addressApi.submitAddress(itemId,
				nameEdit.getText().toString(), phoneEdit.getText().toString(),
				provinceEdit.getText().toString(), addressEdit.getText()
						.toString());
		// Success needs both flags to be true; either one false takes the failure toast.
		if (result.getEnabled() && result.isSuccess()) {
			showToast("收货地址提交成功");

			// Caching happens before the broadcast and finish, so the next blank launch prefills
			// with the submitted values.
			this.saveToCache();

			// 地址完成之后需要广播对应的地址消息
			final Intent intent = new Intent();
			intent.putExtra("receipt_item_position", itemPosition);
			
			AddressInfo info = new AddressInfo();
			info.setName(this.nameEdit.getText().toString());
			info.setTel(this.phoneEdit.getText().toString());
			info.setAddressPrev(this.provinceEdit.getText().toString());
			info.setAddressInfo(this.addressEdit.getText().toString());
			
			// The same intent, holding the list position and an AddressInfo under "ext2", is both
			// broadcast and set as the activity result.
			intent.putExtra("ext2", info);
			intent.setAction("com.zaltatro.game.action_goods_address_completed");
			BroadcastHelper.sendBroadcast(intent);

			// 提交地址后需要返回结果
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// The server subtitle is appended only when non-empty. A subtitle "x" gives
			// "收货地址提交失败,x!"; without one the toast is "收货地址提交失败!".
			showToast("收货地址提交失败"
					+ (TextUtils.isEmpty(result.getSubtitle()) ? "" : ","
							+ result.getSubtitle()) + "!");
		}
	}
	
	private void saveToCache() {
		GameConfig.getInstance().setReceiptName(this.nameEdit.getText().toString());
		GameConfig.getInstance().setReceiptPhone(this.phoneEdit.getText().toString());
		GameConfig.getInstance().setReceiptProvince(this.provinceEdit.getText().toString());
		GameConfig.getInstance().setReceiptAddress(this.addressEdit.getText().toString());
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			submitAddress();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving here overwrites the cache with the current text even when fields are empty or the
		// state is read-only, so a later launch without extras shows exactly what was on screen.
		this.hideInputMethod();
		// 记录当前数据
		this.saveToCache();
	}

	/**
	 * 普通创建Intent接口
	 */
	public static Intent createIntent(Context context, int itemId) {
		final Intent intent = new Intent();
		intent.putExtra("receipt_item_id", itemId);
		intent.setClass(context, GoodsReceiptAddressActivity.class);
		return intent;
	}

	/**
	 * 带列表位置的创建Intent接口
	 */
	public static Intent createIntent(Context context, int itemId, int position) {
		// Builds on the single-id version, so both variants carry receipt_item_id and the class
		// target.
		final Intent intent = GoodsReceiptAddressActivity.createIntent(
				context, itemId);
		intent.putExtra("receipt_item_position", position);
		return intent;
	}

}
