/*
 * Sends the apps known on the device (package name, version code, version name) to the server as
 * interface 29, and parses back a list of game entries as AppInfo objects. queryGameList turns the
 * input list into a JSON array, records 29 in requestCodes and sends a GameListRequest through the
 * inherited sendRequest. That request is a form-encoded POST to the base URL with a
 * GameCenter/index route. GameListParser then fills a GameListResult. A null or empty input list
 * skips the request entirely and returns null.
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
import com.zaltatro.game.entity.AppInfo;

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

/**
 * 游戏列表请求类
 * 
 */
public class GameListQuery extends NetworkRequester {

    /**
     * Interface codes sent so far, in send order. The parser reads no more reply items than this
     * holds, and the shown code only appends to it.
     */
    private ArrayList<Integer> requestCodes;
    public GameListQuery() {
	if (DebugConfig.enabled) {
	    System.out.println(Hack.class);
	}
	requestCodes = new ArrayList<Integer>();
    }

    public GameListResult queryGameList(ArrayList<AppInfo> appList) throws Exception {
	ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
	Hashtable<String, Object> query;
	JSONArray jsonArray = null;

	// A null or empty list leaves jsonArray null, which skips the whole request block below and
	// makes the method return null.
	if (appList != null && appList.size() > 0) {
	    try {
		AppInfo appInfo;
		JSONObject jsonObject;
		jsonArray = new JSONArray();
		int size = appList.size();
		for (int i = 0; i < size; i++) {
		    appInfo = appList.get(i);
		    jsonObject = new JSONObject();
		    // Null package and version names are sent as empty strings, so every entry carries all
		    // three keys.
		    jsonObject.put("packageName", appInfo.getPackageName() == null ? "" : appInfo.getPackageName());
		    jsonObject.put("versionCode", appInfo.getVersionCode());
		    jsonObject.put("versionName", appInfo.getVersionName() == null ? "" : appInfo.getVersionName());
		    jsonArray.put(jsonObject);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	GameListResult result = null;
	if (jsonArray != null) {
	    query = new Hashtable<String, Object>();
	    query.put("i", 29);
	    query.put("gameList", jsonArray);
	    params.add(query);
	    requestCodes.add(29);

	    BaseApiV2Request request = new GameListRequest();
	    ResponsePackage responseHandler = new GameListParser();

	    result = new GameListResult();
	    request.setParams(params);
	    sendRequest(request, responseHandler);
	    responseHandler.getResponseData(result);
	}
	return result;
    }

    public static class GameListResult extends ListItemInfo {
	private ArrayList<AppInfo> appList;

	public GameListResult() {
	    if (DebugConfig.enabled) {
		System.out.println(Hack.class);
	    }
	}

	public ArrayList<AppInfo> getAppList() {
	    return appList;
	}

	public void setAppList(ArrayList<AppInfo> appList) {
	    this.appList = appList;
	}
    }

    private class GameListParser extends BaseResponseHandler<GameListResult> {

	private GameListParser() {
	    if (DebugConfig.enabled) {
		System.out.println(Hack.class);
	    }
	}

	@Override
	protected void parseResponse(GameListResult result, String responseString) {
	    try {
		JSONArray requestArray = new JSONArray(responseString);

		int requestSize = requestArray.length();

		// 遍历interface请求的响应数据
		JSONObject item;
		JSONObject resJson;
		int requestCode;

		// Bounded by both the reply length and requestCodes, so a longer reply cannot push the
		// loop past the codes that were sent.
		for (int i = 0; i < requestSize && i < requestCodes.size(); i++) {
		    item = requestArray.getJSONObject(i);
		    requestCode = item.getInt("i");
		    resJson = item.getJSONObject("res");

		    // An item counts only if its code is 1, its own i field is 29 and data is non-null.
		    // Any other item is skipped without touching result.
		    if (resJson.getInt("code") == 1 && requestCode == 29 && !resJson.isNull("data")) {
			// 请求成功
			JSONArray jsonArray = resJson.getJSONArray("data");

			if (jsonArray != null) {
			    ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
			    int size = jsonArray.length();
			    JSONObject jsonObject;
			    AppInfo appInfo;
			    // Each game is read with strict getters, so one entry missing a key, for example
			    // filehash, throws a JSONException. That ends the whole parse, leaving result with
			    // neither an app list nor enabled set. gameid, packagebytes and onlinetime are
			    // read as int and widened to long.
			    for (int index = 0; index < size; index++) {
				jsonObject = jsonArray.getJSONObject(index);
				appInfo = new AppInfo(8);
				appInfo.setAppId((long) jsonObject.getInt("gameid"));
				appInfo.setAppName(jsonObject.getString("gamename"));
				appInfo.setClassName(jsonObject.getString("classname"));
				appInfo.setPackageName(jsonObject.getString("packagename"));
				appInfo.setDownloadUrl(jsonObject.getString("packageaddress"));
				appInfo.setFileSize((long) jsonObject.getInt("packagebytes"));
				appInfo.setFileHash(jsonObject.getString("filehash"));
				appInfo.setVersionName(jsonObject.getString("versionname"));
				appInfo.setVersionCode(jsonObject.getInt("versioncode"));
				appInfo.setOldVersionName(jsonObject.getString("oldVersionname"));
				appInfo.setTag(jsonObject.getInt("gametag"));
				appInfo.setSummary(jsonObject.getString("updatecontent"));
				appInfo.setDownloadNum(jsonObject.getInt("download"));
				appInfo.setIconUrl(jsonObject.getString("icon"));
				appInfo.setHotValue(jsonObject.getInt("hot"));
				appInfo.setHowLongToPublish((long) jsonObject.getInt("onlinetime"));
				appInfo.setIsPublish(jsonObject.getInt("isPublish"));
				appList.add(appInfo);
			    }
			    // Only reached after every entry parsed, so result never holds a partly built
			    // list.
			    result.setAppList(appList);
			    result.setEnabled(true);
			}
		    }
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
    }

    private class GameListRequest extends BaseApiV2Request {

	private GameListRequest() {
	    if (DebugConfig.enabled) {
		System.out.println(Hack.class);
	    }
	}

	@Override
	public Header[] getHttpHeaders() {
	    // Declares the POST body as form-encoded data.
	    Header[] headers = new Header[1];
	    headers[0] = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");
	    return headers;
	}

	@Override
	public String getGetRequestParams() {
	    return "?r=GameCenter/index";
	}

	@Override
	public HttpEntity getPostRequestEntity() {
	    StringEntity entity = null;
	    try {
		// If the encoding is unsupported, the exception is printed and the entity stays null.
		entity = new StringEntity(super.getGetRequestParams());
	    } catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	    }
	    return entity;
	}

	@Override
	public String getRequestType() {
	    // Overrides the request type so the parameters travel in the body built above.
	    return "POST";
	}

	@Override
	public String getUrl() {
	    return GameUrlProvider.getBaseUrl();
	}
    }
}
