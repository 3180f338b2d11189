/*
 * Fetches recharge records through a GET-style request and maps each one onto a DetailInfo.
 * fetchRechargeList builds signed extra parameters and sends them through RechargeListParams.
 * RechargeListParser reads a status object and, on success, the record array into
 * RechargeListResult. Unlike the batched requests, no requestCodes list is kept, and the reply is
 * a single object rather than an array.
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
import com.zaltatro.game.entity.DetailInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeListRequest extends NetworkRequester{

	public RechargeListRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	private class RechargeListParams extends BaseGetRequest{

		private RechargeListParams() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public int getApiType() {
			return 8;
		}
	}

	private class RechargeListParser extends BaseResponseHandler<RechargeListResult> {

		private RechargeListParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(RechargeListResult ret,
				String responseData) {
				// Every exception is caught here, not just JSONException, so a missing key
				// anywhere skips setEnabled(true) and keeps whatever was already set on ret.
				try {
					JSONObject ret_jobj = new JSONObject(responseData);
					if(ret_jobj == null)
						return;
					JSONObject jobj = ret_jobj.getJSONObject("response");
					if(jobj == null)
						return;
					
					String code = jobj.getString("code");
					// Success is a code of "0" or "Success" in any letter case; any other code
					// stores the server's "prompt" and leaves entries null, yet ret is still
					// enabled.
					if(!(code.equalsIgnoreCase("0") || code.equalsIgnoreCase("Success"))) {
						String desc = jobj.getString("prompt");
						ret.setPrompt(desc);
					} else {
						// The records sit at the top level under "result", beside "response"
						// rather than inside it.
						JSONArray jarrays = ret_jobj.getJSONArray("result");
						if(jarrays != null) {
							ArrayList<DetailInfo> entries = new ArrayList<DetailInfo>();
							for(int i = 0; i<jarrays.length(); ++i) {
								jobj = jarrays.getJSONObject(i);
								DetailInfo detailInfo = new DetailInfo();
								// All six fields are required strings and are stored under other
								// names: recharge_money as title, recharge_title as subtitle,
								// give_money as content, give_title as author, recharge_time as
								// date and recharge_type as source.
								String recharge_money = jobj.getString("recharge_money");
								String recharge_title = jobj.getString("recharge_title");
								String give_money = jobj.getString("give_money");
								String give_title = jobj.getString("give_title");
								String recharge_time = jobj.getString("recharge_time");
								String recharge_type = jobj.getString("recharge_type");
								detailInfo.setTitle(recharge_money);
								detailInfo.setSubtitle(recharge_title);
								detailInfo.setContent(give_money);
								detailInfo.setAuthor(give_title);
								detailInfo.setDate(recharge_time);
								detailInfo.setSource(recharge_type);
								
								entries.add(detailInfo);
							}
							ret.setEntries(entries);
						}
					}
					ret.setEnabled(true);
				} catch(Exception e) {
					e.printStackTrace();
				}
		}
	}

	public RechargeListResult fetchRechargeList() {
		Hashtable<String, Object> extraParams = new Hashtable<String, Object>();
		extraParams.put("merchantid", 88);
		extraParams.put("appid", UuidHelper.configLong);
		extraParams.put("kg_token", Environment.getToken());
		extraParams.put("type", 1);
		// The sign is built from the same merchant id 88 and the two UuidHelper values; the token
		// and type are not part of it.
		String sign = GameUtils.signParams(88,
				UuidHelper.configLong, UuidHelper.configText);
		extraParams.put("sign", sign);
		RechargeListParams params = new RechargeListParams();
		ResponsePackage holder = new RechargeListParser();
		RechargeListResult ret = new RechargeListResult();
		params.setExtraParams(extraParams);
		// Failures here are caught: a thrown exception prints its trace and the method returns
		// null, so callers must handle a null result.
		try {
			sendRequest(params, holder); 
			holder.getResponseData(ret);
		} catch(Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}
	

	public static class RechargeListResult extends ListItemInfo {
		private String prompt;
		/**
		 * Null unless the success branch ran; an empty "result" array gives an empty list.
		 */
		private ArrayList<DetailInfo> entries;

		public RechargeListResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public ArrayList<DetailInfo> getEntries() {
			return entries;
		}
		public void setEntries(ArrayList<DetailInfo> entries) {
			this.entries = entries;
		}
		
		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}
	}
}
