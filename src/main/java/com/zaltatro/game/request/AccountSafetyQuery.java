/*
 * Fetches the current user's account safety details with one signed GET request and turns the JSON
 * reply into an AccountSafetyInfo. queryAccountSafety fills a query table and attaches it to an
 * AccountSafetyRequest. It then passes that request and an AccountSafetyParser to the inherited
 * sendRequest, and asks the parser to fill a fresh AccountSafetyResult. Any exception thrown while
 * sending or reading the reply is printed, and the method returns null instead of a result.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseGetRequest;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.UuidHelper;
import com.zaltatro.game.entity.AccountSafetyInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.Hashtable;

import org.json.JSONObject;

public class AccountSafetyQuery extends NetworkRequester {

	public AccountSafetyQuery() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	public AccountSafetyResult queryAccountSafety() {
		Hashtable<String, Object> query=new Hashtable<String, Object>();
        
        query.put("merchantid", 88);
        query.put("appid", UuidHelper.configLong);
        query.put("kg_token", Environment.getToken());
        // The sign is computed from the same 88 and configLong sent as merchantid and appid, plus
        // configText. Changing one of the sent values without changing this call makes the sign
        // disagree with the parameters.
        query.put("sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));

        BaseGetRequest request=new AccountSafetyRequest();			
		ResponsePackage responseHandler = new AccountSafetyParser();
		
		AccountSafetyResult result=new AccountSafetyResult();
		request.setExtraParams(query);
		try {
			// sendRequest must run before getResponseData, because the handler only has a reply to
			// parse once the request has been sent.
			sendRequest(request, responseHandler);
			responseHandler.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers tell a failed request apart from a reply that did not parse by this null; a
			// reply that did not parse still returns a result object.
			result = null;
		}

		return result;
	}

	/**
	 * Holds the parsed safety info. The parser calls setEnabled(true) only after the info has been
	 * stored.
	 */
	public static class AccountSafetyResult extends ListItemInfo {
		private AccountSafetyInfo accountSafetyInfo;

		public AccountSafetyResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public AccountSafetyInfo getAccountSafetyInfo() {
			return accountSafetyInfo;
		}

		public void setAccountSafetyInfo(AccountSafetyInfo accountSafetyInfo) {
			this.accountSafetyInfo = accountSafetyInfo;
		}
	}

	private class AccountSafetyParser extends BaseResponseHandler<AccountSafetyResult> {

		private AccountSafetyParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(AccountSafetyResult result,
				String responseString) {
			// Every key is read with getString, and the numeric ones pass through
			// Integer.parseInt. For example, safety_score "85" becomes 85, while a missing key or
			// a value like "abc" throws. That exception is caught below and leaves result without
			// safety info and without setEnabled(true).
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				if(jsonObject!=null){
					JSONObject jResult = jsonObject.getJSONObject("result");
					if(jResult!=null){
						AccountSafetyInfo safetyInfo=new AccountSafetyInfo();
						String score = jResult.getString("safety_score");
						String email = jResult.getString("security_email");
						String mobile = jResult.getString("login_mobile");
						String isQuestion = jResult.getString("question_id");
						String isIdcard = jResult.getString("is_setidcard");
						String isPaypwd = jResult.getString("is_setpaypwd");
						
						safetyInfo.setSafetyScore(Integer.parseInt(score));
						safetyInfo.setBindMail(email);
						safetyInfo.setBindPhone(mobile);
						safetyInfo.setSafetyQuestion(Integer.parseInt(isQuestion));
						safetyInfo.setIdcardSet(Integer.parseInt(isIdcard));
						safetyInfo.setPayPwdSetted(Integer.parseInt(isPaypwd));
						
						result.setAccountSafetyInfo(safetyInfo);
						result.setEnabled(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class AccountSafetyRequest extends BaseGetRequest {
		private AccountSafetyRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public int getApiType() {
			// BaseGetRequest gets API type 5 from here. The parameters themselves come from
			// setExtraParams in queryAccountSafety.
			return 5;
		}
	}
}
