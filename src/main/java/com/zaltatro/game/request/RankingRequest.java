/*
 * Fetches leaderboard data: either the current user's own rank, or the full board plus that user's
 * rank in one batched call. Both public methods put one parameter table per sub-request into the
 * list, record each id in requestIds and share RankingParser. The parser reads each reply entry's
 * id from its "i" field and fills userRanking for 1101 or rankingList for 1102.
 * getRankingWithUserInfo adds the 1101 sub-request only when Environment.isLogin() is true, so
 * userRanking stays null for a user who is not logged in.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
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
 * 排行榜接口
 *
 */
public class RankingRequest extends NetworkRequester {
	
	/**
	 * Ids recorded per call in send order; the parser uses only its size to bound how many reply
	 * entries it reads.
	 */
	private ArrayList<Integer> requestIds;
	
	public RankingRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestIds = new ArrayList<Integer>();
	}

	/**
	 * 获取用户排行榜信息（用户个人的排行榜名次）
	 */
	public RankingResponse getUserRanking() throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> topParam = new Hashtable<String, Object>();
		topParam.put("i", 1101);
		// The current user's id is sent under userlist, so the 1101 result describes that user.
		topParam.put("userlist", Environment.getUserId());
		params.add(topParam);
		// Recorded so the parser's loop bound covers this entry.
		requestIds.add(1101);
		RankingUrl url = new RankingUrl();
		ResponsePackage handler = new RankingParser();
		RankingResponse response = new RankingResponse();
		url.setParams(params);
		sendRequest(url, handler);
		handler.getResponseData(response);
		return response;
	}
	
	/**
	 * 获取排行榜信息
	 */
	public RankingResponse getRankingWithUserInfo() throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> topParam = new Hashtable<String, Object>();
		topParam.put("i", 1102);
		params.add(topParam);
		requestIds.add(1102);
		// For a logged-in user a second table is appended, so one round trip returns both results;
		// e.g. requestIds becomes [1102, 1101] and the parser reads up to two entries.
		if(Environment.isLogin()) {
			Hashtable<String, Object> mineParam = new Hashtable<String, Object>();
			mineParam.put("i", 1101);
			mineParam.put("userlist", Environment.getUserId());
			params.add(mineParam);
			requestIds.add(1101);
		}
		RankingUrl url = new RankingUrl();
		ResponsePackage handler = new RankingParser();
		RankingResponse response = new RankingResponse();
		url.setParams(params);
		sendRequest(url, handler);
		handler.getResponseData(response);
		return response;
	}
	
	public static class RankingResponse extends ListItemInfo {
		private UserRankingInfo userRanking;
		private ArrayList<UserRankingInfo> rankingList;
		
		public RankingResponse() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		
		public UserRankingInfo getUserRanking() {
			return userRanking;
		}
		public void setUserRanking(UserRankingInfo _userRanking) {
			userRanking = _userRanking;
		}
		public ArrayList<UserRankingInfo> getRankingList() {
			return rankingList;
		}
		public void setRankingList(ArrayList<UserRankingInfo> _rankingList) {
			rankingList = _rankingList;
		}
	}
	
	private class RankingParser extends BaseResponseHandler<RankingResponse> {
		private RankingParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(RankingResponse response, String responseString) {
			try {
				JSONArray rootArray = new JSONArray(responseString);
				int count = rootArray.length();
				// Reads at most the smaller of the reply length and the number of recorded ids.
				for (int i = 0; i < count && i < requestIds.size(); i ++) {
					JSONObject itemObj = rootArray.getJSONObject(i);
					JSONObject resObj = itemObj.getJSONObject("res");
					// Matching by the echoed id means the order in which the server returns the
					// 1101 and 1102 entries does not matter.
					int requestId = itemObj.getInt("i");
					// code 为 1 表示成功
					int code = resObj.getInt("code");
					if(code == 1) {
						if(requestId == 1101) {
							// A missing or JSON-null data field skips this entry but still lets
							// the parse finish and set enabled.
							if(!resObj.isNull("data")) {
								JSONObject dataObj = resObj.getJSONObject("data");
								if(dataObj != null) {
									// getJSONArray throws JSONException when data has no list
									// array, ending parsing before setEnabled(true) while keeping
									// fields already set by earlier entries.
									JSONArray rankingArray = dataObj.getJSONArray("list");
									if(rankingArray != null) {
										int dataCount = rankingArray.length();
										ArrayList<UserRankingInfo> temp = new ArrayList<UserRankingInfo>();
										for(int j = 0; j < dataCount; j ++) {
											JSONObject ranking = rankingArray.getJSONObject(j);
											// Items for which UserRankingInfo.fromJson returns
											// null are left out of the list.
											UserRankingInfo rankingInfo = UserRankingInfo.fromJson(ranking);
											if (rankingInfo != null) {
												temp.add(rankingInfo);
											}
										}
										// Only the first item that parsed becomes userRanking;
										// later items are ignored, and an empty list leaves
										// userRanking null.
										if(temp.size() > 0) {
											response.setUserRanking(temp.get(0));
										}
									}
								}
							}
						} else if(requestId == 1102) {
							if(!resObj.isNull("data")) {
								JSONObject dataObj = resObj.getJSONObject("data");
								if(dataObj != null) {
									JSONArray rankingArray = dataObj.getJSONArray("list");
									if(rankingArray != null) {
										int dataCount = rankingArray.length();
										ArrayList<UserRankingInfo> temp = new ArrayList<UserRankingInfo>();
										for(int j = 0; j < dataCount; j ++) {
											JSONObject ranking = rankingArray.getJSONObject(j);
											UserRankingInfo rankingInfo = UserRankingInfo.fromJson(ranking);
											if (rankingInfo != null) {
												temp.add(rankingInfo);
											}
										}
										// Unlike the 1101 branch, the full list is kept, and it is
										// set even when empty.
										response.setRankingList(temp);
									}
								}
							}
						}
					}
				}
				// Set whenever the whole reply parsed without a JSONException, even if no entry
				// had code 1.
				response.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class RankingUrl extends BaseApiV2Request {
		private RankingUrl() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}
}
