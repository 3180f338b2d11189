/*
 * Loads everything a lottery screen needs with one batched API v2 request carrying two interfaces.
 * Interface 41 returns a list of BoxRollAdInfo entries. Interface 40 returns award classes, rules,
 * the two costs and optional display settings. queryLottery records both codes in requestCodes,
 * sends a LotteryRequest to the base URL through the inherited sendRequest, and lets LotteryParser
 * fill one LotteryResult. The parser dispatches on each reply item's own i field, so the order of
 * the two replies does not matter.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.BoxRollAdInfo;
import com.zaltatro.game.entity.LotteryGoodsClassInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryQuery extends NetworkRequester {

	/**
	 * Interface codes sent so far. Each queryLottery call appends two, and the parser reads no
	 * more reply items than this holds.
	 */
	private ArrayList<Integer> requestCodes;

	public LotteryQuery() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestCodes = new ArrayList<Integer>();
	}

	public LotteryResult queryLottery() throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> query = new Hashtable<String, Object>();

        query = new Hashtable<String, Object>();
        // Code 41 is sent before 40, and requestCodes receives the codes in the same order.
        query.put("i", 41);
        params.add(query);
        requestCodes.add(41);

		query = new Hashtable<String, Object>();
		query.put("i", 40);
		params.add(query);
		requestCodes.add(40);

		BaseApiV2Request request = new LotteryRequest();
		ResponsePackage responseHandler = new LotteryParser();

		LotteryResult result = new LotteryResult();
		request.setParams(params);
		sendRequest(request, responseHandler);
		responseHandler.getResponseData(result);
		return result;
	}

	/**
	 * Holds the results of both interfaces. rollAds comes from 41; every other field comes from
	 * 40.
	 */
	public static class LotteryResult extends ListItemInfo {
		private ArrayList<BoxRollAdInfo> rollAds;

		private String rules;
		private ArrayList<LotteryGoodsClassInfo> goodsClasses;
		private int cost1;
		private int cost10;

		private String bannerImage;
		private String explain;
		private String background;
		private String btnColor;
		private String labelColor;
		private String title2;
		private String explainBackground;

		public LotteryResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public String getExplainBackground() {
			return explainBackground;
		}

		public void setExplainBackground(String explainBackground) {
			this.explainBackground = explainBackground;
		}

		public String getTitle2() {
			return title2;
		}

		public void setTitle2(String title2) {
			this.title2 = title2;
		}

		public String getLabelColor() {
			return labelColor;
		}

		public void setLabelColor(String labelColor) {
			this.labelColor = labelColor;
		}

		public String getExplain() {
			return explain;
		}

		public void setExplain(String explain) {
			this.explain = explain;
		}

		public String getBackground() {
			return background;
		}

		public void setBackground(String background) {
			this.background = background;
		}

		public String getBtnColor() {
			return btnColor;
		}

		public void setBtnColor(String btnColor) {
			this.btnColor = btnColor;
		}

		public String getBannerImage() {
			return bannerImage;
		}

		public void setBannerImage(String bannerImage) {
			this.bannerImage = bannerImage;
		}

		public String getRules() {
			return rules;
		}

		public void setRules(String rules) {
			this.rules = rules;
		}

		public int getCost1() {
			return cost1;
		}

		public void setCost1(int cost1) {
			this.cost1 = cost1;
		}

		public int getCost10() {
			return cost10;
		}

		public void setCost10(int cost10) {
			this.cost10 = cost10;
		}

		public ArrayList<LotteryGoodsClassInfo> getGoodsClasses() {
			return goodsClasses;
		}

		public void setGoodsClasses(
				ArrayList<LotteryGoodsClassInfo> goodsClasses) {
			this.goodsClasses = goodsClasses;
		}

		public ArrayList<BoxRollAdInfo> getRollAds() {
			return rollAds;
		}

		public void setRollAds(ArrayList<BoxRollAdInfo> rollAds) {
			this.rollAds = rollAds;
		}
	}

	private class LotteryParser extends BaseResponseHandler<LotteryResult> {

		private LotteryParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(LotteryResult result,
				String responseString) {
			try {
				JSONArray response = new JSONArray(responseString);

				int size = response.length();

				// Bounded by the reply length and requestCodes, which holds at least two codes
				// after a single call.
				for (int i = 0; i < size && i < requestCodes.size(); i++) {
					JSONObject item = response.getJSONObject(i);
					JSONObject resJson = item.getJSONObject("res");
					int requestCode = item.getInt("i");

					if (resJson.getInt("code") == 1) {
						// For a successful 41 item, rollAds is set even when data is null, so the
						// caller gets an empty list rather than null.
						if (requestCode == 41) {
							ArrayList<BoxRollAdInfo> rollAds = new ArrayList<BoxRollAdInfo>();
							if (!resJson.isNull("data")) {
								JSONArray dataDrray = resJson
										.getJSONArray("data");
								if (dataDrray != null) {
										int n = dataDrray.length(); // 遍历数据
										for (int k = 0; k < n; k++) {
											rollAds.add(BoxRollAdInfo
													.fromJson(dataDrray
															.getJSONObject(k)));
										}
								}
							}
							result.setRollAds(rollAds);
						} else if (requestCode == 40) {
							ArrayList<LotteryGoodsClassInfo> awardClasses = new ArrayList<LotteryGoodsClassInfo>();
							if (!resJson.isNull("data")) {
								JSONObject dataObj = resJson
										.getJSONObject("data");
								if (dataObj != null) {
									// awardlist, cost1 and cost10 use strict getters. If any of
									// them is missing, the JSONException ends the parse before
									// setGoodsClasses and setEnabled run.
									JSONArray awardDrray = dataObj.getJSONArray("awardlist");
									if (awardDrray != null) {
										int n = awardDrray.length(); // 遍历数据
										LotteryGoodsClassInfo classInfo;
										for (int k = 0; k < n; k++) {
											classInfo = LotteryGoodsClassInfo.fromJson(awardDrray.getJSONObject(k));
											// fromJson may return null for an element, and such
											// elements are dropped from the list.
											if(classInfo!=null)
												awardClasses.add(classInfo);
										}
									}

									result.setRules(dataObj.optString("rules"));
									result.setCost1(dataObj.getInt("cost1"));
									result.setCost10(dataObj.getInt("cost10"));

									// extinfo is optional. When it is present, each absent key
									// becomes an empty string through optString. Its title key
									// fills title2.
									JSONObject extObj = dataObj.optJSONObject("extinfo");
									if(extObj!=null){
										result.setBannerImage(extObj.optString("bannerimage"));
										result.setExplain(extObj.optString("explain"));
										result.setBackground(extObj.optString("background"));
										result.setBtnColor(extObj.optString("btncolor"));
										result.setLabelColor(extObj.optString("labelcolor"));
										result.setTitle2(extObj.optString("title"));
										result.setExplainBackground(extObj.optString("explainbackground"));
									}
								}
							}
							// Set even when data is null, so a successful 40 item leaves an empty
							// list rather than null.
							result.setGoodsClasses(awardClasses);
						}
					}
				}

				// Reached once the reply array has been walked without a JSONException, whether or
				// not both items succeeded.
				result.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class LotteryRequest extends BaseApiV2Request {

		private LotteryRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}
	}
}
