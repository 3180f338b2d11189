/*
 * Shows a dismissible home-screen banner that stays hidden until setData gets a banner whose id
 * differs from the one stored in GameConfig. setData loads the banner image and then fills one of
 * two overlays: an app card built from the banner's extension JSON, or a title-and-icon strip. The
 * accepted BannerInfo is kept, so click handling and refresh reuse it. A click either opens the
 * banner's JSON target or opens the game detail screen for the AppInfo tagged on the app icon.
 */
package com.zaltatro.game.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.AsyncGifLoader;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.gif.GifView;

import org.json.JSONObject;

/**
 * 视图：Banner
 */
public class HomeBannerView extends FrameLayout implements View.OnClickListener {

    private GameFitGridRelativeLayout bannerLayout;
    private NetworkImageView bannerImage;
    private BannerIconHolder iconHolder;
    private AllAppHolder appHolder;
    /**
     * Last banner accepted by setData, read by the click handlers and by refresh; it is null until
     * setData first accepts a banner.
     */
    private BannerInfo bannerInfo;

    /**
     * Inflates into this view before initViews looks up the children, and binds listeners only
     * after those lookups, since bindListeners dereferences the found views.
     */
    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.game_view_home_banner, this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        // Stays hidden until setData accepts a banner.
        setVisibility(GONE);
        bannerLayout = (GameFitGridRelativeLayout) findViewById(R.id.game_layout_banner);
        bannerImage = (NetworkImageView) findViewById(R.id.game_iv_banner);

        iconHolder = new BannerIconHolder();
        iconHolder.layout = (RelativeLayout) findViewById(R.id.game_layout_icon_app);
        iconHolder.icon = (NetworkImageView) findViewById(R.id.game_iv_banner_icon);
        iconHolder.title = (TextView) findViewById(R.id.game_tv_banner_title);
        iconHolder.shadow = findViewById(R.id.game_v_banner_shadow);

