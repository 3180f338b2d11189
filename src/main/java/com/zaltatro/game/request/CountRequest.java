/*
 * Sends a single batched query with code 35 to the game API and returns, as a CountResult, the
 * integer the server puts in that sub-response's data field. fetchCount records the code in
 * requestCodes, which the parser uses to cap how many reply entries it reads.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询数量请求
 */
public class CountRequest extends NetworkRequester {

	/**
	 * Appended to by each fetchCount call; only its size is read, as the parser's loop bound.
	 */
	public ArrayList<Integer> requestCodes;

	public static class CountResult extends ListItemInfo {

		/**
		 * Stays at 0 unless the reply holds entry 35 with res.code 1.
		 */
		private int count;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

	}

	public CountRequest() {
		requestCodes = new ArrayList<Integer>();
	}

	public CountResult fetchCount() throws Exception {
		ArrayList<Hashtable<String, Object>> tables = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> query35 = new Hashtable<String, Object>();
		query35.put("i", 35);
		tables.add(query35);
		requestCodes.add(35);

		CountUrl url = new CountUrl();
		ResponsePackage mHandler = new CountParser();
		CountResult result = new CountResult();

		url.setParams(tables);

		sendRequest(url, mHandler);
		mHandler.getResponseData(result);

		return result;
	}

	private class CountUrl extends BaseApiV2Request {

		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}

	}

	private class CountParser extends BaseResponseHandler<CountResult> {

		@Override
		protected void parseResponse(CountResult result, String response) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				int length = jsonArray.length();
				for (int i = 0; (i < length) && (i < requestCodes.size()); i++) {
					JSONObject tmpObj = jsonArray.getJSONObject(i);
					JSONObject resObj = tmpObj.getJSONObject("res");
					int resCode = tmpObj.getInt("i");
					int isOk = resObj.getInt("code");
					if (isOk == 1) {
						if (resCode == 35) {
							// getInt throws JSONException when data is absent or not numeric,
							// which lands in the catch and skips setEnabled(true).
							result.setCount(resObj.getInt("data"));
						}
					}
				}
				// Set even when no entry matched, so an enabled result with count 0 can also mean
				// the sub-request failed.
				result.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
