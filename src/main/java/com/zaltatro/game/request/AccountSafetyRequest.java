/*
 * Requests the current user's account safety data from a GET-style API and turns the JSON reply
 * into an AccountSafetyResponse. fetchAccountSafety builds the parameter table, hands it to an
 * AccountSafetyParams object and sends it with an AccountSafetyHandler. The handler's
 * parseResponse then fills the response: it stores the server's prompt when the code is a failure,
 * or builds an AccountSafetyInfo when the code is a success. Any exception while sending or
 * reading the response makes the method return null instead of a response.
 */
package com.zaltatro.game.request;

import com.zaltatro.game.base.BaseGetRequest;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.UuidHelper;
import com.zaltatro.game.entity.AccountSafetyInfo;
import com.zaltatro.game.util.EncodeUtil;
import com.zaltatro.game.util.GameUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 获取用户帐号安全度
 */
public class AccountSafetyRequest extends NetworkRequester {

	/**
	 * Only overrides the API type, returning 3; all other request behaviour comes from
	 * BaseGetRequest.
	 */
	private class AccountSafetyParams extends BaseGetRequest {
		@Override
		public int getApiType() {
			return 3;
		}
	}

	private class AccountSafetyHandler extends BaseResponseHandler<AccountSafetyResponse> {

		@Override
		protected void parseResponse(AccountSafetyResponse instance, String result) {
			try {
				JSONObject root = new JSONObject(result);
				if (null != root) {
					JSONObject jObj = root.getJSONObject("response");

					// Once the "response" object is read and no exception occurs, the instance is
					// marked enabled on both the failure-code path and the success path, so the
					// enabled flag alone does not mean the code was a success.
					if (null != jObj) {
						// 获取接口响应码
						String strCode = jObj.getString("code");

						// The code is compared case-insensitively, so "0", "success" or "SUCCESS"
						// all take the success branch. Any other code, such as "-1", only stores
						// the prompt and leaves safetyInfo null.
						if (!strCode.equalsIgnoreCase("0")
								&& !strCode.equalsIgnoreCase("Success")) {
							instance.setPrompt(jObj.getString("prompt"));
						} else {
							// "result" 与 "response" 同级
							jObj = root.getJSONObject("result");

							if (null != jObj) {
								AccountSafetyInfo info = new AccountSafetyInfo();
								
								String safetyScore = jObj.getString("safety_score");
								String bindMail = jObj.getString("security_email");
								String bindPhone = jObj.getString("login_mobile");
								String safetyQuestion = jObj.getString("question_id");
								String isIdcardSet = jObj.getString("is_setidcard");
								String isPayPwdSet = jObj.getString("is_setpaypwd");
								
								// Integer.parseInt throws on a non-numeric string such as "" or
								// "high". The outer catch swallows that exception, so
								// setSafetyInfo and setEnabled are both skipped.
								info.setSafetyScore(Integer.parseInt(safetyScore));
								info.setBindMail(bindMail);
								info.setBindPhone(bindPhone);
								info.setSafetyQuestion(Integer.parseInt(safetyQuestion));
								info.setIdcardSet(Integer.parseInt(isIdcardSet));
								info.setPayPwdSetted(Integer.parseInt(isPayPwdSet));
								
								instance.setSafetyInfo(info);
							}
						}

						// 设置请求结果状态
						instance.setEnabled(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class AccountSafetyResponse extends ListItemInfo {
		private AccountSafetyInfo safetyInfo;
		private String prompt;

		public AccountSafetyInfo getSafetyInfo() {
			return safetyInfo;
		}

		public void setSafetyInfo(AccountSafetyInfo safetyInfo) {
			this.safetyInfo = safetyInfo;
		}

		public String getPrompt() {
			return prompt;
		}

		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}
	}

	public AccountSafetyResponse fetchAccountSafety(String password, String payPassword) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("merchantid", 88);
		params.put("appid", UuidHelper.configLong);
		params.put("password", EncodeUtil.encode(GameUtils.encryptString(password), "gbk"));
		params.put("paypassword", EncodeUtil.encode(GameUtils.encryptString(payPassword), "UTF-8"));
		// The signature is built from the same merchant id and app id that are sent above, plus
		// UuidHelper.configText, so those values must change together.
		params.put("sign",
				GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));

		AccountSafetyParams safetyParams = new AccountSafetyParams();
		AccountSafetyHandler handler = new AccountSafetyHandler();
		AccountSafetyResponse response = new AccountSafetyResponse();

		safetyParams.setExtraParams(params);

		// 发送请求
		try {
			sendRequest(safetyParams, handler);
			// getResponseData is called only after sendRequest returns. An exception from either
			// call replaces the response with null, so callers must null-check the result.
			handler.getResponseData(response);
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}

		return response;
	}
}
