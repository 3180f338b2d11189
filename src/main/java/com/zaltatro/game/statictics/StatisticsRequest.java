/*
 * Provides the shared send pipeline for statistics requests. Subclasses supply parameters through
 * fillParams and a URL through getUrl. send() checks connectivity and the canSend hook, fills and
 * logs the parameters, wraps them in a list for setParams, and passes the request to
 * NetworkManager as both request and response handler. Replies come back through setContext, which
 * passes non-null data to handleResult. onError is an empty hook for failures, and the two
 * exception callbacks only log.
 */
package com.zaltatro.game.statictics;

import android.content.Context;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.NetworkConstants;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;

/**
 * 用于统计请求服务器的Request抽象类
 */
public abstract class StatisticsRequest extends BaseApiV2Request implements ResponsePackage {
	protected Context context;
	/**
	 * send() appends requestParams here and hands the list to setParams. Callers build a new instance
	 * per event.
	 */
	private ArrayList<Hashtable<String, Object>> paramsList;
	/**
	 * Created once per instance, and fillParams writes into this same table.
	 */
	private Hashtable<String, Object> requestParams;
	private Header[] headers;

	public StatisticsRequest(Context contex) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.paramsList = new ArrayList<Hashtable<String, Object>>();
		this.requestParams = new Hashtable<String, Object>();
		this.context = contex;
	}

	@Override
	public void getResponseData(Object data) {
	}

	/**
	 * 发送此次请求
	 */
	public void send() {
		// The checks run in order and each failure returns right after onError, so a request made
		// while offline never calls fillParams.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			onError("network error");
			return;
		}
		if (!canSend()) {
			onError("can't send");
			return;
		}

		fillParams(this.requestParams);
		logParams(this.requestParams);
		paramsList.add(this.requestParams);
		setParams(paramsList);
		// Only getUrl and the network call are inside the try, and any exception there becomes
		// onError("server error"). Exceptions thrown by fillParams reach the caller instead.
		try {
			if (TextUtils.isEmpty(getUrl())) {
				onError("url illegal");
				return;
			}
			NetworkManager.getInstance().request(this, this);
			LogUtils.log("GameStatistics", this.toString());
		} catch (Exception e) {
			onError("server error");
			return;
		}
	}
	
	/**
	 * 打印参数值
	 * 
	 * @param params
	 */
	private void logParams(Hashtable<String, Object> params) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("businessid:" + params.get("businessid") + "\n");
			sb.append("appid:" + params.get("appid") + "\n");
			sb.append("appid2:" + params.get("appid2") + "\n");
			sb.append("positionid:" + params.get("positionid") + "\n");
			sb.append("itemid:" + params.get("itemid") + "\n");
			sb.append("positionid2:" + params.get("positionid2") + "\n");
			sb.append("statvalue:" + params.get("statvalue") + "\n");
			sb.append("--------------------");

			LogUtils.log("devlog-statics", sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for the response: null data is reported as "server error", and other bytes go to
	 * handleResult, which subclasses may override.
	 */
	public void setContext(byte[] data) {
		if (data != null) {
			handleResult(data);
		} else {
			onError("server error");
		}
	}

	public NetworkConstants.ResponseType getResponseType() {
		return NetworkConstants.ResponseType.BYTE_ARRAY;
	}

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}

	public void handleResult(byte[] data) {
		// The bytes are decoded with the platform default charset, only for logging.
		LogUtils.log("GameStatistics", this.getClass().getSimpleName() + " result:" + new String(data));
	}

	public abstract void fillParams(Hashtable<String, Object> params);

	public void onError(String str) {

	}

	/**
	 * Subclasses override this to stop sending; by default sending is always allowed.
	 */
	public boolean canSend() {
		return true;
	}

	@Override
	public String toString() {
		// Produces text such as "PositionStatisticsRequest(params-> ... . )". The header section
		// is added only when headers is non-null, and then its trailing space is removed.
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName());
		builder.append("(");
		builder.append("params-> ");
		builder.append(getGetRequestParams());
		builder.append(". ");
		if (headers != null) {
			builder.append("headers-> ");
			for (Header header : headers) {
				builder.append(header.getName());
				builder.append(":");
				builder.append(header.getValue());
				builder.append("; ");
			}
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append(")");
		return builder.toString();
	}

	public void onHeaderException(int netExceptionType, String url,
			int statusCode, Header[] headers) {
		LogUtils.log("GameStatistics", "onHeaderException->netException = " + netExceptionType + "-->url = " + url + "-->statusCode = " + statusCode);
	}

	public void onContentException(int netExceptionType, String url,
			int statusCode, byte[] content) {
		LogUtils.log("GameStatistics", "onContentException->netException = " + netExceptionType + "-->url = " + url + "-->statusCode = " + statusCode);
	}
}
