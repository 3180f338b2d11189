/*
 * Wraps payment flows and the coin-charge bonus rules. Three entry points request an order from
 * the server and use its returned result straight away. They then either open a payment screen
 * (UPPayLauncher or UPPayBridgeActivity) or report failure through a Handler message or a
 * PayCallback. checkPayResult queries the final state of an order. initPayRatio fills the shared
 * static fields chargeMap, ratioInfo and ratioScale on a background thread. Until a fetch
 * succeeds, the ratio, discount and description getters return zero, empty text or false.
 */
package com.zaltatro.game.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.pay.UPPayLauncher;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.activity.UPPayBridgeActivity;
import com.zaltatro.game.entity.ItemGroupInfo;
import com.zaltatro.game.entity.ProgressInfo;
import com.zaltatro.game.request.ChargeInfoRequest;
import com.zaltatro.game.request.ChargeRequest;
import com.zaltatro.game.request.OrderQueryRequest;
import com.zaltatro.game.request.PaymentApi;
import com.zaltatro.game.request.PhoneCardRechargeTask;
import com.zaltatro.game.util.SkinDrawables;

import java.util.ArrayList;
import java.util.HashMap;

public class PayManager {

	/**
	 * Parses a raw result made of semicolon-separated key={value} parts.
	 */
	public static class PayResult {
		String resultStatus;
		String result;
		String memo;
		
