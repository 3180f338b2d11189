/*
 * Backs a list of exchange records. Each GoodsInfo row shows an icon, the name, the source
 * channel, a new badge and the exchange time. The record's tag code then chooses how the detail
 * lines and the right-hand button look. The adapter is its own click listener and finds the record
 * through the position stored as the button's tag. In onClick, code 2 copies a redemption code,
 * code 4 calls the OnExchangeActionListener, and code 5 opens a phone input dialog; other codes do
 * nothing.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.entity.AddressInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.exchange.GoodsAwardDialogs;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.ToastUtil;

public class ExchangeRecordAdapter extends BaseListAdapter<GoodsInfo> implements OnClickListener{
	/**
	 * Only code 4 clicks reach this listener; while it is null those clicks do nothing.
	 */
	OnExchangeActionListener actionListener;

	public ExchangeRecordAdapter(Context context, ViewGroup container) {
		super(context, container);
		// 保持对 Nuwa Hack 类的引用
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExchangeViewHolder holder;
		// The holder is kept in the plain tag of the inflated row and read back when the view is
		// recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_item_exchange_record, null);
			holder = new ExchangeViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExchangeViewHolder) convertView.getTag();
		}
		bindView(position, holder);
		return convertView;
	}

	/**
	 * Fills the holder from the record at position; a null record leaves the views as they were.
	 */
	private void bindView(int position, ExchangeViewHolder holder) {
		GoodsInfo goodsInfo = getItem(position);
		if(goodsInfo != null){
			holder.iconView.setDefaultImageResId(R.drawable.game_default_image);
			holder.iconView.setImageUrl(goodsInfo.getIconUrl(), requestQueue);
			holder.titleText.setText(goodsInfo.getName());
			// An empty channel still sets an empty string, so a recycled row drops the previous
			// record's channel.
			String description = "";
			if(!TextUtils.isEmpty(goodsInfo.getFromChannel())){
				description = goodsInfo.getFromChannel();
			}
			holder.costText.setText(description);
			if(goodsInfo.getNewTag() == 1){
				holder.newBadge.setVisibility(View.VISIBLE);
			}else{
				holder.newBadge.setVisibility(View.GONE);
			}
			// Every row gets the click listener, whatever its code; onClick decides what a click
			// does.
			holder.rightText.setTag(position);
			holder.rightText.setOnClickListener(this);
			// Multiplying by 1000L does the math in long, so a value like 2,000,000,000 does not
			// overflow int.
			holder.timeText.setText("消费时间  "+GameUtils.formatDateTime(goodsInfo.getExchangeTime() * 1000L));
			// Each branch below sets the visibility of descriptionLayout, topText and bottomText.
			// This way a recycled row never keeps lines from the record it showed before.
			int code = goodsInfo.getTag();
			if(code == 1){
				holder.descriptionLayout.setVisibility(View.GONE);
				holder.topText.setVisibility(View.GONE);
				holder.bottomText.setVisibility(View.GONE);
				holder.rightText.setText("领取成功");
				setButtonStyle(holder.rightText,false);
			}else if(code == 2){
				// Code 2 shows the redemption code from ext1 with an enabled copy button, and the
				// detail block only when detail text exists.
				if(TextUtils.isEmpty(goodsInfo.getDetail())){
					holder.descriptionLayout.setVisibility(View.GONE);
				}else{
					holder.descriptionLayout.setVisibility(View.VISIBLE);
					holder.descriptionText.setText(goodsInfo.getDetail());
				}
				holder.topText.setVisibility(View.VISIBLE);
				holder.topText.setText(SkinDrawables.concatSpans(new Spanned[]{SkinDrawables.tertiaryText("兑换码："),SkinDrawables.skinHighlightText(goodsInfo.getExt1())}));
				holder.bottomText.setVisibility(View.GONE);
				holder.rightText.setText("复制");
				setButtonStyle(holder.rightText,true);
			}else if(code == 3){
				holder.descriptionLayout.setVisibility(View.GONE);
				holder.topText.setVisibility(View.VISIBLE);
				holder.bottomText.setVisibility(View.VISIBLE);
				String cardInfo = goodsInfo.getExt1();
				// ext1 is split at the first '|', so "123|ab|c" gives card number "123" and
				// password "ab|c". An empty value, or one without '|', shows UNKNOWN on both
				// lines.
				boolean isCardInfoValid = !TextUtils.isEmpty(cardInfo) && cardInfo.contains("|");
				if(isCardInfoValid){
					int index = cardInfo.indexOf("|");
					String cardNum = cardInfo.substring(0,index);
					String cardPassword = cardInfo.substring(index+1,cardInfo.length());
					holder.topText.setText(SkinDrawables.concatSpans(new Spanned[]{SkinDrawables.tertiaryText("卡号："),SkinDrawables.skinHighlightText(cardNum)}));
					holder.bottomText.setText(SkinDrawables.concatSpans(new Spanned[]{SkinDrawables.tertiaryText("密码："),SkinDrawables.skinHighlightText(cardPassword)}));
				}else{
					holder.topText.setText(SkinDrawables.concatSpans(new Spanned[]{SkinDrawables.tertiaryText("卡号："),SkinDrawables.skinHighlightText("UNKNOWN")}));
					holder.bottomText.setText(SkinDrawables.concatSpans(new Spanned[]{SkinDrawables.tertiaryText("密码："),SkinDrawables.skinHighlightText("UNKNOWN")}));
				}
				holder.rightText.setText("领取成功");
				setButtonStyle(holder.rightText,false);
			}else if(code == 4){
				holder.descriptionLayout.setVisibility(View.GONE);
				String ext = goodsInfo.getExt1();
				// Code 4 counts as shipped only when ext1 is exactly "2". It then shows a notice
				// with a muted button; otherwise it offers an enabled button for entering delivery
				// details.
				boolean isShipped = !TextUtils.isEmpty(ext) && ext.equals("2");
				if(isShipped){
					holder.topText.setVisibility(View.VISIBLE);
					holder.bottomText.setVisibility(View.GONE);
					holder.topText.setText("我们会尽快安排发货，请注意查收");
					holder.rightText.setText("注意查收");
					setButtonStyle(holder.rightText,false);
				}else{
					holder.topText.setVisibility(View.GONE);
					holder.bottomText.setVisibility(View.GONE);
					holder.rightText.setText("收货资料");
					setButtonStyle(holder.rightText,true);
				}
			}else if(code == 5){
				holder.descriptionLayout.setVisibility(View.GONE);
				// TextUtils.equals treats a null ext1 as not equal to "2", so no null check is
				// needed.
				boolean isFinished = TextUtils.equals(goodsInfo.getExt1(), "2");
				if(isFinished){
					holder.topText.setVisibility(View.VISIBLE);
					holder.bottomText.setVisibility(View.GONE);
					AddressInfo addressInfo = goodsInfo.getExt2();
					String phone = "已充值到您的手机";
					if(addressInfo != null && !TextUtils.isEmpty(addressInfo.getTel())){
						String tel = addressInfo.getTel();
						// An 11-character number keeps its first two and last four characters, so
						// "12345678901" becomes "12*****8901". Other lengths show only the prefix
						// text.
						if(!TextUtils.isEmpty(tel) && tel.length() == 11){
							phone += (tel.substring(0, 2)+"*****"+tel.substring(7));
						}
					}
					holder.topText.setText(phone);
					holder.rightText.setText("注意查收");
					setButtonStyle(holder.rightText,false);
				}else{
					// Until the recharge is done, an address with a phone number shows a waiting
					// notice. A missing address or an empty phone offers an enabled button to fill
					// in a number.
					AddressInfo addressInfo = goodsInfo.getExt2();
					if(addressInfo != null){
						String phone = addressInfo.getTel();
						if(TextUtils.isEmpty(phone)){
							holder.topText.setVisibility(View.GONE);
							holder.bottomText.setVisibility(View.GONE);
							holder.rightText.setText("填写手机号");
							setButtonStyle(holder.rightText,true);
						}else{
							holder.topText.setVisibility(View.VISIBLE);
							holder.bottomText.setVisibility(View.GONE);
							holder.topText.setText("我们会尽快为您充值，请注意查收");
							holder.rightText.setText("注意查收");
							setButtonStyle(holder.rightText,false);
						}
					}else{
						holder.topText.setVisibility(View.GONE);
						holder.bottomText.setVisibility(View.GONE);
						holder.rightText.setText("填写手机号");
						setButtonStyle(holder.rightText,true);
					}
				}
			}else{
				holder.descriptionLayout.setVisibility(View.GONE);
				holder.topText.setVisibility(View.GONE);
				holder.bottomText.setVisibility(View.GONE);
				holder.rightText.setText("领取成功");
				setButtonStyle(holder.rightText,false);
			}
		}
	}
	
	/**
	 * 根据 enable 设置按钮的背景和文字颜色
	 */
	private void setButtonStyle(TextView textView,boolean enable){
		// This changes only the look. The listener set in bindView stays active either way, so a
		// muted button still runs onClick.
		if(textView != null){
			if(enable){
				textView.setBackgroundDrawable(SkinDrawables.getPrimaryButtonDrawable());
				textView.setTextColor(SkinDrawables.getSecondaryTextColors());
			}else{
				textView.setBackgroundResource(R.drawable.game_radius_rectangle_light_bg);
				textView.setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position set in bindView.
		int position = (Integer)v.getTag();
		GoodsInfo info = getItem(position);
		if(info != null){
			int code = info.getTag();
			if(code == 2){
				//领取记录兑换码复制功能
				if (!TextUtils.isEmpty(info.getExt1())) {
					// The clipboard comes from the controller's context, and only a non-empty ext1
					// is copied and followed by a toast.
					ClipboardManager cmb = (ClipboardManager) GameCenterController.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(info.getExt1());
					ToastUtil.postToast("复制成功");
				}
			}else if(code == 4){
				String shipState = info.getExt1();
				// This test differs from bindView's. ext1 "2" or "3" with a complete address goes
				// to onAddressAction. An empty ext1, "1", or an incomplete or missing address goes
				// to onSimpleAction.
				boolean isShipped = !TextUtils.isEmpty(shipState) && !shipState.equals("1");
				if(isShipped){
					AddressInfo addressInfo = info.getExt2();
					if(actionListener != null){
						if(addressInfo != null && addressInfo.isComplete()){
							actionListener.onAddressAction(info.getGoodsId(),position,addressInfo);
						}else{
							actionListener.onSimpleAction(info.getGoodsId(),position);
						}
					}
				}else{
					if(actionListener != null){
						actionListener.onSimpleAction(info.getGoodsId(),position);
					}
				}
			}else if(code == 5){
				//直充商品,手机号充值中输入手机号
				GoodsAwardDialogs.showPhoneInputDialog(v.getContext(), info, position);
			}
		}
	}

	public void setActionListener(OnExchangeActionListener l) {
		this.actionListener = l;
	}	

	class ExchangeViewHolder {
		NetworkImageView iconView;
		ImageView newBadge;
		TextView titleText;
		TextView timeText;
		TextView costText;
		TextView descriptionText;
		TextView topText;
		TextView bottomText;
		TextView rightText;
		View descriptionLayout;

		/**
		 * Looks up every child view once per inflated row.
		 */
		public ExchangeViewHolder(View convertView) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			iconView = (NetworkImageView) convertView.findViewById(R.id.game_iv_goods_icon);
			newBadge = (ImageView) convertView.findViewById(R.id.game_iv_record_isnew);
			titleText = (TextView) convertView.findViewById(R.id.game_tv_goods_title);
			timeText = (TextView) convertView.findViewById(R.id.game_tv_exchange_time);
			costText = (TextView) convertView.findViewById(R.id.game_tv_cost_text);
			descriptionText = (TextView) convertView.findViewById(R.id.game_tv_description);
			topText = (TextView) convertView.findViewById(R.id.game_tv_top_text);
			bottomText = (TextView) convertView.findViewById(R.id.game_tv_bottom_text);
			rightText = (TextView) convertView.findViewById(R.id.game_tv_right_text);
			descriptionLayout = convertView.findViewById(R.id.game_layout_description);
		}
	}

	/**
	 * The first argument of both methods receives the record's goods id, and position is the row
	 * that was clicked.
	 */
	public interface OnExchangeActionListener{

		void onSimpleAction(int type, int position);

		void onAddressAction(int type,int position, AddressInfo info);

	}

}
