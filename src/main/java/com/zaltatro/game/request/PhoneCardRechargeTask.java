/*
 * Submits a phone-card recharge order as a GET request built from one flat parameter table. The
 * table holds the merchant and app values, the user's id and token, the amount, device details and
 * the card's type, number and password. The reply's "response" and "result" objects are copied
 * into a PhoneCardRechargeResult. Any failure while sending or reading the reply makes the method
 * return null instead of a result.
 */
package com.zaltatro.game.request;

import android.content.Context;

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

public class PhoneCardRechargeTask extends NetworkRequester {

    public PhoneCardRechargeResult requestPhoneCardRecharge(Context context,int money,int cardType,String cardId,String cardPwd) {
    	// Hashtable rejects null values. If any value put below, such as the token, cardId or
    	// cardPwd, is null, put throws NullPointerException before a request is made, and that
    	// exception is outside the try.
    	Hashtable<String,Object> reqParams = new Hashtable<String, Object>();
    	reqParams.put("MerchantId", 88);
    	reqParams.put("AppId", UuidHelper.configLong);
    	reqParams.put("UserId", Environment.getUserId());
    	reqParams.put("Token", Environment.getToken());
    	// A new id comes from UuidHelper.newUuid on every call, so repeated calls are sent as
    	// separate orders.
    	reqParams.put("OutOrderId", UuidHelper.newUuid());
        // The amount is multiplied by 100, so money 5 is sent as 500.
        reqParams.put("Money", money*100);//单位是分
        reqParams.put("ChargeType", 28);//下单类型
        // The sign is computed from the same 88 and configLong put above plus configText. Changing
        // one of those values without the others changes what the sign covers.
        reqParams.put("Sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
        reqParams.put("platform", 1);
        reqParams.put("imei", GameUtils.getDeviceIdOrMac(context));
        reqParams.put("model", GameUtils.getEncodedDeviceModel());
        reqParams.put("nettype", GameUtils.getNetworkTypeCode(context));
        reqParams.put("mid",GameUtils.getHashedDeviceId(context));
        reqParams.put("uuid",GameUtils.getInstallUuid(context));
        reqParams.put("PhoneCardType", cardType);//类型
    	reqParams.put("PhoneCardId", cardId);//编号
    	reqParams.put("PhoneCardPwd", cardPwd);//密码
    	
        RechargeRequest req = new RechargeRequest();	
        RechargeResponseParser parser = new RechargeResponseParser();
        PhoneCardRechargeResult result = new PhoneCardRechargeResult();
        
        // Parameters go in through setExtraParams, not the batch setParams used by the API v2
        // tasks.
        req.setExtraParams(reqParams);
        
        // When sending or getResponseData throws, the method returns null, so callers must check
        // for null before reading the result.
        try {
			sendRequest(req, parser);
			parser.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
        return result;
    }
    
    private class RechargeRequest extends BaseGetRequest {
    }
    
    private class RechargeResponseParser extends BaseResponseHandler<PhoneCardRechargeResult> {

        @Override
        protected void parseResponse(PhoneCardRechargeResult result, String respStr) {
        	try {
        		// The raw reply is logged under "test".
        		LogUtils.debug("test", "respStr="+respStr);
        		JSONObject json = new JSONObject(respStr);
        		JSONObject jsonRes = json.getJSONObject("response");
        		// The response code goes into index, message into subtitle and message_cn into
        		// description.
        		result.setIndex(jsonRes.getInt("code"));
        		result.setSubtitle(jsonRes.getString("message"));
        		result.setDescription(jsonRes.getString("message_cn"));
        		result.setPrompt(jsonRes.getString("prompt"));
        		
        		JSONObject jsonResult = json.getJSONObject("result");
        		result.setResultCode(jsonResult.getString("code"));
        		result.setResultMessage(jsonResult.getString("msg"));
        		result.setOrderId(jsonResult.getString("orderid"));
        		
        		// A missing key throws before this line, and the empty catch swallows it. Enabled
        		// then stays unset, while fields set earlier keep their values.
        		result.setEnabled(true);
        	}
        	catch (Exception e){}
        }
    }
    
    /**
     * Not static, so each instance is tied to a task instance. The method creates it from inside
     * the task.
     */
    public class PhoneCardRechargeResult extends ListItemInfo {
    	private String resultCode;
		private String resultMessage;
		private String orderId;
		private String prompt;

		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}
		public String getResultCode() {
			return resultCode;
		}
		public String getResultMessage() {
			return resultMessage;
		}
		public void setResultMessage(String resultMessage) {
			this.resultMessage = resultMessage;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getPrompt() {
			return prompt;
		}
		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}
		
    }
}
