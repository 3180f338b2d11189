/*
 * Fetches the message list from the base URL as one batch entry and splits it into personal and
 * system messages. fetchMessages sends two timestamps and a stored play time, and records code
 * 1401 in requestCodes. The inner parser, bounded by that list, fills the two lists on
 * MessageListResult.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.CommonEnv;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.MessageInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest extends NetworkRequester {
	private ArrayList<Integer> requestCodes;

	public MessageListRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestCodes = new ArrayList<Integer>();
	}

	/**
	 * date1 is sent as sysMsgTime and date2 as myMsgTime, each turned into a string; exceptions
	 * from sending propagate.
	 */
	public MessageListResult fetchMessages(long date1, long date2) throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> h;
		//获取消息列表
		h = new Hashtable<String, Object>();
		h.put("i", 1401);
		h.put("sysMsgTime", date1 + "");
		h.put("myMsgTime", date2 + "");
		// Reads the long stored under key 40002 with 0L passed as the default; it is put as a
		// Long, not as a string like the two times.
		h.put("play_mod_time",
				CommonEnv.getInstance().getLong(40002, 0L));
		params.add(h);
		requestCodes.add(1401);
		MessageListEndpoint endpoint = new MessageListEndpoint();
		ResponsePackage holder = new MessageListParser();
		MessageListResult ret = new MessageListResult();
		endpoint.setParams(params);
		sendRequest(endpoint, holder);
		holder.getResponseData(ret);
		return ret;
	}

	private class MessageListEndpoint extends BaseApiV2Request {
		private MessageListEndpoint() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}
	}

	private class MessageListParser extends BaseResponseHandler<MessageListResult> {

		private MessageListParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(MessageListResult ret, String responseData) {
			try {
				JSONArray jarray = new JSONArray(responseData);
				JSONObject jobj, jres, jdata;
				int i, code, t, len = jarray.length();
				// Only as many entries as recorded codes are read, one per call on a new instance.
				for (i = 0; (i < len) && (i < requestCodes.size()); ++i) {
					jobj = jarray.getJSONObject(i);
					jres = jobj.getJSONObject("res");
					t = jobj.getInt("i");
					code = jres.getInt("code");
					if (code != 1) {
						continue;// code不正确
					}
					switch (t) {
					case 1401:
						jdata = jres.optJSONObject("data");
						// A missing or non-object "data" ends this entry without touching either
						// list.
						if (jdata == null)
							break;
						JSONArray js;
						//我的消息
						if (!jdata.isNull("type1") && (js = jdata.getJSONArray("type1")) != null && js.length() > 0) {
							MessageInfo info;
							ArrayList<MessageInfo> lst = new ArrayList<MessageInfo>();
							for (int ii = 0; ii < js.length(); ++ii) {
								// Items that parseFromJson returns as null are dropped, so the
								// list may be shorter than the array.
								if((info = MessageInfo.parseFromJson(js.getJSONObject(ii))) != null) {
									lst.add(info);
								}
							}
							ret.setMyMessages(lst);
						}
						//系统消息
						if (!jdata.isNull("type2") && (js = jdata.getJSONArray("type2")) != null && js.length() > 0) {
							MessageInfo info;
							ArrayList<MessageInfo> lst = new ArrayList<MessageInfo>();
							for (int ii = 0; ii < js.length(); ++ii) {
								if((info = MessageInfo.parseFromJson(js.getJSONObject(ii))) != null) {
									lst.add(info);
								}
							}
							ret.setSysMessages(lst);
						}
						break;
					default:
						break;
					}
				}
				// Skipped when a JSONException escapes the loop.
				ret.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class MessageListResult extends ListItemInfo {
		private ArrayList<MessageInfo> sysMessages;// 系统消息
		private ArrayList<MessageInfo> myMessages;// 我的消息

		public MessageListResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public ArrayList<MessageInfo> getSysMessages() {
			return sysMessages;
		}

		public void setSysMessages(ArrayList<MessageInfo> sysMessages) {
			this.sysMessages = sysMessages;
		}

		public ArrayList<MessageInfo> getMyMessages() {
			return myMessages;
		}

		public void setMyMessages(ArrayList<MessageInfo> myMessages) {
			this.myMessages = myMessages;
		}

	}
}
