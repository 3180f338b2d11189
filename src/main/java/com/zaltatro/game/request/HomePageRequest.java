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
import com.zaltatro.game.entity.BannerInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the home screen in a single batched API call. Page 1 also asks for two more
 * app lists and the banners, so the batch holds four sub-requests on page 1 and one on any other
 * page.
 */
public class HomePageRequest
  extends NetworkRequester
{
  /**
   * Codes of the sub-requests sent by this instance. Entries are only appended, and the handler
   * reads at most this many entries from the reply array.
   */
  private ArrayList<Integer> requestCodes = new ArrayList();
  
  public HomePageRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  /**
   * paramInt1 is the page of the request 9 list and paramInt2 the page size shared by the lists.
   * Throws whatever sendRequest throws. Parse errors are not rethrown.
   */
  public HomePageResponse fetchHomePage(int paramInt1, int paramInt2)
    throws Exception
  {
    ArrayList localArrayList = new ArrayList();
    Hashtable localHashtable1 = new Hashtable();
    localHashtable1.put("i", Integer.valueOf(9));
    localHashtable1.put("platform", Integer.valueOf(1));
    localHashtable1.put("page", Integer.valueOf(paramInt1));
    localHashtable1.put("pagesize", Integer.valueOf(paramInt2));
    localArrayList.add(localHashtable1);
    this.requestCodes.add(Integer.valueOf(9));
    Hashtable localHashtable2;
    // Only the first page carries the extra sections. Requests 72 and 73 are pinned to page 1 and
    // reuse paramInt2, so fetchHomePage(1, 20) asks for 20 items in each of the three lists.
    if (paramInt1 == 1)
    {
      localHashtable2 = new Hashtable();
      localHashtable2.put("i", Integer.valueOf(72));
      localHashtable2.put("platform", Integer.valueOf(1));
      localHashtable2.put("page", Integer.valueOf(1));
      localHashtable2.put("pagesize", Integer.valueOf(paramInt2));
      localArrayList.add(localHashtable2);
      this.requestCodes.add(Integer.valueOf(72));
      localHashtable2 = new Hashtable();
      localHashtable2.put("i", Integer.valueOf(73));
      localHashtable2.put("platform", Integer.valueOf(1));
      localHashtable2.put("page", Integer.valueOf(1));
      localHashtable2.put("pagesize", Integer.valueOf(paramInt2));
      localArrayList.add(localHashtable2);
      this.requestCodes.add(Integer.valueOf(73));
      // The banner sub-request carries no paging keys, only bannertypeid.
      localHashtable2 = new Hashtable();
      localHashtable2.put("i", Integer.valueOf(1074));
      localHashtable2.put("bannertypeid", Integer.valueOf(5));
      localArrayList.add(localHashtable2);
      this.requestCodes.add(Integer.valueOf(1074));
    }
    HomePageUrl localHomePageUrl = new HomePageUrl();
    ResponsePackage localResponseHandler = new HomePageHandler();
    HomePageResponse localHomePageResponse = new HomePageResponse();
    localHomePageUrl.setParams(localArrayList);
    sendRequest(localHomePageUrl, localResponseHandler);
    // Copies the parsed result into the response object passed in.
    localResponseHandler.getResponseData(localHomePageResponse);
    return localHomePageResponse;
  }
  
  private class HomePageHandler
    extends BaseResponseHandler<HomePageRequest.HomePageResponse>
  {
    private HomePageHandler()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    /**
     * Entries are matched to sections by their echoed "i" value, not by position, so the server
     * may return them in any order. Only entries with res.code 1 and non-null data are read. Other
     * entries leave their section null.
     */
    @Override
    protected void parseResponse(HomePageRequest.HomePageResponse paramHomePageResponse, String paramString)
    {
      try
      {
        JSONArray localJSONArray1 = new JSONArray(paramString);
        int i = localJSONArray1.length();
        // Stops at the shorter of the reply array and requestCodes.
        for (int j = 0; (j < i) && (j < HomePageRequest.this.requestCodes.size()); j++)
        {
          JSONObject localJSONObject2 = localJSONArray1.getJSONObject(j);
          JSONObject localJSONObject1 = localJSONObject2.getJSONObject("res");
          int i1 = localJSONObject2.getInt("i");
          if ((localJSONObject1.getInt("code") == 1) && (!localJSONObject1.isNull("data")))
          {
            // A fresh list per entry, so each section gets its own list.
            ArrayList<AppInfo> localArrayList = new ArrayList<AppInfo>();
            if (i1 == 9)
            {
              JSONObject localJSONObject3 = localJSONObject1.getJSONObject("data");
              if (localJSONObject3 != null)
              {
                // getString and getJSONArray throw JSONException when the key is missing. The
                // outer catch then skips every later entry and keeps what was already set.
                String str = localJSONObject3.getString("title");
                if (str != null) {
                  paramHomePageResponse.setRecommendedTitle(str);
                }
                JSONArray localJSONArray2 = localJSONObject3.getJSONArray("list");
                if (localJSONArray2 != null)
                {
                  int k = localJSONArray2.length();
                  for (int m = 0; m < k; m++)
                  {
                    JSONObject localJSONObject4 = localJSONArray2.getJSONObject(m);
                    AppInfo localAppInfo = new AppInfo(33);
                    AppInfo.fillFromJson(localAppInfo, localJSONObject4);
                    localArrayList.add(localAppInfo);
                  }
                  paramHomePageResponse.setRecommendedApps(localArrayList);
                }
              }
              // Only a successful request 9 entry marks the response enabled. The other sections
              // do not affect it.
              paramHomePageResponse.setEnabled(true);
            }
            else if (i1 == 72)
            {
              JSONObject localJSONObject3 = localJSONObject1.getJSONObject("data");
              if (localJSONObject3 != null)
              {
                String str = localJSONObject3.getString("title");
                if (str != null) {
                  paramHomePageResponse.setHotTitle(str);
                }
                JSONArray localJSONArray2 = localJSONObject3.getJSONArray("list");
                if (localJSONArray2 != null)
                {
                  int n = localJSONArray2.length();
                  for (int i2 = 0; i2 < n; i2++)
                  {
                    JSONObject localJSONObject4 = localJSONArray2.getJSONObject(i2);
                    AppInfo localAppInfo = new AppInfo(33);
                    AppInfo.fillFromJson(localAppInfo, localJSONObject4);
                    localArrayList.add(localAppInfo);
                  }
                  paramHomePageResponse.setHotApps(localArrayList);
                }
              }
            }
            else if (i1 == 73)
            {
              JSONObject localJSONObject3 = localJSONObject1.getJSONObject("data");
              if (localJSONObject3 != null)
              {
                String str = localJSONObject3.getString("title");
                if (str != null) {
                  paramHomePageResponse.setNewestTitle(str);
                }
                JSONArray localJSONArray2 = localJSONObject3.getJSONArray("list");
                if (localJSONArray2 != null)
                {
                  int i3 = localJSONArray2.length();
                  for (int i4 = 0; i4 < i3; i4++)
                  {
                    JSONObject localJSONObject4 = localJSONArray2.getJSONObject(i4);
                    AppInfo localAppInfo = new AppInfo(33);
                    AppInfo.fillFromJson(localAppInfo, localJSONObject4);
                    localArrayList.add(localAppInfo);
                  }
                  paramHomePageResponse.setNewestApps(localArrayList);
                }
              }
            }
            else if (i1 == 1074)
            {
              // Here data is itself the array of banners, not an object with title and list.
              JSONArray localJSONArray2 = localJSONObject1.getJSONArray("data");
              if (localJSONArray2 != null)
              {
                ArrayList<BannerInfo> localBanners = new ArrayList<BannerInfo>();
                int i2 = localJSONArray2.length();
                for (int i3 = 0; i3 < i2; i3++) {
                  localBanners.add(BannerInfo.fromJson(localJSONArray2.getJSONObject(i3)));
                }
                // Banners stay null when the array is empty, whereas an empty app list is still
                // stored.
                if (localBanners.size() > 0) {
                  paramHomePageResponse.setBanners(localBanners);
                }
              }
            }
          }
        }
      }
      catch (JSONException localJSONException)
      {
        // Parse errors are logged and swallowed, so callers may get a partly filled response.
        localJSONException.printStackTrace();
      }
    }
  }
  
  /**
   * Result of fetchHomePage. Any section the reply did not supply stays null.
   */
  public static class HomePageResponse
    extends ListItemInfo
  {
    private ArrayList<AppInfo> recommendedApps;
    private ArrayList<AppInfo> hotApps;
    private ArrayList<AppInfo> newestApps;
    private String recommendedTitle;
    private String hotTitle;
    private String newestTitle;
    private ArrayList<BannerInfo> banners;
    
    public HomePageResponse()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    public ArrayList<AppInfo> getRecommendedApps()
    {
      return this.recommendedApps;
    }
    
    public void setRecommendedApps(ArrayList<AppInfo> paramArrayList)
    {
      this.recommendedApps = paramArrayList;
    }
    
    public ArrayList<BannerInfo> getBanners()
    {
      return this.banners;
    }
    
    public void setBanners(ArrayList<BannerInfo> paramArrayList)
    {
      this.banners = paramArrayList;
    }
    
    public String getRecommendedTitle()
    {
      return this.recommendedTitle;
    }
    
    public void setRecommendedTitle(String paramString)
    {
      this.recommendedTitle = paramString;
    }
    
    public String getHotTitle()
    {
      return this.hotTitle;
    }
    
    public void setHotTitle(String paramString)
    {
      this.hotTitle = paramString;
    }
    
    public String getNewestTitle()
    {
      return this.newestTitle;
    }
    
    public void setNewestTitle(String paramString)
    {
      this.newestTitle = paramString;
    }
    
    public ArrayList<AppInfo> getHotApps()
    {
      return this.hotApps;
    }
    
    public void setHotApps(ArrayList<AppInfo> paramArrayList)
    {
      this.hotApps = paramArrayList;
    }
    
    public ArrayList<AppInfo> getNewestApps()
    {
      return this.newestApps;
    }
    
    public void setNewestApps(ArrayList<AppInfo> paramArrayList)
    {
      this.newestApps = paramArrayList;
    }
  }
  
  private class HomePageUrl
    extends BaseApiV2Request
  {
    private HomePageUrl()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    public String getUrl()
    {
      // All sub-requests go to the same endpoint, and the "i" values in the params pick the data.
      return GameUrlProvider.getApiUrl();
    }
  }
}
