/*
 * Fetches one page of goods classes from the base URL and parses them into an
 * IndianaGoodsClassListResult. fetchGoodsClassList records code 2005 and sends the paging values.
 * The inner parser walks the reply within the bound set by requestCodes and collects every entry
 * that parses into a record.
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

public class IndianaGoodsClassListRequest extends NetworkRequester {

	private ArrayList<Integer> requestCodes;

	public IndianaGoodsClassListRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestCodes = new ArrayList<Integer>();
	}

	public IndianaGoodsClassListResult fetchGoodsClassList(int pageTime,
			int pageSize) throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		hashtable.put("i", 2005);
		// page and pagesize are sent as strings built by concatenation, so 2 becomes "2".
		hashtable.put("page", pageTime + "");
		hashtable.put("pagesize", pageSize + "");
		params.add(hashtable);
		requestCodes.add(2005);
		IndianaGoodsClassListEndpoint endpoint = new IndianaGoodsClassListEndpoint();
		ResponsePackage holder = new IndianaGoodsClassListParser();
		IndianaGoodsClassListResult ret = new IndianaGoodsClassListResult();
		endpoint.setParams(params);
		sendRequest(endpoint, holder);
		holder.getResponseData(ret);
		return ret;
	}

	private class IndianaGoodsClassListEndpoint extends BaseApiV2Request {
		private IndianaGoodsClassListEndpoint() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}
	}

	private class IndianaGoodsClassListParser extends
			BaseResponseHandler<IndianaGoodsClassListResult> {
		private IndianaGoodsClassListParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(IndianaGoodsClassListResult ret,
				String responseData) {
			try {
				JSONArray jarray = new JSONArray(responseData);
				JSONObject jobj, jres;
				JSONArray jdatas;
				int i, code, t, len = jarray.length();
				// Bounded by requestCodes, which gains one code per call, so on a new instance
				// only index 0 is read.
				for (i = 0; (i < len) && (i < requestCodes.size()); ++i) {
					jobj = jarray.getJSONObject(i);
					jres = jobj.getJSONObject("res");
					t = jobj.getInt("i");
					code = jres.getInt("code");
					if (code != 1)
						continue;
					switch (t) {
					case 2005:
						// A JSON null gives null through the explicit check, and a non-array
						// "data" gives null through optJSONArray; either way goodsClasses stays
						// unset.
						jdatas = jres.isNull("data") ? null : jres.optJSONArray("data");
								
						if (jdatas != null) {
							ArrayList<IndianaGoodsClassInfo> goodsClasses = new ArrayList<IndianaGoodsClassInfo>();
							for(int ii = 0; ii < jdatas.length(); ++ii) {
								// optJSONObject yields null for a non-object item, and records
								// that parse to null are dropped, so the list can be shorter than
								// the reply array.
								IndianaGoodsClassInfo classInfo = IndianaGoodsClassInfo.parseFromJson(jdatas.optJSONObject(ii));
								if(classInfo != null)
									goodsClasses.add(classInfo);
							}
							// An empty "data" array still sets an empty list, while a missing one
							// leaves the field null.
							ret.setGoodsClasses(goodsClasses);
						}
						break;
					default:
						break;
					}
				}

				// Set only when no JSONException escaped the loop.
				ret.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class IndianaGoodsClassListResult extends ListItemInfo {
		private ArrayList<IndianaGoodsClassInfo> goodsClasses;

		public IndianaGoodsClassListResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public ArrayList<IndianaGoodsClassInfo> getGoodsClasses() {
			return goodsClasses;
		}

		public void setGoodsClasses(ArrayList<IndianaGoodsClassInfo> goodsClasses) {
			this.goodsClasses = goodsClasses;
		}
	}
}
