/*
 * Requests a payment order from the payment server and returns its order reference and messages.
 * requestPayment fills one flat parameter table with account, order, amount and device fields. It
 * attaches the table as extra parameters to a BaseGetRequest subclass that overrides nothing.
 * Unlike the array-based game APIs, the reply is a single JSON object with "response" and "result"
 * parts, and enabled is raised only after both are read.
 */
package com.zaltatro.game.request;

import android.content.Context;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseGetRequest;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.UuidHelper;
import com.zaltatro.game.util.GameUtils;

import java.util.Hashtable;

import org.json.JSONObject;

public class PaymentApi extends NetworkRequester
{
	/**
	 * Not static, so it can only be created through a PaymentApi instance.
	 */
	public class PaymentResult extends ListItemInfo {
		private String tn;
		private String prompt;
		public PaymentResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		public String getTn() {
			return tn;
		}
		public void setTn(String tn) {
			this.tn = tn;
		}
		public String getPrompt() {
			return prompt;
		}
		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}
		
		
	}
	
	private class PaymentResponseHandler extends BaseResponseHandler<PaymentResult> 
	{
		private PaymentResponseHandler()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(PaymentResult result, String response) {
			LogUtils.log("test", "respStr=" + response);
			try
			{
				JSONObject jsonResponse = new JSONObject(response);				
				
				// Fields are copied in order with throwing getters, so if "prompt" or the "result"
				// object is missing, the earlier fields stay set but enabled is never raised.
				JSONObject resultObject = jsonResponse.getJSONObject("response");
				result.setIndex(resultObject.getInt("code"));
				result.setSubtitle(resultObject.getString("message"));
				result.setDescription(resultObject.getString("message_cn"));
				result.setPrompt(resultObject.getString("prompt"));
								
				JSONObject dataObject = jsonResponse.getJSONObject("result");
				result.setTn(dataObject.getString("tn"));
				
				result.setEnabled(true);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private class PaymentHttpRequest extends BaseGetRequest {
		private PaymentHttpRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}
	
	public PaymentApi()
	{
		super();
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	public PaymentResult requestPayment(Context context, int money)
	{
		Hashtable<String, Object> paramsTable = new Hashtable<String, Object>();
		paramsTable.put("MerchantId", 88);
		paramsTable.put("AppId", UuidHelper.configLong);
		paramsTable.put("UserId", Environment.getUserId());
		paramsTable.put("Token", Environment.getToken());
		paramsTable.put("OutOrderId", UuidHelper.newUuid());
		// The amount is sent multiplied by 100, so money 5 is sent as 500; values above 21474836
		// overflow int and wrap.
		paramsTable.put("Money", money * 100);
		paramsTable.put("ChargeType", 34);		
		paramsTable.put("Sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
		
		paramsTable.put("platform", 1);
		paramsTable.put("imei", GameUtils.getDeviceIdOrMac(context));
		paramsTable.put("model", GameUtils.getEncodedDeviceModel());
		paramsTable.put("nettype", GameUtils.getNetworkTypeCode(context));
		paramsTable.put("mid", GameUtils.getHashedDeviceId(context));
		paramsTable.put("uuid", GameUtils.getInstallUuid(context));
		
		PaymentHttpRequest httpRequest = new PaymentHttpRequest();
		PaymentResponseHandler handler = new PaymentResponseHandler();
		PaymentResult result = new PaymentResult();
		httpRequest.setExtraParams(paramsTable);
		try
		{
			sendRequest(httpRequest, handler);
			handler.getResponseData(result);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// Any exception from sending or from handing the result to the handler discards the
			// partly filled result, so callers must test for null before reading it.
			result = null;
		}
		
		return result;
	}
}
