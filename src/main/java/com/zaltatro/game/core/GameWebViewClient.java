/*
 * Intercepts link clicks inside a WebView and opens in-app fragments instead. handleGameUrl splits
 * the URL's query into a map with parseQuery and picks a screen from gc_opttype. Type 1 opens game
 * detail, type 2 opens a special topic, and type 3 opens a web page titled from gc_page_title. A
 * URL without gc_opttype opens as a plain web page. The constructor's pageIndex and zoneId are
 * forwarded to whichever fragment is launched.
 */
package com.zaltatro.game.core;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.entity.AdInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.fragment.SpecialTopicDetailFragment;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class GameWebViewClient extends WebViewClient{

    private int pageIndex;
    private long zoneId = 0;
    /**
     * zoneId stays 0 when the one-argument constructor is used.
     */
    public GameWebViewClient(int pageIndex, long zoneId) {
        this.pageIndex = pageIndex;
        this.zoneId = zoneId;
    }

    public GameWebViewClient(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.toLowerCase().contains("")) {
            handleGameUrl(url, pageIndex, zoneId);
        }
        // Returning true means the WebView never loads the clicked URL itself. Any navigation
        // happens only through the fragments opened by handleGameUrl.
        return true;
    }

    /**
     * For example, "?gc_opttype=1&gc_page_id=12&gc_page_title=Foo" opens game detail for app id 12
     * named Foo. Any gc_opttype outside 1 to 3 opens nothing.
     */
    public void handleGameUrl(String url,int pageIndex,long zoneId) {
        try {
            URI uri = new URI(url);
            List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
            HashMap<String, String> queryMap = parseQuery(params);
            if (queryMap != null && queryMap.containsKey("gc_opttype")) {
                // A non-numeric gc_opttype or gc_page_id throws NumberFormatException. It is
                // caught below, so no fragment opens. A malformed URL ends the same way through
                // URISyntaxException.
                int gc_opttype = Integer.parseInt(queryMap.get("gc_opttype"));
                if (gc_opttype == 1) { //gc_page_id(游戏id) gc_page_title
                    AppInfo appInfo = new AppInfo(0);
                    appInfo.setAppId(Integer.parseInt(queryMap.get("gc_page_id")));
                    appInfo.setAppName(queryMap.get("gc_page_title"));
                    FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(appInfo, pageIndex, 0, zoneId));
                }else if(gc_opttype == 2){ //gc_page_id(专题id) gc_page_title
                    AdInfo albumItem = new AdInfo(0);
                    albumItem.setAdId(Integer.parseInt(queryMap.get("gc_page_id")));
                    albumItem.setTitle(queryMap.get("gc_page_title"));
                    // The topic item carries pageIndex in its status field.
                    albumItem.setStatus(pageIndex);
                    Bundle args = new Bundle();
                    args.putParcelable("ad_info_extra", albumItem);
                    args.putLong("zoneId", zoneId);
                    FragmentLauncher.startFragment(SpecialTopicDetailFragment.class, args);
                }else if(gc_opttype == 3)//h5
                {
                    FragmentLauncher.startFragment(GameWebFragment.class, GameWebFragment.buildArgumentsWithPosition(url, queryMap.get("gc_page_title"), true, pageIndex));
                }
            }else
            {
                // With no gc_opttype the whole URL is opened as a web page with no title.
                FragmentLauncher.startFragment(GameWebFragment.class, GameWebFragment.buildArgumentsWithPosition(url, null, true, pageIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If a name repeats, its last value wins. A null list yields an empty map, so the result is
     * never null.
     */
    public HashMap<String,String> parseQuery(List<NameValuePair> paramsList)
    {
        HashMap<String,String> rlt = new HashMap<String,String>();
        if(paramsList != null)
        {
            for (NameValuePair nameValuePair : paramsList) {
                String paramName = nameValuePair.getName();
                String paramValue = nameValuePair.getValue();
                rlt.put(paramName, paramValue);
            }
        }
        return rlt;
    }
}
