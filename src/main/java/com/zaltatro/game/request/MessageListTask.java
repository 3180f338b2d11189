/*
 * Fetches a page of the user's messages before a given id. On the first page it also batches a
 * second request for the user's last message time. Both codes are recorded in requestIds, and the
 * parser routes each reply entry by its own "i" value, so each answer fills its matching field on
 * MessageListResult. Send failures are caught and printed, so fetchMessages returns a result even
 * when the send fails.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.environment.CommonEnv;
import com.zaltatro.common.utils.LogUtils;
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

public class MessageListTask extends NetworkRequester {
	private final String tag = "MyMessageListTask";
	/**
	 * Codes added in send order. The parser reads at most this many reply entries.
	 */
	private ArrayList<Integer> requestIds;

	public MessageListTask() {
		requestIds = new ArrayList<Integer>();
	}

	public MessageListResult fetchMessages(String beforeId, int pageSize) {
		ArrayList<Hashtable<String, Object>> reqParams = new ArrayList<Hashtable<String, Object>>();

		{
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			int requestCode = 1402;

			params.put("i", requestCode);
			params.put("userid", Environment.getUserId());
			params.put("id", beforeId);
			params.put("pagesize", pageSize);
			// A long is read from CommonEnv under 40002, defaulting to 0L when absent.
			params.put("play_mod_time", CommonEnv.getInstance().getLong(40002, 0L));

			reqParams.add(params);
			requestIds.add(requestCode);
		}
		
		// the first page also asks for the last message time
		if (beforeId == null || beforeId.trim().equals("0")) {
			// This block runs for a null beforeId or one that trims to "0". Two entries then go
			// out, and requestIds gains both codes. This entry carries only its code.
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			int requestCode = 1403;

			params.put("i", requestCode);

			reqParams.add(params);
			requestIds.add(requestCode);
		}

		MessageListRequest req = new MessageListRequest();
		MessageListParser parser = new MessageListParser();
		MessageListResult result = new MessageListResult();

		req.setParams(reqParams);
		// The built GET parameters are logged under tag before sending.
		LogUtils.debug(tag, req.getGetRequestParams());
		try {
			sendRequest(req, parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		parser.getResponseData(result);

		return result;
	}

	private class MessageListRequest extends BaseApiV2Request {
		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}
	}

	private class MessageListParser extends
			BaseResponseHandler<MessageListResult> {
		@Override
		protected void parseResponse(MessageListResult result, String respStr) {
			try {
				JSONArray array = new JSONArray(respStr);
				for (int i = 0, length = array.length(); i < length
						&& i < requestIds.size(); i++) {
					JSONObject item = array.getJSONObject(i);
					JSONObject json = item.getJSONObject("res");
					int requestCode = item.getInt("i");

					// An entry is skipped when its code is not 1 or its data is null. The other
					// entry in the batch can still fill its field.
					if (json.getInt("code") != 1)
						continue;
					
					if (json.isNull("data"))
						continue;

					// Routing uses the reply's "i", not the entry's position. For example, a
					// first-page reply with entries 1402 and 1403 fills messages and
					// lastMessageTime respectively.
					if (requestCode == 1402) {
						if (json.isNull("data"))
							continue;

						JSONArray jsonArray = json.getJSONArray("data");
						ArrayList<MessageInfo> arrays = new ArrayList<MessageInfo>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject obj = jsonArray.getJSONObject(j);
							MessageInfo currentMessage = MessageInfo
									.parseFromJson(obj);
							// A null MessageInfo from parseFromJson is left out rather than added.
							if (currentMessage != null) {
								arrays.add(currentMessage);
							}
						}
						result.setMessages(arrays);
					} else if (requestCode == 1403) {
						if (json.isNull("data"))
							continue;

						JSONObject obj = json.getJSONObject("data");
						// When the key is null or absent, the entry is skipped and lastMessageTime
						// keeps its default of 0.
						if (obj.isNull("user_message_lasttime"))
							continue;

						long userMessageLastTime = obj
								.optLong("user_message_lasttime");
						// Negative values are clamped, so -5 is stored as 0.
						if (userMessageLastTime < 0)
							userMessageLastTime = 0;
						result.setLastMessageTime(userMessageLastTime);
					}
				}
				// Enabled is set after the loop even when every entry was skipped. Only a
				// JSONException leaves it unset.
				result.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class MessageListResult extends ListItemInfo {
		private ArrayList<MessageInfo> messages;
		private long lastMessageTime;

		public long getLastMessageTime() {
			return lastMessageTime;
		}

		public void setLastMessageTime(long lastMessageTime) {
			this.lastMessageTime = lastMessageTime;
		}

		public ArrayList<MessageInfo> getMessages() {
			return messages;
		}

		public void setMessages(ArrayList<MessageInfo> messages) {
			this.messages = messages;
		}
	}
}
