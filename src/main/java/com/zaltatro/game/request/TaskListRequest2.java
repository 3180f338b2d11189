/*
 * Fetches the full task list in one unpaged call and turns each reply item into a TaskInfo.
 * getTaskList sends a single parameter table tagged 38, records the id, and lets TaskListParser
 * fill a TaskListResponse. The parser matches entries by the echoed "i" field and bounds its loop
 * by the size of requestIds. For a successful id-38 entry the task list is set even when data is
 * missing, in which case it is empty.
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
import com.zaltatro.game.entity.TaskInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务列表接口,没有分页
 *
 */
public class TaskListRequest2 extends NetworkRequester {
	
	/**
	 * Ids recorded per call; the parser uses only its size as the loop bound.
	 */
	private ArrayList<Integer> requestIds;
	
	public TaskListRequest2() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestIds = new ArrayList<Integer>();
	}

	/**
	 * 获取任务列表，没有分页，不接受参数 
	 */
	public TaskListResponse getTaskList() throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		// The table named adParam carries only the id; no paging or filter keys are sent.
		Hashtable<String, Object> adParam = new Hashtable<String, Object>();
		adParam.put("i", 38);
		params.add(adParam);
		requestIds.add(38);
		TaskListUrl url = new TaskListUrl();
		ResponsePackage handler = new TaskListParser();
		TaskListResponse response = new TaskListResponse();
		url.setParams(params);
		sendRequest(url, handler);
		handler.getResponseData(response);
		return response;
	}
	
	public static class TaskListResponse extends ListItemInfo {
		/**
		 * Package-private rather than private, so classes in this package can read it without the
		 * getter.
		 */
		ArrayList<TaskInfo> taskList;

		public TaskListResponse() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public ArrayList<TaskInfo> getTaskList() {
			return taskList;
		}

		public void setTaskList(ArrayList<TaskInfo> taskList) {
			this.taskList = taskList;
		}
	}
	
	private class TaskListParser extends BaseResponseHandler<TaskListResponse> {
		private TaskListParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(TaskListResponse response, String responseString) {
			try {
				JSONArray rootArray = new JSONArray(responseString);
				int count = rootArray.length();
				// Reads at most the smaller of the reply length and the number of recorded ids.
				for (int i = 0; i < count && i < requestIds.size(); i ++) {
					JSONObject itemObj = rootArray.getJSONObject(i);
					JSONObject resObj = itemObj.getJSONObject("res");
					int requestId = itemObj.getInt("i");
					int code = resObj.getInt("code");
					if(code == 1) {
						if(requestId == 38) {
							// Created before the data check, so a success with missing or null
							// data still yields an empty list rather than null.
							ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
							if(!resObj.isNull("data")) {
								JSONArray dataArray = resObj.getJSONArray("data");
								if(dataArray != null) {
									int dataCount = dataArray.length();
									for(int j = 0; j < dataCount; j ++) {
										// getJSONObject throws JSONException for a non-object
										// element, which ends parsing before setEnabled(true).
										JSONObject task = dataArray.getJSONObject(j);
										// Each TaskInfo is created empty and then filled in place
										// by TaskInfo.fillFromJson.
										TaskInfo taskInfo = new TaskInfo();
										if(task != null) {
											TaskInfo.fillFromJson(taskInfo, task);
										}
										tasks.add(taskInfo);
									}
								}
							}
							// A later successful id-38 entry in the same reply would replace this
							// list.
							response.setTaskList(tasks);
						}
					}
				}
				// Set whenever the reply parsed without a JSONException, even if no entry had code
				// 1.
				response.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class TaskListUrl extends BaseApiV2Request {
		private TaskListUrl() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		/**
		 * Every request in this class goes to the same API address; the call is chosen by the id
		 * in the parameters.
		 */
		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}
}
