/*
 * Bundles the data for one screen of app content: a main AppInfo, an AdInfo, recommended and hot
 * AppInfo lists, and a HomeBannerMenuInfo. Each part is set and read on its own with no checks,
 * and the lists are stored and returned as the same references.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.ArrayList;

public class SuperAppInfo {
    //游戏信息
    private AppInfo appInfo;
    //广告
    private AdInfo adInfo;
    //推荐列表
    private ArrayList<AppInfo> recommendApps;
    /**
     * Hot apps list; like recommendApps it is kept by reference and is null until set.
     */
    private ArrayList<AppInfo> hotApps;
    private HomeBannerMenuInfo homeBannerMenuInfo;

    public SuperAppInfo() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public ArrayList<AppInfo> getHotApps() {
        return hotApps;
    }

    public void setHotApps(ArrayList<AppInfo> hotApps) {
        this.hotApps = hotApps;
    }

    public HomeBannerMenuInfo getHomeBannerMenuInfo() {
        return homeBannerMenuInfo;
    }

    public void setHomeBannerMenuInfo(HomeBannerMenuInfo homeBannerMenuInfo) {
        this.homeBannerMenuInfo = homeBannerMenuInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo mAppInfo) {
        this.appInfo = mAppInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo mAdInfo) {
        this.adInfo = mAdInfo;
    }

    public ArrayList<AppInfo> getRecommendApps() {
        return recommendApps;
    }

    public void setRecommendApps(ArrayList<AppInfo> mRecommendApps) {
        this.recommendApps = mRecommendApps;
    }

    @Override
    public String toString() {
        // Built from each part's own toString. hotApps is not included, and the labels keep
        // m-prefixed names that differ from the field names.
        return "SuperAppInfo [mAppInfo=" + appInfo + ", mAdInfo=" + adInfo
                + ", mRecommendApps=" + recommendApps + ",mHomeBannerMenuInfo=" + homeBannerMenuInfo + "]";
    }

}
