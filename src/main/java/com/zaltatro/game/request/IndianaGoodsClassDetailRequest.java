/*
 * Asks the base URL for one goods-class record by actid and parses it into an
 * IndianaGoodsClassDetailResult. fetchGoodsClass records code 2002 in requestCodes and sends a
 * single-entry batch. The inner parser uses the same list as its bound on reply entries and stores
 * the parsed record on the result.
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
import com.zaltatro.game.entity.IndianaGoodsClassInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndianaGoodsClassDetailRequest extends NetworkRequester {

	/**
	 * Read by the parser as the upper bound on reply entries; fetchGoodsClass appends 2002 on each
	 * call.
	 */
	private ArrayList<Integer> requestCodes;

	public IndianaGoodsClassDetailRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestCodes = new ArrayList<Integer>();
	}

	public IndianaGoodsClassDetailResult fetchGoodsClass(long actid)
			throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		// A single table whose "i" of 2002 is what the parser's switch matches on the way back.
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		hashtable.put("i", 2002);
		hashtable.put("actid", actid);
		params.add(hashtable);
		requestCodes.add(2002);
		IndianaGoodsClassDetailEndpoint endpoint = new IndianaGoodsClassDetailEndpoint();
		ResponsePackage holder = new IndianaGoodsClassDetailParser();
		IndianaGoodsClassDetailResult ret = new IndianaGoodsClassDetailResult();
		endpoint.setParams(params);
		// Exceptions from sending propagate out of this method; ret is passed to the holder only
		// after sendRequest returns.
		sendRequest(endpoint, holder);
		holder.getResponseData(ret);
		return ret;
	}

	private class IndianaGoodsClassDetailEndpoint extends BaseApiV2Request {
		private IndianaGoodsClassDetailEndpoint() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}
	}

	private class IndianaGoodsClassDetailParser extends
			BaseResponseHandler<IndianaGoodsClassDetailResult> {
		private IndianaGoodsClassDetailParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(IndianaGoodsClassDetailResult ret,
				String responseData) {
			try {
				JSONArray jarray = new JSONArray(responseData);
				JSONObject jobj, jres;
				int i, code, t, len = jarray.length();
				// With one recorded code, only the first reply entry is examined.
				for (i = 0; (i < len) && (i < requestCodes.size()); ++i) {
					jobj = jarray.getJSONObject(i);
					jres = jobj.getJSONObject("res");
					t = jobj.getInt("i");
					code = jres.getInt("code");
					if (code != 1)
						continue;
					// A null or absent "data" skips the entry before the switch, leaving
					// goodsClass null.
					if (jres.isNull("data"))
						continue;
					switch (t) {
					case 2002:
						IndianaGoodsClassInfo classInfo = IndianaGoodsClassInfo.parseFromJson(jres.optJSONObject("data"));
						// A null record from parseFromJson leaves goodsClass at its previous
						// value, null on a new result.
						if (classInfo != null) {
							ret.setGoodsClass(classInfo);
						}
						break;
					}
				}

				// Reached only when no JSONException was thrown.
				ret.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class IndianaGoodsClassDetailResult extends ListItemInfo {
		private IndianaGoodsClassInfo goodsClass;

		public IndianaGoodsClassDetailResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public IndianaGoodsClassInfo getGoodsClass() {
			return goodsClass;
		}

		public void setGoodsClass(IndianaGoodsClassInfo goodsClass) {
			this.goodsClass = goodsClass;
		}
	}
}
