/*
 * Loads the charge configuration for one charge type: tiered bonus lists, an optional discount
 * block and a coin ratio. fetchChargeInfo builds signed GET parameters with the user id and token
 * from Environment, sends them with ChargeInfoHandler, and returns null if sending or reading
 * fails. The handler first copies the reply code and messages into the response. Only when the
 * code is 0 does it parse three fixed charge arrays through parseChargeList and the discount
 * through parseDiscount, which reuses parseChargeList for its rule items. The response is enabled
 * only when all of that parsing succeeds.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseGetRequest;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.UuidHelper;
import com.zaltatro.game.entity.ItemGroupInfo;
import com.zaltatro.game.entity.ProgressInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取充值配置信息
 */
public class ChargeInfoRequest extends NetworkRequester {

	private class ChargeInfoParams extends BaseGetRequest {
		@Override
		public int getApiType() {
			return 2;
		}
	}

	private class ChargeInfoHandler extends BaseResponseHandler<ChargeInfoResponse> {

		@Override
		protected void parseResponse(ChargeInfoResponse instance, String result) {
			try {
				LogUtils.debug("test", "respStr="+result);
				JSONObject jsonObj = new JSONObject(result);
				JSONObject jsonObj2 = jsonObj.getJSONObject("response");

				// The reply code goes into the inherited index field, and message, message_cn and
				// prompt go into subtitle, description and prompt. This happens before any check,
				// so a failed reply still carries its code and texts.
				instance.setIndex(jsonObj2.getInt("code"));
				instance.setSubtitle(jsonObj2.getString("message"));
				instance.setDescription(jsonObj2.getString("message_cn"));
				instance.setPrompt(jsonObj2.getString("prompt"));

				if (instance.getIndex() == 0) {
					HashMap<String, ArrayList<ProgressInfo>> lists = new HashMap<String, ArrayList<ProgressInfo>>();
					
					JSONObject jsonObj3 = jsonObj.getJSONObject("result");
					// All three arrays are read with getJSONArray, so a missing key throws, skips
					// setEnabled and leaves chargeLists null. An empty array is stored as a null
					// entry, because parseChargeList returns null for it.
					JSONArray jsonArray = jsonObj3.getJSONArray("charge_28");
					lists.put("charge_28", parseChargeList(jsonArray));
					
					jsonArray = jsonObj3.getJSONArray("charge_29");
					lists.put("charge_29", parseChargeList(jsonArray));
					
					jsonArray = jsonObj3.getJSONArray("charge_34");
					lists.put("charge_34", parseChargeList(jsonArray));
					
					// The discount block is optional: optJSONObject returns null when it is
					// absent, and parseDiscount then returns null.
					JSONObject jsonObj4 = jsonObj3.optJSONObject("charge_discount");
					instance.setDiscount(parseDiscount(jsonObj4));
					
					// Falls back to 100, the field's initial value, when the reply has no
					// coinratio.
					int i = jsonObj3.optInt("coinratio", 100);
					instance.setCoinRatio(i);
					
					instance.setChargeLists(lists);
					instance.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class ChargeInfoResponse extends ListItemInfo {
		private HashMap<String, ArrayList<ProgressInfo>> chargeLists;
		private ItemGroupInfo discount;
		private String prompt;
		/**
		 * Stays at 100 unless the handler reaches the coinratio step.
		 */
		private int coinRatio = 100;

		public ChargeInfoResponse() {
			super();
		}

		public ItemGroupInfo getDiscount() {
			return discount;
		}

		public void setDiscount(ItemGroupInfo discount) {
			this.discount = discount;
		}

		public String getPrompt() {
			return prompt;
		}

		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}

		public HashMap<String, ArrayList<ProgressInfo>> getChargeLists() {
			return chargeLists;
		}

		public void setChargeLists(HashMap<String, ArrayList<ProgressInfo>> chargeLists) {
			this.chargeLists = chargeLists;
		}

		public int getCoinRatio() {
			return coinRatio;
		}

		public void setCoinRatio(int coinRatio) {
			this.coinRatio = coinRatio;
		}
	}

	public ChargeInfoResponse fetchChargeInfo(int chargeType) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", 88);
		params.put("AppId", UuidHelper.configLong);
		params.put("UserId", Environment.getUserId());
		params.put("Token", Environment.getToken());
		params.put("ChargeType", chargeType);
		params.put("Sign",
				GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));

		ChargeInfoParams chargeParams = new ChargeInfoParams();
		ChargeInfoHandler handler = new ChargeInfoHandler();
		ChargeInfoResponse response = new ChargeInfoResponse();

		chargeParams.setExtraParams(params);

		// 发送请求
		try {
			sendRequest(chargeParams, handler);
			handler.getResponseData(response);
		} catch (Exception e) {
			// Any exception from sending or reading replaces the response with null, so callers
			// must check for null before reading the index or the lists.
			response = null;
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Returns null rather than an empty list for a null or empty array. It also returns null if
	 * any element fails to parse, because the partial list is dropped in the catch.
	 */
	private ArrayList<ProgressInfo> parseChargeList(JSONArray items) {
		try {
			if (null != items && items.length() > 0) {
				ArrayList<ProgressInfo> itemList = new ArrayList<ProgressInfo>();
				int len = items.length();

				for (int i = 0; i < len; i++) {
					JSONObject object = items.getJSONObject(i);
					ProgressInfo info = new ProgressInfo();

					// Each tier maps min to count, max to level and percent to ratio. For example,
					// {"min":100,"max":-1,"percent":0.05} gives count 100, level Integer.MAX_VALUE
					// and ratio 0.05.
					info.setCount(object.getInt("min"));
					// max 为 -1 表示无上限
					info.setLevel(object.getInt("max") == -1 ? Integer.MAX_VALUE : object.getInt("max"));
					info.setRatio(object.getDouble("percent"));

					itemList.add(info);
				}

				return itemList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null for a null input. Otherwise every field is read with opt methods, so missing
	 * keys give empty strings, 0 or null items instead of exceptions.
	 */
	private ItemGroupInfo parseDiscount(JSONObject jsonObj) {
		ItemGroupInfo group = new ItemGroupInfo();

		if (null != jsonObj) {
			group.setName(jsonObj.optString("discount_title"));
			group.setIconUrl(jsonObj.optString("tag"));
			group.setDescription(jsonObj.optString("discount_sub_title"));
			group.setCode(jsonObj.optString("discount_detail"));
			JSONObject discountObj = jsonObj.optJSONObject("discount_rule");
			if (null != discountObj) {
				group.setCount(discountObj.optInt("type"));
				// Rule items use the same min/max/percent tier format as the charge lists, so the
				// same parser applies.
				group.setItems(parseChargeList(discountObj.optJSONArray("arraylist")));
			}
			// lefttime becomes 0 when it is absent.
			group.setTimestamp(jsonObj.optLong("lefttime"));
		} else {
			group = null;
		}

		return group;
	}
}
