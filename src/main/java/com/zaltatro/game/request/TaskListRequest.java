/*
 * Loads task page data in one batched request of three sub-requests: 75 for box and score-list tip
 * texts, 27 for the favor count and maximum favor id, and 38 for the task list. fetchTaskList
 * records each id in requestCodes as it adds the matching sub-request, then sends the batch.
 * TaskListHandler walks the reply array, bounded by requestCodes, and dispatches on each entry's
 * "i" value to fill the matching fields of TaskListResponse. Exceptions from sending reach the
 * caller.
 */
package com.zaltatro.game.request;

import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.TaskInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取任务列表
 */
public class TaskListRequest extends NetworkRequester {

	private class TaskListParams extends BaseApiV2Request {

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}

	private class TaskListHandler extends BaseResponseHandler<TaskListResponse> {

		@Override
		protected void parseResponse(TaskListResponse instance, String result) {
			try {
				JSONArray results = new JSONArray(result);
				int len = results.length();

				for (int i = 0; i < len && i < requestCodes.size(); i++) {
					JSONObject jsonObj = results.getJSONObject(i);
					JSONObject jsonResult = jsonObj.getJSONObject("res");
					int requestId = jsonObj.getInt("i");

					// optInt returns 0 for a missing or non-numeric code, so such entries are
					// skipped like any code other than 1.
					if (jsonResult.optInt("code") == 1) {
						if (requestId == 75) {
							JSONObject object = jsonResult.optJSONObject("data");
							if (object != null) {
								// optString yields an empty string for a missing tip, so both tips
								// are set whenever the data object exists.
								instance.setScoreListTips(object.optString("scorelisttips"));
								instance.setBoxTips(object.optString("boxtips"));
							}
						} else if (requestId == 27) {
							JSONArray object = jsonResult.optJSONArray("data");
							if (object != null && object.length() > 0) {
								// Only the first element of the data array is read. favornum and
								// maxfavorid are set only when present and non-null; otherwise
								// they keep their default of 0.
								JSONObject datas = object.getJSONObject(0);
								
								if (!datas.isNull("favornum")) {
									instance.setFavorNum(datas.getInt("favornum"));
								}
								
								if (!datas.isNull("maxfavorid")) {
									instance.setMaxFavorId(datas.getInt("maxfavorid"));
								}
							}
						} else if (requestId == 38) {
							ArrayList<TaskInfo> infos = new ArrayList<TaskInfo>();
							JSONArray object = jsonResult.optJSONArray("data");
							if (object != null) {
								int size = object.length();
								JSONObject objData = null;
								TaskInfo info = null;
								
								// Each element becomes one TaskInfo, kept in reply order. An empty
								// data array sets an empty task list, while a missing one leaves
								// taskList null.
								for (int j = 0; j < size; j++) {
									objData = object.getJSONObject(j);
									info = new TaskInfo();
									if (null != objData) {
										TaskInfo.fillFromJson(info, objData);
									}
									infos.add(info);
								}
								
								instance.setTaskList(infos);
							}
						}
					}
				}

				// Enabled when the whole reply array is walked without a JSONException, even if no
				// entry had code 1.
				instance.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class TaskListResponse extends ListItemInfo {
		private String scoreListTips;
		private String boxTips;
		/**
		 * favorNum and maxFavorId stay 0 unless the 27 reply contains them.
		 */
		private int favorNum;
		private int maxFavorId;
		private ArrayList<TaskInfo> taskList;
		
		public String getBoxTips() {
			return boxTips;
		}

		public void setBoxTips(String boxTips) {
			this.boxTips = boxTips;
		}

		public int getMaxFavorId() {
			return maxFavorId;
		}

		public void setMaxFavorId(int maxFavorId) {
			this.maxFavorId = maxFavorId;
		}

		public int getFavorNum() {
			return favorNum;
		}

		public void setFavorNum(int favorNum) {
			this.favorNum = favorNum;
		}

		public String getScoreListTips() {
			return scoreListTips;
		}

		public void setScoreListTips(String scoreListTips) {
			this.scoreListTips = scoreListTips;
		}

		public ArrayList<TaskInfo> getTaskList() {
			return taskList;
		}

		public void setTaskList(ArrayList<TaskInfo> taskList) {
			this.taskList = taskList;
		}
	}
	
	private ArrayList<Integer> requestCodes;

	public TaskListRequest() {
		super();
		requestCodes = new ArrayList<Integer>();
	}

	 /**
	 * 获取任务列表
	 * 
	 * @param favorId: 作为请求参数 maxfavorid 发送
	 * 
	 */
	public TaskListResponse fetchTaskList(int favorId) throws Exception {
		ArrayList<Hashtable<String, Object>> requests = new ArrayList<Hashtable<String, Object>>();

		// 宝箱提示信息
		Hashtable<String, Object> request_75 = new Hashtable<String, Object>();
		request_75.put("i", 75);

		requests.add(request_75);
		requestCodes.add(75);
		
		// 获取favornum和maxfavorid
		Hashtable<String, Object> request_27 = new Hashtable<String, Object>();
		request_27.put("i", 27);
		// favorId is sent under "maxfavorid", and the 27 branch of the handler reads the reply's
		// maxfavorid back into the response.
		request_27.put("maxfavorid", favorId);
		
		requests.add(request_27);
		requestCodes.add(27);
		
		// 获取任务列表
		Hashtable<String, Object> request_38 = new Hashtable<String, Object>();
		request_38.put("i", 38);

		requests.add(request_38);
		requestCodes.add(38);

		TaskListParams infoParams = new TaskListParams();
		TaskListHandler handler = new TaskListHandler();
		TaskListResponse response = new TaskListResponse();

		infoParams.setParams(requests);

		// 发送请求
		sendRequest(infoParams, handler);
		handler.getResponseData(response);

		return response;
	}
}
