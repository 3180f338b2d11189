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

/**
 * Fetches one page of participations for an activity as a batch with a single sub-request, 2006.
 */
public class ParticipationRequest extends NetworkRequester
{
  /**
   * Only appended to. It bounds how many reply entries the handler reads.
   */
  private ArrayList<Integer> requestCodes = new ArrayList();
  
  public ParticipationRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  public ParticipationResponse fetchParticipations(long paramLong, int paramInt1, int paramInt2)
    throws Exception
  {
    ArrayList localArrayList = new ArrayList();
    Hashtable localHashtable = new Hashtable();
    localHashtable.put("i", Integer.valueOf(2006));
    // Values go in as strings, unlike the integers in the home-page batch.
    localHashtable.put("actid", paramLong + "");
    localHashtable.put("page", paramInt1 + "");
    localHashtable.put("pagesize", paramInt2 + "");
    localArrayList.add(localHashtable);
    this.requestCodes.add(Integer.valueOf(2006));
    ParticipationUrl localParticipationUrl = new ParticipationUrl();
    ResponsePackage localResponseHandler = new ParticipationHandler();
    ParticipationResponse localParticipationResponse = new ParticipationResponse();
    localParticipationUrl.setParams(localArrayList);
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
    protected void parseResponse(ParticipationRequest.ParticipationResponse paramParticipationResponse, String paramString)
    {
      try
      {
        JSONArray localJSONArray = new JSONArray(paramString);
        int i = localJSONArray.length();
        for (int j = 0; (j < i) && (j < ParticipationRequest.this.requestCodes.size()); j++)
        {
          JSONObject localJSONObject1 = localJSONArray.getJSONObject(j);
          JSONObject localJSONObject2 = localJSONObject1.getJSONObject("res");
          int k = localJSONObject1.getInt("i");
          // Entries with another code or another "i" are skipped without error.
          if ((localJSONObject2.getInt("code") == 1) && (k == 2006))
          {
            // optJSONArray returns null for a missing or non-array data, which leaves
            // participations null rather than empty.
            JSONArray localDataArray = localJSONObject2.optJSONArray("data");
            if (localDataArray != null)
            {
              ArrayList<ParticipationInfo> localArrayList = new ArrayList<ParticipationInfo>();
              for (int m = 0; m < localDataArray.length(); m++)
              {
                // optJSONObject yields null for non-object items. Null results from fromJson are
                // dropped, so the list may be shorter than the array.
                ParticipationInfo localParticipationInfo = ParticipationInfo.fromJson(localDataArray.optJSONObject(m));
                if (localParticipationInfo != null) {
                  localArrayList.add(localParticipationInfo);
                }
              }
              paramParticipationResponse.setParticipations(localArrayList);
            }
          }
        }
        // Set whenever the whole reply parses, even if no entry had code 1. Only a JSONException
        // leaves it unset.
        paramParticipationResponse.setEnabled(true);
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
    
    public void setParticipations(ArrayList<ParticipationInfo> paramArrayList)
    {
      this.participations = paramArrayList;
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
