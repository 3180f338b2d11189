/*
 * Sends one batched call to the shared base URL and turns the reply array into a HomeResult.
 * fetchHome builds a list of parameter tables, each tagged with an "i" value, and records the same
 * values in requestCodes. The inner HomeParser reads that shared list only to bound how many reply
 * entries it visits, then picks a branch from each entry's own "i". Each block is stored through a
 * HomeResult setter, and a block whose entry is missing, failed or not requested leaves its field
 * null.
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
import com.zaltatro.game.entity.AdInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.entity.EnterConfigInfo;
import com.zaltatro.game.entity.HomeBannerMenuInfo;
import com.zaltatro.game.entity.ImportantRecommendationInfo;
import com.zaltatro.game.entity.SuperAppInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one batched request for the home screen. The list (code 1) is always requested, and
 * banner, featured, entry, recommendation, menu and ranking blocks are added when detailed is true. Each
 * response entry is handled according to its "i" value.
 */
public class HomeRequest extends NetworkRequester {

	public HomeRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		// requestCodes must exist before fetchHome appends to it and before the parser reads its
		// size as the bound on reply entries.
		requestCodes = new ArrayList<Integer>();
	}

	/**
	 * Endpoint for the batch; only the URL is overridden here, and fetchHome attaches the
	 * parameter list with setParams.
	 */
	private class HomeEndpoint extends BaseApiV2Request {

		private HomeEndpoint() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}

	}

	/**
	 * A non-static inner class, so it reads the enclosing request's requestCodes list directly
	 * rather than a copy.
	 */
	private class HomeParser extends BaseResponseHandler<HomeResult> {
		private HomeParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(HomeResult ret, String responseData) {
			// A JSONException that reaches the outer catch ends the loop at that entry, drops all
			// later entries and skips setEnabled(true); fields already set on ret stay set.
			try {
				JSONArray jarray = new JSONArray(responseData);
				JSONObject jobj, jres, jdata;
				JSONArray jdatas;
				int i, code, t, len = jarray.length();
				// Visits at most min(reply length, requestCodes.size()) entries: with detailed
				// false only one code is recorded, so even a 7-entry reply is read only at index
				// 0.
				for (i = 0; (i < len) && (i < requestCodes.size()); ++i) {
					jobj = jarray.getJSONObject(i);
					jres = jobj.getJSONObject("res");
					// The branch is chosen from the entry's own "i", not from its position, so
					// replies are handled correctly in any order.
					t = jobj.getInt("i");
					code = jres.getInt("code");
					// An entry whose "res.code" is not 1 is skipped, and the field it would fill
					// stays null.
					if (code != 1)
						continue;
					switch (t) {
					case 1:
						// optJSONArray gives null for a missing or non-array "data", and the empty
						// group list is still set on ret.
						jdatas = jres.optJSONArray("data");
						ArrayList<SuperAppInfo> groups = new ArrayList<SuperAppInfo>();
						if (null != jdatas) {
							for (int j = 0; j < jdatas.length(); j++) {
								jdata = jdatas.getJSONObject(j);
								if (null == jdata)
									continue;
								SuperAppInfo superAppInfo = new SuperAppInfo();
								// "game", "recommendList" and "ad" are each optional per group; a
								// null or absent key leaves that part of the SuperAppInfo unset.
								if (!jdata.isNull("game")) {
									AppInfo gameInfo = new AppInfo(1);
									AppInfo.fillFromJson(gameInfo,
											jdata.getJSONObject("game"));
									superAppInfo.setAppInfo(gameInfo);
								}
								if (!jdata.isNull("recommendList")) {
									ArrayList<AppInfo> recommendApps = new ArrayList<AppInfo>();
									JSONArray recommendArray = jdata
											.getJSONArray("recommendList");
									for (int k = 0; k < recommendArray.length(); k++) {
										AppInfo gameInfo = new AppInfo(1);
										AppInfo.fillFromJson(gameInfo,
												recommendArray.getJSONObject(k));
										recommendApps.add(gameInfo);
									}
									superAppInfo
											.setRecommendApps(recommendApps);
								}
								if (!jdata.isNull("ad")) {
									JSONObject adObject = jdata
											.getJSONObject("ad");
									AdInfo adInfo = new AdInfo(1);
									AdInfo.populateFromJson(adInfo, adObject);
									superAppInfo.setAdInfo(adInfo);
								}
								groups.add(superAppInfo);

							}
						}
						ret.setRecommendGroups(groups);
						break;
					case 2106:
						jdata = jres.optJSONObject("data");
						// jdata is null when "data" is absent or not an object, and it is passed
						// to parseFromJson as it is.
						ret.setImportantRecommendation(ImportantRecommendationInfo.parseFromJson(jdata));
					    break;
					case 76:
						ArrayList<EnterConfigInfo> enterConfigList = new ArrayList<EnterConfigInfo>();
						// Unlike the list block, getJSONArray and the get calls below throw when a
						// key is absent, which ends the whole parse through the outer catch.
						JSONArray jsonArray = jres.getJSONArray("data");
						for (int j = 0; j < jsonArray.length(); j++) {
							EnterConfigInfo info = new EnterConfigInfo();
							JSONObject configJsoObject = jsonArray
									.getJSONObject(j);
							int id = configJsoObject.getInt("id");
							String imageurl = configJsoObject
									.getString("imageurl");
							String name = configJsoObject.getString("name");
							int spotVersion = configJsoObject
									.getInt("spotVersion");
							// Server fields are stored under other names: id as enterMode,
							// imageurl as entryDesc, name as entryTitle, spotVersion as
							// enterLevel, and the "gameobject" JSON text as entryUrl.
							info.setEnterMode(id);
							info.setEntryDesc(imageurl);
							info.setEntryTitle(name);
							info.setEnterLevel(spotVersion);
							JSONObject gameJsonObject = configJsoObject
									.getJSONObject("gameobject");
							if(gameJsonObject != null) {
								info.setEntryUrl(gameJsonObject.toString());
							}
							enterConfigList.add(info);
						}
						ret.setEnterConfigs(enterConfigList);
						break;
					case 54:
						JSONObject dataObject = jres.getJSONObject("data");
						// The app list and the title are read independently, so a reply can set
						// one without the other.
						if (!dataObject.isNull("recommendlist")) {
							ArrayList<AppInfo> recommends = new ArrayList<AppInfo>();
							jdatas = dataObject.getJSONArray("recommendlist");
							if (null != jdatas) {
								int count = jdatas.length();
								for (int k = 0; k < count; k++) {
									jdata = jdatas.getJSONObject(k);
									AppInfo recommend = new AppInfo(1);
									AppInfo.fillFromJson(recommend, jdata);
									recommends.add(recommend);
								}
								ret.setRecommendApps(recommends);
							}
						}
						if(!dataObject.isNull("recommendtitle")) {
							ret.setRecommendTitle(dataObject.getString("recommendtitle"));
						}
						break;
					case 66:
					{
						JSONObject data = jres.getJSONObject("data");
						ret.setBannerMenu(HomeBannerMenuInfo.parseFromJson(data));
					}
					break;
					case 1074:
					{
						// Every banner in the array is parsed but only the first is kept: for
						// three banners ret gets index 0 and the other two are dropped; an empty
						// array leaves banner null.
						jdatas = jres.getJSONArray("data");
						if (jdatas != null) {
							ArrayList<BannerInfo> banners = new ArrayList<BannerInfo>();
							int count = jdatas.length();
							for (int i1 = 0; i1 < count; ++i1) {
								banners.add(BannerInfo.fromJson(jdatas.getJSONObject(i1)));
							}
							if(banners != null && banners.size() > 0) {
								ret.setBanner(banners.get(0)); 
							}
						}
					}
						break;
					case 2101:
						jdata = null;
						int j;
						JSONArray tpa = jres.optJSONArray("data");
						AppInfo info;
						if (tpa != null && tpa.length() > 0) {
							ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
							for (j = 0; j < tpa.length(); ++j) {
								// The per-item try lets one malformed app be skipped while the
								// rest of the list is kept.
								try {
									jdata = tpa.optJSONObject(j);
									info = new AppInfo(138);
									AppInfo.fillFromJson(info, jdata);
									apps.add(info);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// An all-failed or empty result leaves searchApps null rather than
							// setting an empty list.
							if (apps.size() > 0) {

								ret.setSearchApps(apps);
							}
						}
					default:
						break;
					}
				}
				ret.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns a HomeResult filled from the reply; requestTime, pageSize and search travel only
	 * with the code-1 entry. Exceptions from sending propagate to the caller.
	 */
	public HomeResult fetchHome(boolean detailed, int requestTime, int pageSize,int search)	throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> param = new Hashtable<String, Object>();
		// The "i" value names the block; the parser's switch must have a case for the same value
		// or the reply entry is ignored.
		param.put("i", 1);
		param.put("page", requestTime);
		param.put("pagesize", pageSize);
		param.put("search", search);
		params.add(param);
		// Each params entry must be matched by a code here, or the parser stops short of its
		// response. With detailed true, 7 entries are sent and 7 codes are added.
		requestCodes.add(1);
		if (detailed) {
			/* 运营banner */
			param = new Hashtable<String, Object>();
			param.put("i", 1074);
			// Only the banner block carries an extra field, bannertypeid, set to 1.
			param.put("bannertypeid", 1);
			params.add(param);
			requestCodes.add(1074);
			param = new Hashtable<String, Object>();
			param.put("i", 2106);
			params.add(param);
			requestCodes.add(2106);
			/* 第一屏入口配置 */
			param = new Hashtable<String, Object>();
			param.put("i", 76);
			params.add(param);
			requestCodes.add(76);
			/* 最新推荐 */
			param = new Hashtable<String, Object>();
			param.put("i", 54);
			params.add(param);
			requestCodes.add(54);
			/* bannerMenu */
			param = new Hashtable<String, Object>();
			param.put("i", 66);
			params.add(param);
			requestCodes.add(66);
			/* 排行榜 */
			param = new Hashtable<String, Object>();
			param.put("i", 2101);
			params.add(param);
			requestCodes.add(2101);
		}
		
		// params must be set on the endpoint before sendRequest; ret is handed to the same holder
		// afterwards, so it is read only once the request has returned.
		HomeEndpoint endpoint = new HomeEndpoint();
		ResponsePackage holder = new HomeParser();
		HomeResult ret = new HomeResult();
		endpoint.setParams(params);
		sendRequest(endpoint, holder);
		holder.getResponseData(ret);
		return ret;
	}

	/**
	 * Shared between fetchHome, which appends to it, and HomeParser, which uses its size as the
	 * reply bound.
	 */
	public ArrayList<Integer> requestCodes;

	/**
	 * Holds each block's parsed value; a field remains null until its block arrives with code 1.
	 */
	public static class HomeResult extends ListItemInfo {
		private ArrayList<AppInfo> searchApps;

		public HomeResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public BannerInfo getBanner() {
			return banner;
		}
		public void setBanner(BannerInfo banner) {
			this.banner = banner;
		}

		public HomeBannerMenuInfo getBannerMenu() {
			return bannerMenu;
		}
		public void setBannerMenu(HomeBannerMenuInfo bannerMenu) {
			this.bannerMenu = bannerMenu;
		}

		/**
		 * Holds only the first entry of the 1074 banner array.
		 */
		private BannerInfo banner;

		private HomeBannerMenuInfo bannerMenu;

		public void setSearchApps(ArrayList<AppInfo> searchApps) {
			this.searchApps = searchApps;
		}

		public ArrayList<AppInfo> getSearchApps() {
			return searchApps;
		}

		private ArrayList<SuperAppInfo> recommendGroups;

		private ImportantRecommendationInfo importantRecommendation;

		private ArrayList<EnterConfigInfo> enterConfigs;

		public ArrayList<SuperAppInfo> getRecommendGroups() {
			return recommendGroups;
		}

		public void setRecommendGroups(ArrayList<SuperAppInfo> recommendGroups) {
			this.recommendGroups = recommendGroups;
		}

		public ImportantRecommendationInfo getImportantRecommendation() {
			return importantRecommendation;
		}

		public void setImportantRecommendation(
				ImportantRecommendationInfo importantRecommendation) {
			this.importantRecommendation = importantRecommendation;
		}

		public ArrayList<EnterConfigInfo> getEnterConfigs() {
			return enterConfigs;
		}

		public void setEnterConfigs(ArrayList<EnterConfigInfo> enterConfigs) {
			this.enterConfigs = enterConfigs;
		}

		private String recommendTitle;
		private ArrayList<AppInfo> recommendApps;
		public String getRecommendTitle() {
			return recommendTitle;
		}
		public void setRecommendTitle(String recommendTitle) {
			this.recommendTitle = recommendTitle;
		}
		public ArrayList<AppInfo> getRecommendApps() {
			return recommendApps;
		}
		public void setRecommendApps(ArrayList<AppInfo> recommendApps) {
			this.recommendApps = recommendApps;
		}

	}

}