		/**
		 * 支付结果
		 */
		public PayResult(String rawResult) {
			
			// A null input or a parse error is printed, and the fields not yet set stay null.
			try {
				String[] resultParams = rawResult.split(";");
				for (String resultParam : resultParams) {
					if (resultParam.startsWith("resultStatus")) {
						resultStatus = extractField(resultParam, "resultStatus");
					}
					if (resultParam.startsWith("result")) {
						result = extractField(resultParam, "result");
					}
					if (resultParam.startsWith("memo")) {
						memo = extractField(resultParam, "memo");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}
		
		/**
		 * 获取对应字段值
		 */
		private String extractField(String raw, String rawField) {
			// For example, "memo={done}" starts after "memo={" at index 6 and ends at the last
			// "}", giving "done".
			rawField = rawField + "={";
			return raw.substring(
					raw.indexOf(rawField) + rawField.length(),
					raw.lastIndexOf("}"));
		}
		
		/**
		 * @return the resultStatus
		 */
		public String getResultStatus() {
			return resultStatus;
		}

		/**
		 * @return the result
		 */
		public String getResult() {
			return result;
		}

		/**
		 * @return the memo
		 */
		public String getMemo() {
			return memo;
		}
	}

	/**
	 * 从对应Activity中启动支付页面
	 */
	public static void startPayFromActivity(Activity parent, int payType, Handler handler) {
		// 支付请求
		ChargeRequest task = new ChargeRequest();
		// Every outcome of this charge reaches the handler under what 99999.
		ChargeRequest.ChargeResponse resp = task.charge(parent, payType);
		
		String tn = null;
		if (resp != null && resp.getEnabled()) {
			if ("0".equals(resp.getCode()) && !TextUtils.isEmpty(resp.getOrderId())) {
				tn = resp.getOrderId();
				// The returned order id is passed to UPPayLauncher as the transaction number, with
				// request code 99999.
				UPPayLauncher pay = new UPPayLauncher();
				// 启动支付界面
				pay.startPay(parent, handler, 99999, tn);
			} else {
				// A failure carries the server's error text in obj, with arg1 set to 0.
				Message message = buildMessage(99999, resp.getErrorMessage());
				handler.sendMessage(message);
			}
		} else {
			// A null or disabled response sends empty text.
			handler.sendMessage(buildMessage(99999, ""));
		}
	}

	private static Message buildMessage(int requestCode, String msg) {
		// Message.obtain reuses a pooled message instead of allocating a new one.
		Message message = Message.obtain();
		message.what = requestCode;
		message.arg1 = 0;
		message.obj = msg;
		return message;
	}

	/**
	 * 在Fragment中可使用改方法从新启动Activity进行支付
	 */
	public static void startPayFromFragment(Fragment parent, int payType, PayCallback callback) {
		PaymentApi service = new PaymentApi();
		com.zaltatro.game.request.PaymentApi.PaymentResult orderId = service.requestPayment(parent.getActivity(), payType);
		
		String tn = null;
		if (orderId != null && orderId.getEnabled()) {
			if (!TextUtils.isEmpty(orderId.getTn())) {
				tn = orderId.getTn();
				Intent intent = new Intent(parent.getActivity(), UPPayBridgeActivity.class);
				intent.putExtra("request_tn", tn);
				// The payment outcome comes back through the fragment's onActivityResult with
				// request code 0, not through callback. The callback is used only on the failure
				// paths below.
				parent.startActivityForResult(intent, 0);
			} else {
				// Every failure path in this method reports result code "-1".
				callback.onPayResultWithCode("", "-1");
			}
		} else {
			if (orderId == null || TextUtils.isEmpty(orderId.getErrorMessage())) {
				callback.onPayResultWithCode("", "-1");
			} else {
				callback.onPayResultWithCode(orderId.getErrorMessage(), "-1");
			}
		}
	}
	
	/**
	 * 可在任何内容中使用改方法进行支付
	 */
	public static void startPayWithContext(Context context, int payType, int amount, 
			String serialNo, String transInfo, PayCallback callback) {
		PhoneCardRechargeTask service = new PhoneCardRechargeTask();
		PhoneCardRechargeTask.PhoneCardRechargeResult orderId = service.requestPhoneCardRecharge(context, payType, amount, serialNo, transInfo);
		
		String result = null;
		String status = null;
		// Success requires an enabled result with a non-empty order id, which goes to onPayResult.
		// An enabled result without an id passes the server's message and numeric result code
		// instead. Anything else reports "-1".
		if (orderId != null && orderId.getEnabled()) {
			if (!TextUtils.isEmpty(orderId.getOrderId())) {
				result = orderId.getOrderId();
				callback.onPayResult(result);
			} else {
				result = orderId.getResultMessage();
				status = String.valueOf(orderId.getResultCode());
				callback.onPayResultWithCode(result, status);
			}
		} else {
			if (orderId == null || TextUtils.isEmpty(orderId.getErrorMessage())) {
				callback.onPayResultWithCode("", "-1");
				System.gc();
			} else {
				callback.onPayResultWithCode(orderId.getErrorMessage(), "-1");
			}
		}
	}
	
	
	/**
	 * 确认支付是否成功
	 */
	public static void checkPayResult(String orderId, PayCheckListener listener) {
		// The listener is checked before any request is made.
		if (listener == null) {
			throw new RuntimeException("OnPayCheckListener can't be null");
		}
		
		OrderQueryRequest service = new OrderQueryRequest();
		OrderQueryRequest.OrderResponse resp = service.queryOrder(orderId);
		if (resp != null && resp.getEnabled()) {
			// Result code "1" means success and "0" means cancel. Any other code, or a missing
			// response, is an error.
			if ("1".equals(resp.getResultCode())) {
				listener.onPaySuccess();
			} else if ("0".equals(resp.getResultCode())) {
				listener.onPayCancel();
			} else {
				listener.onPayError(resp.getErrorMessage());
			}
		} else {
			listener.onPayError("");
		}
	}
	
	/**
	 * Discount info. It is null until a fetch succeeds, and it is reset to null when its expiry
	 * timer fires.
	 */
	private static ItemGroupInfo ratioInfo = null;
	/**
	 * Multiplier applied to every bonus and discount. It stays 100 until a fetch replaces it with
	 * the server's coin ratio.
	 */
	private static int ratioScale = 100;
	/**
	 * Bonus tiers keyed by "charge_" plus the charge type.
	 */
	private static HashMap<String, ArrayList<ProgressInfo>> chargeMap;
	
	/**
	 * 获取酷币充值赠送比例
	 */
	public static void initPayRatio(final RatioCallback callback) {
		LogUtils.log("");
		// The fetch runs on its own named thread, so the callbacks also run on that worker thread,
		// not the main thread.
		new Thread(new Runnable() {
			public void run() {
				ChargeInfoRequest s = new ChargeInfoRequest();
				ChargeInfoRequest.ChargeInfoResponse r = s.fetchChargeInfo(-1);
				if (r != null && r.getEnabled()) {
					chargeMap = r.getChargeLists();
					ratioInfo = r.getDiscount();
					ratioScale = r.getCoinRatio();
					// A positive timestamp schedules an expiry on the main looper after that many
					// seconds; for example, 600 gives a delay of 600000 ms. When it fires, the
					// discount is cleared, a change broadcast is sent and the info is fetched
					// again with no callback.
					if (ratioInfo != null && ratioInfo.getTimestamp() > 0) {
						// The flag keeps repeated fetches from posting more than one pending
						// expiry timer.
						if (!ratioScheduled) {
							LogUtils.log(
									"" + ratioInfo.getTimestamp() + "");
							ratioScheduled = true;
							new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								public void run() {
									// 到期后清除折扣信息并重新获取
									LogUtils.log("");
									ratioInfo = null;
									BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_youbi_ratio_change"));
									initPayRatio(null);
									ratioScheduled = false;
								}
							}, ratioInfo.getTimestamp() * 1000L);
						}
					}
					
					// broadcast
					BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_youbi_ratio_change"));
					
					if (callback != null) {
						callback.onRatioReady();
					}
				} else {
					if (callback != null) {
						// The error text falls back to an empty string when the response is null
						// or has no message.
						if (r == null || TextUtils.isEmpty(r.getErrorMessage())) {
							callback.onRatioError("");
						} else {
							callback.onRatioError(r.getErrorMessage());
						}
					}
				}
			}
		}, "PayManager_initPayRatio").start();
	}
	private static boolean ratioScheduled = false;
	
