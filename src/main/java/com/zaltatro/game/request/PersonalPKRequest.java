/*
 * Loads PK ranking data for the current user against an optional target user, plus a general
 * ranking list, in one batched request. fetchPKData first stores both user ids in fields, then
 * builds sub-requests 1101 and 1102 and sends them with PersonalPKHandler. The handler reads those
 * fields to pick the user's own entry and the target's entry out of the 1101 list, and it collects
 * the 1102 list. Because the handler depends on the stored ids, they must be set before sending. A
 * sending failure is only logged, and the response object is still returned.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.UserRankingInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人PK榜数据
 */
public class PersonalPKRequest extends NetworkRequester {
	private final String logTag = "PersonalPKTask";
	private ArrayList<Integer> requestCodes;
	/**
	 * Set by fetchPKData and read by the handler to match ranking entries through getKugouId.
	 */
	private int myUserId;
	private int otherUserId;

	public PersonalPKRequest() {
		super();
		requestCodes = new ArrayList<Integer>();
	}

	public PersonalPKResponse fetchPKData(int targetUserId) {
		ArrayList<Hashtable<String, Object>> requests = new ArrayList<Hashtable<String, Object>>();

		myUserId = Environment.getUserId();
		otherUserId = targetUserId;

		// 个人PK
		Hashtable<String, Object> request_1101 = new Hashtable<String, Object>();
		request_1101.put("i", 1101);
		// A target id of 0 means no target. With user 10 and target 20 the list is "10,20"; with
		// target 0 it is just "10".
		request_1101.put("userlist", myUserId + (otherUserId == 0 ? "" : "," + otherUserId));
		requests.add(request_1101);
		requestCodes.add(1101);
		requestCodes.add(1101);

		// 排行榜
		Hashtable<String, Object> request_1102 = new Hashtable<String, Object>();
		request_1102.put("i", 1102);
		requests.add(request_1102);
		requestCodes.add(1102);

		PersonalPKParams pkParams = new PersonalPKParams();
		PersonalPKHandler handler = new PersonalPKHandler();
		PersonalPKResponse response = new PersonalPKResponse();

		pkParams.setParams(requests);
		LogUtils.debug(logTag, pkParams.getGetRequestParams());

		// 发送请求
		try {
			sendRequest(pkParams, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even if sendRequest threw, so the method returns the new response object rather
		// than null, with whatever fields the handler managed to fill.
		handler.getResponseData(response);

		return response;
	}

	private class PersonalPKParams extends BaseApiV2Request {

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}

	private class PersonalPKHandler extends BaseResponseHandler<PersonalPKResponse> {

		@Override
		protected void parseResponse(PersonalPKResponse instance, String result) {
			try {
				JSONArray results = new JSONArray(result);
				int len = results.length();

				// Reply entries are read in order, only up to the count of recorded request ids.
				for (int i = 0; i < len && i < requestCodes.size(); i++) {
					JSONObject jsonObj = results.getJSONObject(i);
					JSONObject jsonResult = jsonObj.getJSONObject("res");
					int requestId = jsonObj.getInt("i");

					if (jsonResult.getInt("code") == 1) {
						if (requestId == 1101) {
							if (!jsonResult.isNull("data")) {
								JSONArray object = jsonResult.getJSONObject("data")
										.getJSONArray("list");

								if (object != null) {
									int arrsize = object.length();

									for (int j = 0; j < arrsize; j++) {
										UserRankingInfo info = UserRankingInfo
												.fromJson(object.optJSONObject(j));
										if (info != null) {
											// The two checks are independent. If the target id
											// equals the user's own id, the same entry fills both
											// fields, and a later matching entry overwrites an
											// earlier one.
											if (info.getKugouId() == myUserId) {
												instance.setMyRanking(info);
											}

											if (info.getKugouId() == otherUserId) {
												instance.setTargetRanking(info);
											}
										}
									}
								}
							}
						} else if (requestId == 1102) {
							if (!jsonResult.isNull("data")) {
								JSONObject data = jsonResult.getJSONObject("data");
								JSONArray object = data.getJSONArray("list");

								if (object != null) {
									int arrsize = object.length();
									UserRankingInfo info = null;
									ArrayList<UserRankingInfo> list = new ArrayList<UserRankingInfo>();

									for (int j = 0; j < arrsize; j++) {
										// Entries for which fromJson returns null are skipped, so
										// the list may be shorter than the reply array.
										info = UserRankingInfo.fromJson(object
												.getJSONObject(j));
										if (info != null) {
											list.add(info);
										}
									}

									instance.setRankingList(list);
								}
							}
						}
					}
				}

				// Enabled once the reply array is walked without a JSONException, even if neither
				// id was found.
				instance.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class PersonalPKResponse extends ListItemInfo {
		private UserRankingInfo myRanking;
		private UserRankingInfo targetRanking;
		private ArrayList<UserRankingInfo> rankingList;

		public UserRankingInfo getMyRanking() {
			return myRanking;
		}

		public void setMyRanking(UserRankingInfo myRanking) {
			this.myRanking = myRanking;
		}

		public UserRankingInfo getTargetRanking() {
			return targetRanking;
		}

		public void setTargetRanking(UserRankingInfo targetRanking) {
			this.targetRanking = targetRanking;
		}

		public ArrayList<UserRankingInfo> getRankingList() {
			return rankingList;
		}

		public void setRankingList(ArrayList<UserRankingInfo> rankingList) {
			this.rankingList = rankingList;
		}
	}
}