        appHolder = new AllAppHolder();
        appHolder.layout = (RelativeLayout) findViewById(R.id.game_layout_all_app);
        appHolder.icon = (GifView) findViewById(R.id.game_iv_app_icon);
        appHolder.tagType = (ImageView) findViewById(R.id.game_tv_tag_type);
        appHolder.magicButton = (RankingMagicButton) findViewById(R.id.game_btn_magic);
        appHolder.name = (TextView) findViewById(R.id.game_tv_app_name);
        appHolder.type = (TextView) findViewById(R.id.game_tv_app_type);
        appHolder.fileSize = (TextView) findViewById(R.id.game_tv_app_filesize);
        appHolder.intro = (TextView) findViewById(R.id.game_tv_app_intro);
        appHolder.downloadNum = (TextView) findViewById(R.id.game_tv_app_download_num);
    }

    private void bindListeners() {
        bannerLayout.setOnClickListener(this);
        appHolder.icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == bannerLayout) {  //banner外层的点击事件
            handleBannerClick();
        } else if (v == appHolder.icon) {
            // For a type 1 banner, an app icon click runs the same banner action as the outer
            // layout.
            if(bannerInfo.getType() == 1){
                handleBannerClick();
            }else{  //游戏详情
                // bindAppInfo attaches the AppInfo as the tag; if there is no tag, the statistics
                // id falls back to "0".
                AppInfo appInfo = (AppInfo) appHolder.icon.getTag();
                FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(
                        appInfo, 127, 0, 0));
                GcStatisManager.sendStatisticsWithId(127,103,appInfo == null ?"0":appInfo.getAppId() + "");
            }
        }
    }

    /**
     * Does nothing while no banner has been accepted.
     */
    private void handleBannerClick() {
        if(bannerInfo != null){
            if(bannerInfo.getType() == 1){
                //隐藏，并记录该banner不再显示
                setVisibility(GONE);
                // Storing the id makes later setData and refresh calls hide this banner, because
                // setData compares each banner id against this stored value.
                GameConfig.getInstance().setHomeStrongEchoBanner(bannerInfo.getBannerId());
            }
            // Navigation is driven by the banner's JSON data string, and the cast requires the
            // hosting context to be an Activity.
            Navigator.openByJsonStrict((Activity)getContext(), bannerInfo.getData(), 92);
            GcStatisManager.sendBannerClickStatistics(92, bannerInfo.getBannerId(), bannerInfo.getData());
        }
    }

    /**
     * Example: if GameConfig holds banner id 5 and info has id 5, the view goes GONE and
     * bannerInfo keeps its earlier value; with id 6 the banner is stored, bound and shown. A null
     * info also hides the view.
     */
    public void setData(BannerInfo info, AsyncGifLoader asyncGifLoader) {
        if (info != null && GameConfig.getInstance().getHomeStrongEchoBanner() != info.getBannerId()) {
            bannerInfo = info;
            if(!TextUtils.isEmpty(info.getImageUrl())){
                loadImage(bannerImage, info.getImageUrl());
            }
            try {
                // Only extension type 1 with non-empty ext JSON produces the app card; a parse
                // error is printed and the view is still shown with whatever was bound before the
                // failure.
                if (bannerInfo.getExtType() == 1 && !TextUtils.isEmpty(info.getExt())) {
                    AppInfo appInfo = new AppInfo(92);
                    AppInfo.fillFromJson(appInfo, new JSONObject(info.getExt()));
                    bindAppInfo(appInfo,asyncGifLoader);
                } else {
                    bindBannerInfo(info);
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Display statistics are sent on every accepted call, including each refresh that
            // passes the id check.
            setVisibility(VISIBLE);
            GcStatisManager.sendBannerDisplayStatistics(92);
        }else {
            setVisibility(GONE);
        }
    }

    private void bindBannerInfo(BannerInfo bannerInfo) {
        if (bannerInfo != null) {
            // The strip gets a 3.6 to 1 ratio, while the app card uses 2.25 to 1.
            bannerLayout.setRatio((float) 3.6, 1, 0.0f);
            iconHolder.layout.setVisibility(VISIBLE);
            // The shadow appears if either a title or an icon is present, and each part is shown
            // only when its value is non-empty.
            if(!TextUtils.isEmpty(bannerInfo.getTitle())){
                iconHolder.shadow.setVisibility(VISIBLE);
                iconHolder.title.setVisibility(VISIBLE);
                iconHolder.title.setText(bannerInfo.getTitle());
            }
            if(!TextUtils.isEmpty(bannerInfo.getImageIcon())){
                iconHolder.shadow.setVisibility(VISIBLE);
                iconHolder.icon.setVisibility(VISIBLE);
                loadImage(iconHolder.icon, bannerInfo.getImageIcon());
            }
        }
    }

    private void bindAppInfo(AppInfo appInfo,AsyncGifLoader asyncGifLoader) {
        if (appInfo != null) {
            bannerLayout.setRatio((float) 2.25, 1, 0.0f);
            appHolder.layout.setVisibility(VISIBLE);
            appHolder.name.setText(appInfo.getAppName());
            appHolder.intro.setText(appInfo.getSummary());
            appHolder.type.setText(appInfo.getClassName());
            appHolder.fileSize.setText(GameUtils.formatFileSize(appInfo.getFileSize()));
            // The size text is struck through for users that GameUtils reports as Unicom users.
            // Otherwise setFlags(0) clears every paint flag, which removes an earlier
            // strike-through.
            if(GameUtils.isUnicomUser()){
                appHolder.fileSize.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                appHolder.fileSize.getPaint().setFlags(0);
            }
            // The formatted count is followed by a fixed suffix meaning "people downloaded".
            appHolder.downloadNum.setText(GameUtils.formatNumber((long) appInfo.getDownloadNum()) + "人下载");
            String iconUrl = appInfo.getIconUrl();
            // This tag carries the AppInfo that onClick reads to open the detail screen.
            appHolder.icon.setTag(appInfo);
            asyncGifLoader.show(appHolder.icon, iconUrl, R.drawable.game_img_default_icon);
            GameUtils.setTagImage(appHolder.tagType, appInfo);
            // MagicButton
            appHolder.magicButton.setTag(appInfo);
            appHolder.magicButton.setShowUnionFreeImg(true);
            appHolder.magicButton.setShowProgress(true);
            appHolder.magicButton.refreshState();
        }
    }

    /**
     * Skips a null view or an empty URL. The default drawable is set before the URL, and requests
     * go through the shared GameCenterController queue.
     */
    private void loadImage(NetworkImageView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            view.setDefaultImageResId(R.drawable.game_default_image);
            view.setImageUrl(url, GameCenterController.getInstance().getRequestQueue());
        }
    }

    /**
     * Rebinds the stored banner. If that banner was dismissed by a type 1 click, or no banner was
     * ever accepted, the view stays hidden.
     */
    public void refresh(AsyncGifLoader asyncGifLoader) {
        setData(bannerInfo,asyncGifLoader);
    }


    /**
     * Child views of the app card overlay, filled by bindAppInfo.
     */
    class AllAppHolder {
        RelativeLayout layout;
        GifView icon;
        RankingMagicButton magicButton;
        ImageView tagType;
        TextView name;
        TextView type;
        TextView fileSize;
        TextView intro;
        TextView downloadNum;
    }

    /**
     * Child views of the title-and-icon strip, filled by bindBannerInfo.
     */
    class BannerIconHolder {
        RelativeLayout layout;
        NetworkImageView icon;
        TextView title;
        View shadow;
    }


    public void refreshMagicButton() {
        if(appHolder.magicButton != null){
            appHolder.magicButton.refreshState();
        }
    }
}