	/**
	 * 获取酷币充值的赠送描述
	 */
	public static Spanned getRatioText(int chargeType, int amount) {
		// One of three span sets is chosen: bonus and discount both positive, bonus only, or
		// neither.
		int ratioAmount = getRatioAmount(chargeType, amount);
		
		if (ratioAmount > 0 && getDiscountAmount(chargeType, amount) > 0) {
			return SkinDrawables.concatSpans(new Spanned[] {
					});
		}
		
		if (ratioAmount > 0) {
			return SkinDrawables.concatSpans(new Spanned[] {
			});
		}
		
		return SkinDrawables.concatSpans(new Spanned[] {
				});
	}
	
	
	/**
	 * 获取充值描述
	 */
	public static String getChargeDescription() {
		StringBuffer sb = new StringBuffer();
		if (chargeMap != null) {
			// Only the "charge_28" tiers are described, whatever the charge type.
			ArrayList<ProgressInfo> list = chargeMap.get("charge_28");
			if (list != null && list.size() > 0) {
				for (ProgressInfo progressInfo : list) {
					// The four branches differ by whether count is zero and whether level equals
					// Integer.MAX_VALUE. A non-zero count is printed minus one. Each ratio is
					// shown as ratio*10*ratioScale truncated, so 0.05 with scale 100 shows 50.
					if (progressInfo.getCount() == 0 && progressInfo.getLevel() != Integer.MAX_VALUE) {
						sb.append("" +progressInfo.getLevel() + "")
						.append("" +(int)(progressInfo.getRatio() * 10 * ratioScale) + "");
					} else if (progressInfo.getCount() != 0 && progressInfo.getLevel() != Integer.MAX_VALUE) {
						sb.append("" + (progressInfo.getCount() - 1)  + "")
						.append("" + progressInfo.getLevel() + "")
						.append("" +(int)(progressInfo.getRatio() * 10 * ratioScale) + "");
					} else if (progressInfo.getCount() != 0 && progressInfo.getLevel() == Integer.MAX_VALUE) {
						sb.append("" + (progressInfo.getCount() - 1) + "")
						.append("" +(int)(progressInfo.getRatio() * 10 * ratioScale) + "");
					} else {
						sb.append("" +(int)(progressInfo.getRatio() * 10 * ratioScale) + "");
					}
				}
				String result = sb.toString();
				if (result.contains("")) {
					result = result.substring(0, result.lastIndexOf(""));
				}	
				return result;
			}
		}
		return "";
		
	}
	
	
	public static int getRatioAmount(int chargeType, int amount) {
		if (chargeMap != null) {
			ArrayList<ProgressInfo> list = null;
			// Only types 28, 29 and 34 have tiers. Any other type leaves list null, so findRatio
			// gives 0 and the method returns 0.
			switch (chargeType) {
			case 28:
				list = chargeMap.get("charge_28");
				break;
			case 29:
				list = chargeMap.get("charge_29");
				break;
			case 34:
				list = chargeMap.get("charge_34");
				break;

			default:
				break;
			}
			
			// With ratio 0.1, amount 50 and scale 100, this gives 0.1*50*100 = 500 bonus coins.
			float ratioAmount =  findRatio(list, amount) * amount * ratioScale;
			if (ratioAmount > 0) {
				return (int) ratioAmount;
			}
		}
		
		return 0;
	}
	
