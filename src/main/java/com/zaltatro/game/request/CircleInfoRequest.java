/*
 * Fetches the details of one circle by id through the batched API endpoint. fetchCircleInfo sends
 * a single sub-request tagged 57, carrying the circle id and a screen density level as
 * "imagetype", and records 57 in requestCodes. CircleInfoHandler scans the reply array, bounded by
 * that list, and parses the data of a successful 57 entry with CircleInfo.parse. Exceptions from
 * sending reach the caller.
 */
package com.zaltatro.game.request;

import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据圈子ID获取圈子的具体信息
 */
public class CircleInfoRequest extends NetworkRequester {

	private class CircleInfoParams extends BaseApiV2Request {

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}

	private class CircleInfoHandler extends BaseResponseHandler<CircleInfoResponse> {
		@Override
		protected void parseResponse(CircleInfoResponse instance, String result) {
			try {
				JSONArray results = new JSONArray(result);
				int len = results.length();

				// Reply entries beyond the number of recorded request ids are ignored.
				for (int i = 0; i < len && i < requestCodes.size(); i++) {
					JSONObject jsonObj = results.getJSONObject(i);
					JSONObject jsonResult = jsonObj.getJSONObject("res");
					int requestId = jsonObj.getInt("i");

					// Only code 1 with non-null data is parsed. Otherwise circleInfo stays null
					// while the response is still marked enabled.
					if (jsonResult.getInt("code") == 1 && !jsonResult.isNull("data")) {
						if (requestId == 57) {
							JSONObject object = jsonResult.getJSONObject("data");

							if (object != null) {
								// CircleInfo.parse receives the fixed value 95 along with the data
								// object.
								CircleInfo info = CircleInfo.parse(object, 95);
								
								instance.setCircleInfo(info);
							}
						}
					}
				}

				instance.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class CircleInfoResponse extends ListItemInfo {
		private CircleInfo circleInfo;

		public CircleInfo getCircleInfo() {
			return circleInfo;
		}

		public void setCircleInfo(CircleInfo circleInfo) {
			this.circleInfo = circleInfo;
		}
	}

	private ArrayList<Integer> requestCodes;

	public CircleInfoRequest() {
		super();
		requestCodes = new ArrayList<Integer>();
	}

	 /**
	 * 根据圈子ID获取圈子的具体信息
	 * 
	 * @param circleId: 圈子ID
	 * 
	 */
	public CircleInfoResponse fetchCircleInfo(long circleId) throws Exception {
		ArrayList<Hashtable<String, Object>> requests = new ArrayList<Hashtable<String, Object>>();

		// 根据圈子ID获取圈子的具体信息
		Hashtable<String, Object> request_57 = new Hashtable<String, Object>();
		request_57.put("i", 57);
		request_57.put("id", circleId);
		// The requested image type follows the device's screen density level as reported by
		// GameUtils.
		request_57.put("imagetype", GameUtils.getScreenDensityLevel());

		requests.add(request_57);
		requestCodes.add(57);

		CircleInfoParams infoParams = new CircleInfoParams();
		CircleInfoHandler handler = new CircleInfoHandler();
		CircleInfoResponse response = new CircleInfoResponse();

		infoParams.setParams(requests);

		// 发送请求
		sendRequest(infoParams, handler);
		handler.getResponseData(response);

		return response;
	}
}
