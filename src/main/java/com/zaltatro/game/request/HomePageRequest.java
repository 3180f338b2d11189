/*
 * Fetches home page data in one batched call and splits the reply into recommended, hot and newest
 * app lists plus banners. fetchHomePage builds a list of query tables, each tagged by an "i" code,
 * and records each code in requestCodes. It sends the list through a HomePageUrl that points at
 * GameUrlProvider.getApiUrl() and has a HomePageHandler fill a new HomePageResponse. The handler
 * reads the reply as a JSON array of entries and picks the section by each entry's own "i" value.
 * requestCodes is shared between the two, and its size caps how many entries the handler reads.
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
import com.zaltatro.game.entity.BannerInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageRequest
  extends NetworkRequester
{
  /**
   * Every fetchHomePage call appends to this list and nothing clears it, so on a reused instance
   * its size is the total of codes from all calls. The handler only uses that size.
   */
  private ArrayList<Integer> requestCodes = new ArrayList();
  
  public HomePageRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  /**
   * page is the page of the request 9 list and pageSize the page size shared by the lists.
   * Throws whatever sendRequest throws. Parse errors are not rethrown.
   */
  public HomePageResponse fetchHomePage(int page, int pageSize)
    throws Exception
  {
    // Query 9 is sent on every page with the caller's page number. The extra queries below are
    // added only on the first page.
    ArrayList queries = new ArrayList();
    Hashtable query9 = new Hashtable();
    query9.put("i", Integer.valueOf(9));
    query9.put("platform", Integer.valueOf(1));
    query9.put("page", Integer.valueOf(page));
    query9.put("pagesize", Integer.valueOf(pageSize));
    queries.add(query9);
    this.requestCodes.add(Integer.valueOf(9));
    Hashtable extraQuery;
    // Only the first page carries the extra sections. Requests 72 and 73 are pinned to page 1 and
    // reuse pageSize, so fetchHomePage(1, 20) asks for 20 items in each of the three lists.
    if (page == 1)
    {
      extraQuery = new Hashtable();
      extraQuery.put("i", Integer.valueOf(72));
      extraQuery.put("platform", Integer.valueOf(1));
      extraQuery.put("page", Integer.valueOf(1));
      extraQuery.put("pagesize", Integer.valueOf(pageSize));
      queries.add(extraQuery);
      this.requestCodes.add(Integer.valueOf(72));
      extraQuery = new Hashtable();
      extraQuery.put("i", Integer.valueOf(73));
      extraQuery.put("platform", Integer.valueOf(1));
      extraQuery.put("page", Integer.valueOf(1));
      extraQuery.put("pagesize", Integer.valueOf(pageSize));
      queries.add(extraQuery);
      this.requestCodes.add(Integer.valueOf(73));
      extraQuery = new Hashtable();
      // Banner query 1074 takes a bannertypeid of 5 and no page fields.
      extraQuery.put("i", Integer.valueOf(1074));
      extraQuery.put("bannertypeid", Integer.valueOf(5));
      queries.add(extraQuery);
      this.requestCodes.add(Integer.valueOf(1074));
    }
    HomePageUrl localHomePageUrl = new HomePageUrl();
    ResponsePackage localResponseHandler = new HomePageHandler();
    HomePageResponse localHomePageResponse = new HomePageResponse();
    localHomePageUrl.setParams(queries);
    // Errors from sendRequest propagate to the caller, unlike the password and SMS requests, which
    // return null.
    sendRequest(localHomePageUrl, localResponseHandler);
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
    
    @Override
    protected void parseResponse(HomePageRequest.HomePageResponse result, String response)
    {
      try
      {
        JSONArray entries = new JSONArray(response);
        int entryCount = entries.length();
        // Reads at most requestCodes.size() entries. A first-page call on a fresh instance records
        // four codes, so in a five-entry reply the fifth entry is ignored. The branch is chosen by
        // the entry's "i", not by its position.
        for (int entryIndex = 0; (entryIndex < entryCount) && (entryIndex < HomePageRequest.this.requestCodes.size()); entryIndex++)
        {
          JSONObject entry = entries.getJSONObject(entryIndex);
          JSONObject res = entry.getJSONObject("res");
          int id = entry.getInt("i");
          // An entry is skipped unless its "res" code is 1 and "data" is present and not JSON
          // null.
          if ((res.getInt("code") == 1) && (!res.isNull("data")))
          {
            // Each entry builds its own list, so the three app sections never share an ArrayList.
            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
            if (id == 9)
            {
              // getJSONObject and getString throw JSONException on a missing or wrong-typed key,
              // which ends the whole loop in the catch. Sections already stored stay on the
              // result.
              JSONObject data = res.getJSONObject("data");
              if (data != null)
              {
                String title = data.getString("title");
                if (title != null) {
                  result.setRecommendedTitle(title);
                }
                JSONArray list = data.getJSONArray("list");
                if (list != null)
                {
                  int appCount = list.length();
                  for (int appIndex = 0; appIndex < appCount; appIndex++)
                  {
                    JSONObject item = list.getJSONObject(appIndex);
                    AppInfo localAppInfo = new AppInfo(33);
                    AppInfo.fillFromJson(localAppInfo, item);
                    apps.add(localAppInfo);
                  }
                  result.setRecommendedApps(apps);
                }
              }
              // Only a good request-9 entry sets enabled. A reply holding just the 72, 73 or 1074
              // sections does not set it anywhere in this method.
              result.setEnabled(true);
            }
            else if (id == 72)
            {
              JSONObject data = res.getJSONObject("data");
              if (data != null)
              {
                String title = data.getString("title");
                if (title != null) {
                  result.setHotTitle(title);
                }
                JSONArray list = data.getJSONArray("list");
                if (list != null)
                {
                  int appCount = list.length();
                  for (int appIndex = 0; appIndex < appCount; appIndex++)
                  {
                    JSONObject item = list.getJSONObject(appIndex);
                    AppInfo localAppInfo = new AppInfo(33);
                    AppInfo.fillFromJson(localAppInfo, item);
                    apps.add(localAppInfo);
                  }
                  result.setHotApps(apps);
                }
              }
            }
            else if (id == 73)
            {
              JSONObject data = res.getJSONObject("data");
              if (data != null)
              {
                String title = data.getString("title");
                if (title != null) {
                  result.setNewestTitle(title);
                }
                JSONArray list = data.getJSONArray("list");
                if (list != null)
                {
                  int appCount = list.length();
                  for (int appIndex = 0; appIndex < appCount; appIndex++)
                  {
                    JSONObject item = list.getJSONObject(appIndex);
                    AppInfo localAppInfo = new AppInfo(33);
                    AppInfo.fillFromJson(localAppInfo, item);
                    apps.add(localAppInfo);
                  }
                  result.setNewestApps(apps);
                }
              }
            }
            else if (id == 1074)
            {
              // Banner data is read as an array, not an object. An empty array leaves banners
              // unset, so getBanners can still return null.
              JSONArray data = res.getJSONArray("data");
              if (data != null)
              {
                ArrayList<BannerInfo> localBanners = new ArrayList<BannerInfo>();
                int bannerCount = data.length();
                for (int bannerIndex = 0; bannerIndex < bannerCount; bannerIndex++) {
                  localBanners.add(BannerInfo.fromJson(data.getJSONObject(bannerIndex)));
                }
                if (localBanners.size() > 0) {
                  result.setBanners(localBanners);
                }
              }
            }
          }
        }
      }
      catch (JSONException localJSONException)
      {
        // Only JSONException is caught here; any other exception type thrown inside the loop
        // leaves parseResponse.
        localJSONException.printStackTrace();
      }
    }
  }
  
  public static class HomePageResponse
    extends ListItemInfo
  {
    /**
     * Every field stays null until the handler sets it, so a section getter returns null for a
     * page that lacked that section, such as any page after the first.
     */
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
    
    public void setRecommendedApps(ArrayList<AppInfo> recommendedApps)
    {
      this.recommendedApps = recommendedApps;
    }
    
    public ArrayList<BannerInfo> getBanners()
    {
      return this.banners;
    }
    
    public void setBanners(ArrayList<BannerInfo> banners)
    {
      this.banners = banners;
    }
    
    public String getRecommendedTitle()
    {
      return this.recommendedTitle;
    }
    
    public void setRecommendedTitle(String recommendedTitle)
    {
      this.recommendedTitle = recommendedTitle;
    }
    
    public String getHotTitle()
    {
      return this.hotTitle;
    }
    
    public void setHotTitle(String hotTitle)
    {
      this.hotTitle = hotTitle;
    }
    
    public String getNewestTitle()
    {
      return this.newestTitle;
    }
    
    public void setNewestTitle(String newestTitle)
    {
      this.newestTitle = newestTitle;
    }
    
    public ArrayList<AppInfo> getHotApps()
    {
      return this.hotApps;
    }
    
    public void setHotApps(ArrayList<AppInfo> hotApps)
    {
      this.hotApps = hotApps;
    }
    
    public ArrayList<AppInfo> getNewestApps()
    {
      return this.newestApps;
    }
    
    public void setNewestApps(ArrayList<AppInfo> newestApps)
    {
      this.newestApps = newestApps;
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
      return GameUrlProvider.getApiUrl();
    }
  }
}
