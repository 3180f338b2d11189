/*
 * Requests one page of rush-buy goods classes and parses the reply into a RushBuyClassResult list.
 * fetchRushBuyClasses sends a single entry with code 67, carrying only pageSize and page, and
 * records the code in requestIds. The inner parser reads requestIds as its loop bound and only
 * accepts reply entries tagged 67. Send failures are printed and a result object is still
 * returned.
 */
package com.zaltatro.game.request;

import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢购分类
 */
public class RushBuyClassTask extends NetworkRequester {
    /**
     * Codes sent by this task. The list is appended on each fetch and never cleared.
     */
    private ArrayList<Integer> requestIds;

    public RushBuyClassTask() {
        requestIds = new ArrayList<Integer>();
    }

    public RushBuyClassResult fetchRushBuyClasses(int pageSize,int page,int allClass,int platformId) {
        ArrayList<Hashtable<String, Object>> reqParams = new ArrayList<Hashtable<String, Object>>();

        {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            int requestCode = 67;

            params.put("i", requestCode);
            params.put("pagesize", pageSize); 
            params.put("page", page);
            
            reqParams.add(params);
            requestIds.add(requestCode);
        }

        RushBuyClassRequest req = new RushBuyClassRequest();
        RushBuyClassParser parser = new RushBuyClassParser();
        RushBuyClassResult result = new RushBuyClassResult();

        req.setParams(reqParams);
        
		// A send failure is only printed. Parsing and the return still happen, and the result then
		// has no classes and an unset enabled flag unless the parse fills them.
		try {
			sendRequest(req, parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        parser.getResponseData(result);

        return result;
    }

    private class RushBuyClassRequest extends BaseApiV2Request {
        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    private class RushBuyClassParser extends BaseResponseHandler<RushBuyClassResult> {
        @Override
        protected void parseResponse(RushBuyClassResult result, String respStr) {
            try {
            	JSONArray array = new JSONArray(respStr);
            	// The loop reads no more entries than requestIds holds. With one code on a fresh
            	// task, that is the first entry only.
            	for (int i = 0, length = array.length(); i < length && i < requestIds.size(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    JSONObject json = item.getJSONObject("res");
                    int requestCode = item.getInt("i");

                    // An entry with a code other than 1 or with null data is skipped, so a failing
                    // reply leaves classes null rather than empty.
                    if (json.getInt("code") != 1 || json.isNull("data")) {
                        continue;
                    }

                    // Entries tagged with any code other than 67 are ignored, even when
                    // successful.
                    if (requestCode != 67) {
                        continue;
                    }

                    ArrayList<RushBuyGoodsClassInfo> classes = new ArrayList<RushBuyGoodsClassInfo>();
                    JSONArray classesArray = null;
                    
                    if (!json.isNull("data")){
                    	classesArray = json.getJSONArray("data");
                    	if (classesArray != null) {
                        	for (int j = 0, classCount = classesArray.length(); j < classCount; j++) {
                        		JSONObject classObj = classesArray.getJSONObject(j);
                        		RushBuyGoodsClassInfo info = RushBuyGoodsClassInfo.fromJson(classObj);
                        		// A null from fromJson is dropped, so classes may hold fewer items
                        		// than the data array.
                        		if(null != info)
                        		{
                        			classes.add(info);
                        		}
                        	}
                        }
                    }
                    // Classes and enabled are set per accepted entry, so a later 67 entry replaces
                    // the list from an earlier one.
                    result.setClasses(classes);
                    result.setEnabled(true);
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static holder for the parsed class list. getClasses returns null when no entry was accepted.
     */
    public static class RushBuyClassResult extends ListItemInfo {
        private ArrayList<RushBuyGoodsClassInfo> classes;

        public ArrayList<RushBuyGoodsClassInfo> getClasses() {
            return classes;
        }

        public void setClasses(ArrayList<RushBuyGoodsClassInfo> classes) {
            this.classes = classes;
        }
    }
}
