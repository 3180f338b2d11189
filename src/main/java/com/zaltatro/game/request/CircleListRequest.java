/*
 * Fetches one page of a discovery circle list from the game API and parses the batched JSON reply
 * into a CircleListResult. For the first list on its first page it also asks for banners.
 * fetchCircleList stores classId and appends each sub-request code to requestCodes before sending.
 * The inner parser reads both fields back: it bounds its loop by the size of requestCodes and maps
 * classId through toClassCode for every parsed circle. Each reply entry is routed by its "i"
 * value, and only entries whose res.code is 1 are used.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.entity.CircleListInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现-圈子相关请求报文（现有好友最新好友动态，按时间，广场，新圈子，粉，点赞，元宝)
 *
 */
public class CircleListRequest extends NetworkRequester {

	/**
	 * Appended to on every fetch; the parser only uses its size, as an upper bound on how many
	 * reply entries to read.
	 */
	private ArrayList<Integer> requestCodes;
	/**
	 * Set by each fetchCircleList call and read by the parser, so it must be assigned before
	 * sendRequest runs.
	 */
	private int classId;// 与圈子接口交易编号互转

	public static class CircleListResult extends ListItemInfo {

		/**
		 * Stays null unless sub-request 48 succeeds with a non-null data field.
		 */
		private ArrayList<CircleListInfo> circles;
		/**
		 * Filled only when the banner query was sent (classId 1, page 1) and succeeded.
		 */
		private ArrayList<BannerInfo> banners;

		public ArrayList<CircleListInfo> getCircles() {
			return circles;
		}

		public void setCircles(ArrayList<CircleListInfo> circles) {
			this.circles = circles;
		}

		public ArrayList<BannerInfo> getBanners() {
			return banners;
		}

		public void setBanners(ArrayList<BannerInfo> banners) {
			this.banners = banners;
		}

	}

	public CircleListRequest() {
		requestCodes = new ArrayList<Integer>();
	}

	public CircleListResult fetchCircleList(int pagesize, int page,
			int optType, int classId) throws Exception {
		this.classId = classId;
		ArrayList<Hashtable<String, Object>> tables = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> query48 = new Hashtable<String, Object>();
		query48.put("i", 48);
		query48.put("pagesize", pagesize);
		query48.put("page", page);
		query48.put("classid", classId);// 各个发现列表编号
		query48.put("optType", optType);// 返回是否关注
		tables.add(query48);
		requestCodes.add(48);

		// Banner sub-request 1074 with banner type 7 joins the batch only for classId 1 on page 1;
		// other lists and later pages get circles only.
		if ((classId == 1) && (page == 1)) {
			Hashtable<String, Object> query1074 = new Hashtable<String, Object>();
			query1074.put("i", 1074);
			query1074.put("bannertypeid", 7);
			tables.add(query1074);
			requestCodes.add(1074);
		}

		CircleListUrl url = new CircleListUrl();
		ResponsePackage mHandler = new CircleListParser();
		CircleListResult result = new CircleListResult();

		url.setParams(tables);

		// The parser is handed to sendRequest before getResponseData copies into result, so result
		// is only meaningful once the send has returned.
		sendRequest(url, mHandler);
		mHandler.getResponseData(result);

		return result;
	}

	private class CircleListUrl extends BaseApiV2Request {

		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}

	}

	private class CircleListParser extends
			BaseResponseHandler<CircleListResult> {

		@Override
		protected void parseResponse(CircleListResult result, String response) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				int length = jsonArray.length();
				// Reads no more reply entries than requestCodes holds; with requestCodes [48,
				// 1074] and a three-entry reply, the third entry is ignored.
				for (int i = 0; (i < length) && (i < requestCodes.size()); i++) {
					JSONObject tmpObj = jsonArray.getJSONObject(i);
					JSONObject resObj = tmpObj.getJSONObject("res");
					int resCode = tmpObj.getInt("i");
					int isOk = resObj.getInt("code");
					if (isOk == 1) {
						if (resCode == 48) {
							// 圈子列表
							ArrayList<CircleListInfo> tmpCircles = new ArrayList<CircleListInfo>();
							if (!resObj.isNull("data")) {
								JSONArray dataArray = resObj
										.getJSONArray("data");
								if (dataArray != null) {
									int dataLength = dataArray.length();

									for (int j = 0; j < dataLength; j++) {
										// Each circle is tagged with the interface code for the
										// current classId, so classId 3 tags every circle with
										// 132.
										tmpCircles.add(CircleListInfo.parse(
												dataArray.getJSONObject(j),
												toClassCode(classId)));
									}
								}
								result.setCircles(tmpCircles);
							}
						} else if (resCode == 1074) {
							JSONArray dataArray = resObj.getJSONArray("data");
							if (dataArray != null) {
								ArrayList<BannerInfo> tmpBanners = new ArrayList<BannerInfo>();
								int dataLength = dataArray.length();
								for (int j = 0; j < dataLength; j++) {
									tmpBanners.add(BannerInfo
											.fromJson(dataArray
													.getJSONObject(j)));
								}
								result.setBanners(tmpBanners);
							}
						}
					}
				}
				// Reached only if no JSONException occurred; a missing "res", "i" or "code" key
				// aborts the whole parse, and setEnabled(true) is then skipped.
				result.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// 与接口圈子列表编号互转
	public static int toClassCode(int classId) {
		int classCode = 0;
		// Maps classIds 1 to 6 onto 82 and 131 to 135: 1 gives 82 and 5 gives 134, while any other
		// value, such as 0 or 7, falls through to 0.
		switch (classId) {
		case 1:
			classCode = 82;
			break;
		case 2:
			classCode = 131;
			break;
		case 3:
			classCode = 132;
			break;
		case 4:
			classCode = 133;
			break;
		case 5:
			classCode = 134;
			break;
		case 6:
			classCode = 135;
			break;
		}
		return classCode;
	}
}
