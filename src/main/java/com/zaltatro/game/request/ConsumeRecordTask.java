/*
 * Fetches a list of consume records with a signed GET request and turns the JSON reply into
 * LinkInfo items. fetchConsumeRecords builds the query parameters, sends a ConsumeRecordRequest
 * with a ConsumeRecordResponseHandler, and passes a ConsumeRecordResult to
 * handler.getResponseData. The handler reads response.code. Any value other than "0" or "Success"
 * stores the prompt text. Otherwise each entry of the top-level result array becomes one LinkInfo.
 * In both cases the result is marked enabled once the code branch has run.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseGetRequest;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.UuidHelper;
import com.zaltatro.game.entity.LinkInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeRecordTask extends NetworkRequester
{

    public ConsumeRecordTask() 
    {
    }

    /**
     * Returns null, not an empty result, if sending or reading the response throws, so callers
     * must check for null. A reply that parses but carries an error code still returns a result,
     * with its records left null because setRecords is never called on that path.
     */
    public ConsumeRecordResult fetchConsumeRecords()
    {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put( "merchantid", 88 );
        params.put( "appid", UuidHelper.configLong );
        params.put( "kg_token", Environment.getToken() );
        params.put( "type", 2 );
        // The sign covers the same merchant id 88 and appid value sent above, plus
        // UuidHelper.configText, which is not itself sent as a parameter.
        params.put( "sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText) );  
       
        ConsumeRecordRequest request = new ConsumeRecordRequest();
        ResponsePackage handler = new ConsumeRecordResponseHandler();
        ConsumeRecordResult result = new ConsumeRecordResult();
        request.setExtraParams(params);
        try
        {
            sendRequest(request, handler);
            handler.getResponseData(result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Keeps the base GET request behaviour and only sets the API type to 8.
     */
    private class ConsumeRecordRequest extends BaseGetRequest
    {

        @Override
        public int getApiType()
        {
            return 8;
        }

    }

    /**
     * Holds either the parsed records or an error prompt, never both from one reply; enabled is
     * set by the handler after the code branch runs.
     */
    public static class ConsumeRecordResult extends ListItemInfo
    {
        private ArrayList<LinkInfo> records;

        private String errorPrompt;

        public ConsumeRecordResult() 
        {
        }

        public ArrayList<LinkInfo> getRecords()
        {
            return records;
        }

        public void setRecords(ArrayList<LinkInfo> records)
        {
            this.records = records;
        }


        public void setErrorPrompt(String prompt)
        {
            this.errorPrompt = prompt;
        }
    }

    private class ConsumeRecordResponseHandler extends BaseResponseHandler<ConsumeRecordResult>
    {

        @Override
        protected void parseResponse(ConsumeRecordResult info, String content)
        {
            try
            {
                JSONObject jObj = new JSONObject(content);
                if (jObj != null) 
                {
                    JSONObject responseObj = jObj.getJSONObject("response");
                    if(responseObj != null)
                    {
                        String responseCodeStr = responseObj.getString("code");
                        // The comparison ignores case, so "0", "success" and "SUCCESS" all take
                        // the records branch, while "1" stores the prompt instead.
                        if(!responseCodeStr.equalsIgnoreCase("0") && (!responseCodeStr.equalsIgnoreCase("Success")))
                        {
                            info.setErrorPrompt(responseObj.getString("prompt"));
                        }
                        else
                        {
                            // Records come from the top-level result key, not from inside
                            // response. A missing array makes getJSONArray throw JSONException,
                            // which the catch below only logs, so setEnabled is skipped.
                            JSONArray jArr = jObj.getJSONArray("result"); 
                            if(jArr!= null)
                            {
                                ArrayList<LinkInfo> linkList = new ArrayList<LinkInfo>();
                                for (int i = 0; i < jArr.length(); i++)
                                {
                                    JSONObject jobj = jArr.getJSONObject(i);
                                    LinkInfo cInfo = new LinkInfo();
                                    String consume_title = jobj.getString("consume_title");
                                    String consume_money = jobj.getString("consume_money");
                                    String consume_time = jobj.getString("consume_time");
                                    // The LinkInfo fields carry consume data, all as strings: desc
                                    // holds the title, name holds the amount and url holds the
                                    // time.
                                    cInfo.setDesc(consume_title);
                                    cInfo.setName(consume_money);
                                    cInfo.setUrl(consume_time);
                                    linkList.add(cInfo); 
                                }
                                info.setRecords(linkList);             
                            }
                        }
                        info.setEnabled(true);
                    }
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }  
        }

    }
}
