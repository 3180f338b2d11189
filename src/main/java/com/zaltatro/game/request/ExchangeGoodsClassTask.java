/*
 * Fetches one page of exchange goods classes from the game API and turns the JSON reply into an
 * ExchangeGoodsClassResult. fetchExchangeGoodsClasses builds a single parameter table tagged with
 * request code 43 and records that code in requestCodes. It sends the table through an
 * ExchangeGoodsClassRequest aimed at GameUrlProvider.getApiUrl(), then reads the result out of an
 * ExchangeGoodsClassParser. The parser walks the reply array, keeps only entries whose res.code is
 * 1, and builds the list from each entry's data array. requestCodes is shared between the fetch
 * and the parser, so a code must be added before sendRequest runs.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeGoodsClassTask extends NetworkRequester {

    /**
     * Result holder; mExchangeGoodsClasses stays null unless the parser reaches a successful entry
     * with code 43, while the enabled flag marks that the reply was read as JSON.
     */
    public static class ExchangeGoodsClassResult extends ListItemInfo {

        ArrayList<ExchangeGoodsClassInfo> mExchangeGoodsClasses;

        public ExchangeGoodsClassResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        /**
         * @return exchangeGoodsClasses
         */
        public ArrayList<ExchangeGoodsClassInfo> getExchangeGoodsClasses() {
            return mExchangeGoodsClasses;
        }

        /**
         * @param exchangeGoodsClasses
         *            要设置的 exchangeGoodsClasses
         */
        public void setExchangeGoodsClasses(ArrayList<ExchangeGoodsClassInfo> exchangeGoodsClasses) {
            this.mExchangeGoodsClasses = exchangeGoodsClasses;
        }

    }

    /**
     * Request codes appended by each fetch call and never removed here; the parser reads at most
     * this many reply entries, so a second call on the same task raises the bound from 1 to 2.
     */
    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    public ExchangeGoodsClassTask() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Exceptions thrown by sendRequest are not caught here and reach the caller; page and pageSize
     * are passed through without any range check.
     */
    public ExchangeGoodsClassResult fetchExchangeGoodsClasses(int page,
            int pageSize) throws Exception {

        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param1 = new Hashtable<String, Object>();
        param1.put("i", 43);
        param1.put("page", page);
        param1.put("pagesize", pageSize);
        params.add(param1);
        // Added before sending so that the parser's loop bound, requestCodes.size(), is at least 1
        // when the reply is handled.
        requestCodes.add(43);

        ExchangeGoodsClassRequest req = new ExchangeGoodsClassRequest();
        ExchangeGoodsClassParser parser = new ExchangeGoodsClassParser();
        ExchangeGoodsClassResult result = new ExchangeGoodsClassResult();
        req.setParams(params);
        sendRequest(req, parser);
        // Called only after sendRequest has returned; result is a new object on every call, so
        // nothing carries over from earlier fetches.
        parser.getResponseData(result);
        return result;
    }

    private class ExchangeGoodsClassRequest extends BaseApiV2Request {

        private ExchangeGoodsClassRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    private class ExchangeGoodsClassParser extends
            BaseResponseHandler<ExchangeGoodsClassResult> {

        private ExchangeGoodsClassParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        /**
         * Expects data to be a JSON array of objects shaped like {"i": code, "res": {"code": n,
         * "data": [...]}}; a missing "res", "i" or "code" throws JSONException, which is caught
         * below and ends parsing.
         */
        @Override
        protected void parseResponse(ExchangeGoodsClassResult result,
                String data) {

            try {
                JSONArray json = new JSONArray(data);
                int size = json.length();
                // Reads entries only up to the smaller of the reply length and the number of codes
                // sent; for example, three entries with one code recorded means only the first is
                // read.
                for (int i = 0; i < size && i < requestCodes.size(); i++) {

                    JSONObject obj = json.getJSONObject(i);
                    JSONObject response = obj.getJSONObject("res");
                    int reqCode = obj.getInt("i");
                    int code = response.getInt("code");
                    // Entries with any code other than 1 are skipped without touching the result.
                    if (code != 1) {
                        continue;
                    }
                    switch (reqCode) {
                    case 43:
                        // An entry whose data is null or absent still stores an empty list, so a
                        // successful reply gives callers an empty list rather than null.
                        ArrayList<ExchangeGoodsClassInfo> infos = new ArrayList<ExchangeGoodsClassInfo>();
                        if (!response.isNull("data")) {
                            JSONArray jsonArray = response
                                    .getJSONArray("data");

                            if (jsonArray != null) {
                                int dataSize = jsonArray.length();
                                for (int j = 0; j < dataSize; j++) {
                                    JSONObject jsonObj = jsonArray
                                            .getJSONObject(j);
                                    ExchangeGoodsClassInfo info = ExchangeGoodsClassInfo
                                            .fromJson(jsonObj);
                                    // Null results from fromJson are dropped, so the list can be
                                    // shorter than the data array.
                                    if (info != null) {
                                        infos.add(info);
                                    }
                                }
                            }
                        }
                        result.setExchangeGoodsClasses(infos);
                        break;
                    default:
                        break;
                    }
                }
                // Set once after the loop even when every entry was skipped, so enabled means the
                // reply parsed, not that classes were found; a JSONException earlier leaves it
                // unset.
                result.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
