/*
 * Fetches one page of participation records for an activity through the same batched API the home
 * page uses. fetchParticipations sends a single query with code 2006, records that code in
 * requestCodes, and has ParticipationHandler parse the reply array into a ParticipationResponse.
 * Errors from sending propagate to the caller, while JSON errors are printed.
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
import com.zaltatro.game.entity.ParticipationInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipationRequest extends NetworkRequester
{
  /**
   * Grows by one on each fetchParticipations call and is never cleared. The handler reads only its
   * size, as the cap on entries.
   */
  private ArrayList<Integer> requestCodes = new ArrayList();
  
  public ParticipationRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  public ParticipationResponse fetchParticipations(long actId, int page, int pageSize)
    throws Exception
  {
    ArrayList queries = new ArrayList();
    Hashtable query2006 = new Hashtable();
    query2006.put("i", Integer.valueOf(2006));
    // The numbers are sent as strings, so actId 42 becomes "42", unlike the Integer values in the
    // home page query.
    query2006.put("actid", actId + "");
    query2006.put("page", page + "");
    query2006.put("pagesize", pageSize + "");
    queries.add(query2006);
    this.requestCodes.add(Integer.valueOf(2006));
    ParticipationUrl localParticipationUrl = new ParticipationUrl();
    ResponsePackage localResponseHandler = new ParticipationHandler();
    ParticipationResponse localParticipationResponse = new ParticipationResponse();
    localParticipationUrl.setParams(queries);
    sendRequest(localParticipationUrl, localResponseHandler);
    localResponseHandler.getResponseData(localParticipationResponse);
    return localParticipationResponse;
  }
  
  private class ParticipationHandler extends BaseResponseHandler<ParticipationRequest.ParticipationResponse>
  {
    private ParticipationHandler()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    protected void parseResponse(ParticipationRequest.ParticipationResponse result, String response)
    {
      try
      {
        JSONArray entries = new JSONArray(response);
        int entryCount = entries.length();
        // With one recorded code, a fresh instance reads only the first entry. On reuse the cap
        // rises by one per call.
        for (int entryIndex = 0; (entryIndex < entryCount) && (entryIndex < ParticipationRequest.this.requestCodes.size()); entryIndex++)
        {
          JSONObject entry = entries.getJSONObject(entryIndex);
          JSONObject res = entry.getJSONObject("res");
          int id = entry.getInt("i");
          // Entries with another code, or with a res code other than 1, are skipped without
          // touching participations. If several 2006 entries pass, the last one's list replaces
          // the earlier ones.
          if ((res.getInt("code") == 1) && (id == 2006))
          {
            // optJSONArray and optJSONObject return null instead of throwing, so a missing or
            // non-array data is skipped. Items for which fromJson returns null are left out.
            JSONArray data = res.optJSONArray("data");
            if (data != null)
            {
              ArrayList<ParticipationInfo> participations = new ArrayList<ParticipationInfo>();
              for (int itemIndex = 0; itemIndex < data.length(); itemIndex++)
              {
                ParticipationInfo localParticipationInfo = ParticipationInfo.fromJson(data.optJSONObject(itemIndex));
                if (localParticipationInfo != null) {
                  participations.add(localParticipationInfo);
                }
              }
              result.setParticipations(participations);
            }
          }
        }
        // Set after the loop whatever matched, so a reply of "[]" gives enabled with
        // participations still null. Only a JSONException skips it.
        result.setEnabled(true);
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    }
  }
  
  public static class ParticipationResponse
    extends ListItemInfo
  {
    private ArrayList<ParticipationInfo> participations;
    
    public ParticipationResponse()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    public ArrayList<ParticipationInfo> getParticipations()
    {
      return this.participations;
    }
    
    public void setParticipations(ArrayList<ParticipationInfo> participations)
    {
      this.participations = participations;
    }
  }
  
  private class ParticipationUrl
    extends BaseApiV2Request
  {
    private ParticipationUrl()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    public String getUrl()
    {
      return GameUrlProvider.getApiUrl();
    }
  }
}
