/*
 * Builds and sends a top-up request for the current user and reads back the payment service's
 * reply. charge collects merchant, app, user, order and device fields into a flat parameter table
 * and sends it through the inherited sendRequest as a ChargeParams GET request. ChargeParser then
 * copies fields from the reply's "response" and "result" objects into a ChargeResponse. Any
 * exception from sending or reading the response makes charge return null; exceptions inside
 * parsing are caught there and leave only the fields already set.
 */
package com.zaltatro.game.request;

import android.content.Context;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseGetRequest;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.UuidHelper;
import com.zaltatro.game.util.GameUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 *  充值接口
 */				
public class ChargeRequest extends NetworkRequester {

	
	public ChargeRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * count is in whole currency units and is scaled by 100 below, e.g. 6 becomes 600.
	 */
	public ChargeResponse charge(Context context, int count) {
		Hashtable<String, Object> extraParams = new Hashtable<String, Object>();
		extraParams.put("MerchantId", 88);
		extraParams.put("AppId", UuidHelper.configLong);
		extraParams.put("UserId", Environment.getUserId());
		extraParams.put("Token", Environment.getToken());
		// A new OutOrderId is taken from UuidHelper.newUuid on every call.
		extraParams.put("OutOrderId", UuidHelper.newUuid());
		//充值金额（单位：分）
		extraParams.put("Money", count*100);
		extraParams.put("ChargeType", 29);
		// The signature is computed only from the merchant id and the two UuidHelper config
		// values, not from the amount or order id.
		extraParams.put("Sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
		extraParams.put("platform", 1);
		extraParams.put("imei", GameUtils.getDeviceId(context));
		extraParams.put("model", GameUtils.getEncodedDeviceModel());
		extraParams.put("nettype", GameUtils.getNetworkTypeCode(context));
		extraParams.put("mid", GameUtils.getHashedDeviceId(context));
		extraParams.put("uuid", GameUtils.getInstallUuid(context));
		
		// Parameters go in through setExtraParams on a BaseGetRequest, not as the id-tagged
		// parameter list the other requests in this package use.
		ChargeParams params = new ChargeParams();
		ResponsePackage handler = new ChargeParser();
		ChargeResponse responseItem = new ChargeResponse();
		params.setExtraParams(extraParams);
		try {
			sendRequest(params, handler);
			handler.getResponseData(responseItem);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers must handle null, which stands for a failed send or read rather than a
			// rejected charge.
			return null;
		}
		return responseItem;
	}
	
	private class ChargeParser extends BaseResponseHandler<ChargeResponse> {
		private ChargeParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(ChargeResponse response, String responseString) {
			try {
				JSONObject rootObj = new JSONObject(responseString);
				// optJSONObject returns null for a missing key, so each block is skipped on its
				// own; within a block missing fields read as 0 or "".
				JSONObject resObj = rootObj.optJSONObject("response");
				if (resObj != null) {
					// The service's numeric code is kept in the inherited index field and its two
					// messages in subtitle and description.
					response.setIndex(resObj.optInt("code"));
					response.setSubtitle(resObj.optString("message"));
					response.setDescription(resObj.optString("message_cn"));
					response.setPrompt(resObj.optString("prompt"));
				}
				JSONObject resultObj = rootObj.optJSONObject("result");
				if (resultObj != null) {
					// The result code is kept as a string, separate from the numeric code stored
					// in index.
					response.setCode(resultObj.optString("code"));
					response.setMsg(resultObj.optString("msg"));
					response.setOrderId(resultObj.optString("orderid"));
				}
				// Reached whenever the reply text is a JSON object, even if both sections are
				// missing.
				response.setEnabled(true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A non-static inner class, so instances can only be created through a ChargeRequest, as
	 * charge does.
	 */
	public class ChargeResponse extends ListItemInfo {
		private String code;
		private String msg;
		private String orderId;
		private String prompt;
		
		public ChargeResponse() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		/**
		 * @param orderId the orderId to set
		 */
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getOrderId() {
			return orderId;
		}
		/**
		 * @return the prompt
		 */
		public String getPrompt() {
			return prompt;
		}
		/**
		 * @param prompt the prompt to set
		 */
		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}
	}

	/**
	 * No getUrl override, so the address comes from BaseGetRequest.
	 */
	private class ChargeParams extends BaseGetRequest {
		private ChargeParams() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}
}
