/*
 * Posts a reply to a comment and parses the server's answer into a status, the comment and its
 * reply path. replyComment builds one type-51 parameter table, records the type in expectedTypes
 * and sends it through CommentHttpRequest. Unlike the other requests here, CommentHttpRequest
 * overrides the method, headers, query string and body. The handler then fills a CommentResult
 * from each reply entry that has code 1 and non-null data. Exceptions from sending propagate to
 * the caller.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.CommentInfo;
import com.zaltatro.game.entity.ReplyPathInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentApi extends NetworkRequester
{
	public static class CommentResult extends ListItemInfo
	{
		/**
		 * Each of these stays at its default when the matching key is absent or null in the data
		 * object.
		 */
		private CommentInfo commentInfo;
		private int status;
		private ReplyPathInfo replyList;

		public CommentResult()
		{
			// Runs only when DebugConfig.enabled is set. Printing Hack.class has no effect on
			// the object.
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		
		public ReplyPathInfo getReplyList() {
			return replyList;
		}
		public void setReplyList(ReplyPathInfo replyList) {
			this.replyList = replyList;
		}
		public CommentInfo getCommentInfo() {
			return commentInfo;
		}
		public void setCommentInfo(CommentInfo commentInfo) {
			this.commentInfo = commentInfo;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
	}
	private class CommentResponseHandler extends BaseResponseHandler<CommentResult>
	{
		private CommentResponseHandler()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(CommentResult result, String response) 
		{
			try 
			{
				JSONArray jsonList = new JSONArray(response);
				int count = jsonList.length();
				for (int i = 0; i < count && i < expectedTypes.size(); i++) 
				{
					JSONObject rootObject = jsonList.getJSONObject(i);
					JSONObject resultObject = rootObject.getJSONObject("res");
					int type = rootObject.getInt("i");
					if (resultObject.getInt("code") != 1 || resultObject.isNull("data"))
					{
						continue;
					}
				
					if (type == 51)
					{
						JSONObject dataObject = resultObject.getJSONObject("data");				
						// Each optional field is checked with isNull first because getInt and
						// getJSONObject throw on a missing key, and a throw would abort the whole
						// parse, including enabling the result.
						if (!dataObject.isNull("status")) {
							result.setStatus(dataObject.getInt("status"));
						}
						
						if (!dataObject.isNull("commentinfo")) {
							result.setCommentInfo(CommentInfo.parse(dataObject
									.getJSONObject("commentinfo")));
						}
						
						if(!dataObject.isNull("replylist"))
						{
							// optJSONObject returns null when "replylist" holds something other
							// than an object, such as an array, so the reply path is then left
							// unset instead of failing.
							JSONObject commentList = dataObject.optJSONObject("replylist");
							if (commentList != null) {
								result.setReplyList(ReplyPathInfo
										.parseFromJson(commentList));
							}
							
						}
					}
					// Set inside the loop for every entry that passes the code and data check,
					// whatever its type, so a code-1 entry of another type also enables the
					// result.
					result.setEnabled(true);
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	private ArrayList<Integer> expectedTypes; // 期望的请求
	
	public CommentApi()
	{
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		expectedTypes = new ArrayList<Integer>();
	}
	
	public CommentResult replyComment(long commentId,long replyId,String content) throws Exception
	{
		ArrayList<Hashtable<String, Object>> paramsList = new ArrayList<Hashtable<String, Object>>();

		// 回复评论
		Hashtable<String, Object> diceRequest = new Hashtable<String, Object>();
		diceRequest.put("i", 51);
		diceRequest.put("id", commentId);
		diceRequest.put("replyid", replyId);
		diceRequest.put("content", content);
		paramsList.add(diceRequest);
		// The handler reads at most as many reply entries as this list holds; the list grows by
		// one on each call on the same instance.
		expectedTypes.add(51);

		CommentHttpRequest httpRequest = new CommentHttpRequest();
		CommentResponseHandler handler = new CommentResponseHandler();
		CommentResult result = new CommentResult();

		httpRequest.setParams(paramsList);
		sendRequest(httpRequest, handler);
		handler.getResponseData(result);

		return result;
	}
	
	
	private class CommentHttpRequest extends BaseApiV2Request
	{
		private CommentHttpRequest()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public Header[] getHttpHeaders() {
			// Declares a form-encoded body, matching the entity built below from the base class's
			// parameter string.
			return new Header[] {new BasicHeader("Content-Type", "application/x-www-form-urlencoded")};
		}
		
		@Override
		public String getGetRequestParams(){
			// Returns a fixed route string in place of the base class's parameters, which go into
			// the POST body instead.
			return "?r=GameCenter/index";
		}
		
		@Override
		public HttpEntity getPostRequestEntity(){
			HttpEntity entity=null;
			try {
				// Calls the base class's getGetRequestParams, bypassing the override above, so the
				// body carries whatever the base class builds while the override supplies only the
				// route. If the encoding is unsupported, the stack trace is printed and a null
				// entity is returned.
				entity = new StringEntity(super.getGetRequestParams());
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public String getUrl() 
		{
			return GameUrlProvider.getBaseUrl();
		}
		
		@Override
		public String getRequestType(){
			return "POST";
		}
	}
}