	/**
	 * 获取折扣数量
	 */
	public static int getDiscountAmount(int chargeType, int amount) {
		double result = 0;
		if (ratioInfo != null) {
			int count = ratioInfo.getCount();
			ArrayList<ProgressInfo> list = ratioInfo.getItems();
			// Count selects the mode. Count 1 gives a fixed bonus for the matching band, count 2
			// scales with the amount, and any other count yields 0.
			if (count == 1) {
				for(int i = 0; i < list.size(); i++) {
					// The band includes count and excludes level. The first match returns
					// ratioScale*ratio, so ratio 2 with scale 100 gives 200.
					if (amount < list.get(i).getLevel() && amount >= list.get(i).getCount()) {
						result = list.get(i).getRatio();
						return (int)(ratioScale * result);
					}
				}
			} else if (count == 2) {
				for(int i = 0; i < list.size(); i++) {
					if (amount < list.get(i).getLevel() && amount >= list.get(i).getCount()) {
						// For example, amount 100 with ratio 0.05 and scale 100 gives 100*0.05*100
						// = 500. A band that doesn't match leaves result at 0.
						result = amount * list.get(i).getRatio();
						break;
					}
				}
				
			}
		}
		return (int)(ratioScale * result);
	}
	
	
	/**
	 * 获取最新充值赠送比例
	 */
	private static float findRatio(ArrayList<ProgressInfo> list, int amount) {
		if (list != null && list.size() > 0 ) {
			for (ProgressInfo progressInfo : list) {
				// Both bounds are inclusive here, unlike in getDiscountAmount. The first matching
				// tier wins, so list order matters.
				if (amount >= progressInfo.getCount() && amount <= progressInfo.getLevel()) {
					return (float)progressInfo.getRatio();
				}
			}
		}
		return 0;
	}
	
	/**
	 * These getters return fields that differ from their names. getRatioName returns the
	 * description, getRatioDesc the name, getRatioCode the icon URL and getRatioExtra the code.
	 * Each returns "" when there is no discount.
	 */
	public static String getRatioName() {
		return ratioInfo != null ?ratioInfo.getDescription() : "";
	}
	
	public static String getRatioDesc() {
		return ratioInfo != null ? ratioInfo.getName() : "";
	}
	
	public static String getRatioCode() {
		return ratioInfo != null ? ratioInfo.getIconUrl() : "";
	}
	
	public static String getRatioExtra() {
		return ratioInfo != null ? ratioInfo.getCode() : "";
	}
	
	public static boolean hasRatioInfo() {
		return ratioInfo != null;
	}
	
	
	public static boolean hasChargeInfo() {
		return chargeMap != null && chargeMap.size() > 0;
	}
	
	
	/**
	 * 支付回调接口
	 */
	public interface PayCallback {
		/**
		 * 支付成功
		 * @param orderId
		 */
		void onPayResult(String orderId);
		
		/**
		 * In this class the first argument carries message text or is empty. The second is "-1" or
		 * the server's result code.
		 */
		void onPayResultWithCode(String orderId, String resultCode);
	}
	
	/**
	 * 关注支付结果回调接口
	 */
	public interface PayCheckListener {
		/**
		 * 支付成功
		 */
		void onPaySuccess();
		/**
		 * 支付取消
		 */
		void onPayCancel();
		
		// 支付失败
		void onPayError(String errorText);
	}
	
	/**
	 * 获取折扣回调接口
	 */
	public interface RatioCallback {
		/**
		 * 折扣信息获取成功
		 */
		void onRatioReady();
		
		// 获取失败
		void onRatioError(String errorText);
	}

}
