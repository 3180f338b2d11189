/*
 * Turns a JSON jump configuration into a screen change in the game module, and also offers direct
 * launchers that other code can call. openByJson and openByJsonStrict both go through
 * dispatchJson. It parses the fields game_type, game_page_id, game_title, game_url and game_ext,
 * then switches on game_type to pick one open method. Most targets open through FragmentLauncher;
 * the H5 plugin starts an Activity intent instead. The two entry points differ only in how an
 * unknown type is handled. Game center launches choose a normal or single-top start from instance
 * counters kept on ProfileFragment, FriendInfoListFragment and GameCenterFragment.
 */
package com.zaltatro.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.activity.H5PluginGameActivity;
import com.zaltatro.game.entity.AdInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ClassInfo;
import com.zaltatro.game.fragment.CircleDetailFragment;
import com.zaltatro.game.fragment.CrackGameHomePage;
import com.zaltatro.game.fragment.ExchangeGoodsDetailFragment;
import com.zaltatro.game.fragment.ExchangeRecordFragment;
import com.zaltatro.game.fragment.FriendInfoListFragment;
import com.zaltatro.game.fragment.GameCenterFragment;
import com.zaltatro.game.fragment.GameClassFragment;
import com.zaltatro.game.fragment.GameClassListFragment;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.fragment.GameMessageFragment;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.fragment.GiftListFragment;
import com.zaltatro.game.fragment.H5GameFragment;
import com.zaltatro.game.fragment.IndianaGoodsDetailFragment;
import com.zaltatro.game.fragment.LotteryFragment;
import com.zaltatro.game.fragment.MessageUpListFragment;
import com.zaltatro.game.fragment.NewGameFragment;
import com.zaltatro.game.fragment.PicturesCircleDetailFragment;
import com.zaltatro.game.fragment.ProfileFragment;
import com.zaltatro.game.fragment.RankingListACFragment;
import com.zaltatro.game.fragment.RushBuyGoodsDetailFragment;
import com.zaltatro.game.fragment.SpecialServerGameList;
import com.zaltatro.game.fragment.SpecialTopicDetailFragment;
import com.zaltatro.game.fragment.SpecialTopicListFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Navigator {

    /**
     * 按json配置跳转，无法识别的类型打开游戏中心
     *
     * @param activity 所在页面
     * @param json     配置的json
     * @param from     来源位置
     */
    public static boolean openByJson(Activity activity, String json, int from) {
        // With fallback on, an unrecognised or missing game_type still opens game center tab 0,
        // yet the method returns false because the default branch only breaks.
        return dispatchJson(activity, json, true, from);
    }

    /**
     * 按json配置跳转，无法识别的类型提示不支持
     *
     * @param activity 所在页面
     * @param json     配置的json
     * @param from     来源位置
     */
    public static boolean openByJsonStrict(Activity activity, String json, int from) {
        // With fallback off, an unrecognised type shows a toast and opens nothing; the result is
        // still false.
        return dispatchJson(activity, json, false, from);
    }

    /**
     * json跳转
     *
     * @param activity 跳转前页面
     * @param json     配置的json
     * @param fallback 是否需要默认行为
     * @param from     来源位置
     * @return 跳转类型已处理时为true；游戏中心各页与无法识别的类型返回false
     */
    private static boolean dispatchJson(Activity activity, String json, boolean fallback, int from) {
        // A null activity or an empty json string opens nothing and returns false. Malformed JSON
        // throws JSONException, which is caught and printed, so the result is also false.
        if (activity != null && !TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int type;
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // gives type -1, which has no case and falls to default.
                if (!jsonObject.isNull("game_type")) {
                    // optInt coerces a numeric string, so "3" becomes 3; a value it cannot coerce
                    // becomes 0, which opens game detail.
                    type = jsonObject.optInt("game_type");
                } else {
                    type = -1;
                }
                // The meaning of pageId depends on the type: a game id, topic id, goods id or user
                // id. It stays -1 when absent and is passed on unchecked.
                int pageId = -1;
                if (!jsonObject.isNull("game_page_id")) {
                    pageId = jsonObject.optInt("game_page_id");
                }

                // Title, url and ext default to empty strings rather than null, so the open
                // methods below never receive null from this path.
                String gameTitle = "";
                if (!jsonObject.isNull("game_title")) {
                    gameTitle = jsonObject.optString("game_title");
                }

                String gameUrl = "";
                if (!jsonObject.isNull("game_url")) {
                    gameUrl = jsonObject.optString("game_url");
                }
                String ext = "";
                if (!jsonObject.isNull("game_ext")) {
                    ext = jsonObject.optString("game_ext");
                }
                // game_type 决定跳转的页面
                switch (type) {
                    case 0:
                        openGameDetail(activity, pageId, gameTitle, from, getPositionPageId(ext));
                        return true;
                    case 1:
                        openSpecialTopicDetail(activity, pageId, gameTitle, from);
                        return true;
                    // Types 2, 3 and 4 open game center tabs 0, 1 and 2 and then break instead of
                    // returning. The page opens, but the result is false, so callers must not read
                    // false as "nothing happened".
                    case 2:
                        openGameCenterPage(0, getPositionPageId(ext), from);
                        break;
                    case 3:
                        openGameCenterPage(1, getPositionPageId(ext), from);
                        break;
                    case 4:
                        openGameCenterPage(2, getPositionPageId(ext), from);
                        break;
                    case 5:
                        // Types 5 and 6 both use openCircleDetail, with circle type 0 for the
                        // normal detail and 1 for the picture detail.
                        openGameDetailById(activity, pageId, from);
                        return true;
                    case 6:
                        openGameDetailByIdNoExtra(activity, pageId, from);
                        return true;
                    case 7:
                        openRushBuyGoodsDetail(pageId, from);
                        return true;
                    case 8:
                        openExchangeGoodsDetail(pageId, from);
                        return true;
                    case 9:
                        openGameWeb(activity, gameUrl, gameTitle, from, getPositionPageId(ext));
                        return true;
                    case 10:
                        // The argument order here is title then url, the reverse of openGameWeb in
                        // type 9.
                        openH5Plugin(activity, gameTitle, gameUrl, from);
                        return true;
                    case 11:
                        openMessageUpList(activity);
                        return true;
                    case 12:
                        openGameMessage(activity);
                        return true;
                    case 13:
                        openRankingList(activity);
                        return true;
                    case 14:
                        openGiftList(activity);
                        return true;
                    case 15:
                        openGameClass(activity);
                        return true;
                    case 16:
                        openNewGame(activity);
                        return true;
                    case 17:
                        openTopicList(getPositionPageId(ext), from);
                        return true;
                    case 18:
                        // Type 18 ignores every field of the JSON.
                        openH5Game();
                        return true;
                    case 19:
                        openGameDetailWithType(activity, pageId, gameTitle, from);
                        return true;
                    case 20:
                        // For type 20, game_page_id is read as a user id and game_title as that
                        // user's name.
                        openFriendInfoList(pageId, gameTitle, from);
                        return true;
                    // Types 21, 23 and 24, negative values and anything above 28 have no case and
                    // reach default.
                    case 22:
                        openExchangeRecord();
                        return true;
                    case 25:
                        openLottery(from);
                        return true;
                    case 26:
                        openIndianaGoodsDetail(pageId, from);
                        return true;
                    case 27:
                        openCrackGameHome();
                        return true;
                    case 28:
                        openSpecialServerList();
                        return true;
                    default:
                        // Default also catches the -1 set when game_type is missing or null, so an
                        // empty object such as "{}" opens game center tab 0 when fallback is on.
                        if (fallback) {
                            openGameCenterPage(0, getPositionPageId(ext), from);
                        } else {
                            ToastUtil.postToast("本版本不支持此跳转类型");
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取position_page_id，默认为"0"
     */
    private static String getPositionPageId(String ext) {
        // Reads position_page_id from the nested game_ext JSON and falls back to "0". Example:
        // {"position_page_id":"12"} gives "12"; a missing key makes optString return "", which
        // becomes "0"; ext that is not JSON is caught and also gives "0".
        if (!TextUtils.isEmpty(ext)) {
            try {
                JSONObject jsonObject = new JSONObject(ext);
                String id = jsonObject.optString("position_page_id");
                return id = TextUtils.isEmpty(id) ? "0" : id;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return "0";
    }

    /**
     * The game id is widened to long for AppInfo, the source position is stored both on the info
     * and in the arguments, and the position page id from game_ext goes in last.
     */
    private static void openGameDetail(Activity activity, int gameId, String gameTitle, int from, String pageId) {
        AppInfo info = new AppInfo(2);
        info.setAppId((long) gameId);
        info.setAppName(gameTitle);
        info.setPositionFrom(from);
        FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createArguments(info, from,
                0, 0, true, pageId));
    }

    /**
     * The source position is carried in the AdInfo status field, and the whole info is passed as
     * the parcelable "ad_info_extra".
     */
    private static void openSpecialTopicDetail(Activity activity, int specialId, String specialTitle, int from) {
        AdInfo info = new AdInfo(35);
        info.setAdId((long) specialId);
        info.setTitle(specialTitle);
        info.setStatus(from);
        Bundle arguments = new Bundle();
        arguments.putParcelable("ad_info_extra", info);
        FragmentLauncher.startFragment(SpecialTopicDetailFragment.class, arguments);
    }

    private static void openGameDetailById(Activity activity, int gameId, int from) {
        openCircleDetail(activity, 0, gameId, from);
    }

    private static void openGameDetailByIdNoExtra(Activity activity, int gameId, int from) {
        openCircleDetail(activity, 1, gameId, from);
    }

    /**
     * The page is reloaded by default. Reloading is turned off only when the current fragment of
     * the framework activity is already a GameWebFragment and the requested url contains that
     * fragment's stat app id parameter as a substring.
     */
    private static void openGameWeb(Activity activity, String url, String gameTitle, int from, String pageId) {
        boolean force_re_fetch = true;
        if (activity != null && url != null && activity instanceof AbsFrameworkActivity) {
            ViewPagerFrameworkDelegate delegate = ((AbsFrameworkActivity) activity).getDelegate();
            if (delegate != null) {
                AbsFrameworkFragment fragment = delegate.getCurrentFragment();
                // 当前页已是匹配该url的网页时不强制重新加载
                if (fragment != null && fragment instanceof GameWebFragment && url.contains(((GameWebFragment) fragment).getStatAppIdParam())) {
                    force_re_fetch = false;
                }
            }
        }
        FragmentLauncher.startFragment(GameWebFragment.class, GameWebFragment.buildArgumentsFull(url, gameTitle, true,
                    force_re_fetch, from, pageId));
    }

    private static void openH5Plugin(Activity activity, String gameTitle, String url, int from) {
        // The intent is built before the null check in startActivitySafely, so that check prevents
        // only the start, not the createIntent call.
        startActivitySafely(activity, H5PluginGameActivity.createIntent(activity, gameTitle, url));
    }

    private static void openMessageUpList(Activity activity) {
        FragmentLauncher.startFragment(MessageUpListFragment.class, null);
    }

    private static void openGameMessage(Activity activity) {//游戏消息
        FragmentLauncher.startFragment(GameMessageFragment.class, null);
    }

    private static void openRankingList(Activity activity) {
        FragmentLauncher.startFragment(RankingListACFragment.class, new Bundle());
    }


    private static void openGiftList(Activity activity) {
        GiftListFragment.launch();
    }

    private static void openGameClass(Activity activity) {//游戏分类
        FragmentLauncher.startFragment(GameClassFragment.class, null);
    }

    private static void openNewGame(Activity activity) {//最新游戏列表
        FragmentLauncher.startFragment(NewGameFragment.class, new Bundle());
    }

    private static void openTopicList(String pageId, int from) {//专题列表
        SpecialTopicListFragment.openTopicList(pageId, from);
    }

    public static void openH5Game() {//H5 游戏
        FragmentLauncher.startFragment(H5GameFragment.class, null);
    }

    /**
     * Opens nothing unless context is an Activity. Circle type 1 opens the picture detail; 0 and
     * any other value open the normal circle detail.
     */
    public static void openCircleDetail(Context context, int circleType, long topicId, int from) {
        if (context != null && context instanceof Activity) {
            switch (circleType) {
                case 1:
                    PicturesCircleDetailFragment.start(topicId, from);
                    break;
                case 0:
                default:
                    CircleDetailFragment.start(topicId, from);
                    break;
            }
        }
    }

    /**
     * The AppInfo is set up as in openGameDetail, but it goes through createDefaultArguments with
     * 1 and 0 and no position page id.
     */
    private static void openGameDetailWithType(Activity activity, int pageId, String gameTitle, int from) {
        AppInfo info = new AppInfo(2);
        info.setAppId((long) pageId);
        info.setAppName(gameTitle);
        info.setPositionFrom(from);
        FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(info, from,
                1, 0));
    }

    /**
     * The three values are stored under the keys FriendInfoListFragment reads: the position key,
     * the user id and the user name.
     */
    public static void openFriendInfoList(int userId, String userName, int fromPositionKey) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_position_from", fromPositionKey);
        bundle.putInt("friend_user_id", userId);
        bundle.putString("key_friend_user_name", userName);
        FragmentLauncher.startFragment(FriendInfoListFragment.class, bundle);
    }

    /**
     * The same as openGameCenterPage with position page id "0", the value getPositionPageId also
     * defaults to.
     */
    public static void openGameCenter(int pageIndex, int fromPositionKey) {
        openGameCenterPage(pageIndex, "0", fromPositionKey);
    }

    /**
     * positionId is the source position and is stored under KEY_POSITION_ID; pageIndex selects the
     * tab.
     */
    public static void openGameCenterPage(int pageIndex, String pageId, int positionId) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageIndex", pageIndex);
        bundle.putString("KEY_PAGE_ID", pageId);
        bundle.putInt("KEY_POSITION_ID", positionId);
        // 个人中心或好友页存在、且游戏中心实例少于2个时按普通方式打开
        if ((ProfileFragment.instanceCount > 0 || FriendInfoListFragment.instanceCount > 0)
                && GameCenterFragment.activeInstances < 2) {
            // Example: with a profile page alive and one game center active, a second one is
            // started normally on top. With two already active, or with neither a profile nor a
            // friend page alive, the single-top launcher is used instead.
            FragmentLauncher.startFragment(GameCenterFragment.class, bundle);
        } else {
            FragmentLauncher.startFragmentSingleTop(GameCenterFragment.class, bundle);
        }
    }

    /**
     * type is stored as pageType next to the parcelable class info.
     */
    public static void openGameClassList(ClassInfo info, int type) {
        Bundle arguments = new Bundle();
        arguments.putInt("pageType", type);
        arguments.putParcelable("classInfo", info);
        FragmentLauncher.startFragment(GameClassListFragment.class, arguments);
    }

    public static void openRushBuyGoodsDetail(int goodsId, int positionFrom) {
        RushBuyGoodsDetailFragment.open(goodsId, positionFrom);
    }

    public static void openExchangeGoodsDetail(int goodsId, int fromPosition) {
        ExchangeGoodsDetailFragment.launch(goodsId, fromPosition);
    }

    /**
     * 跳转到兑换历史界面
     */
    public static void openExchangeRecord() {
        FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
    }


    /**
     * 打开抽奖界面
     *
     * @param from 来源位置
     */
    public static void openLottery(int from) {
        LotteryFragment.start(from);
    }

    /**
     * 跳转到夺宝商品详情页
     */
    public static void openIndianaGoodsDetail(long goodsId, int positionFrom) {
        IndianaGoodsDetailFragment.launch(goodsId, positionFrom);
    }

    /**
     * 跳转到破解游戏首页
     */
    public static void openCrackGameHome() {
        CrackGameHomePage.start();
    }

    public static void openSpecialServerList() {
        SpecialServerGameList.openSpecialServerList();
    }

    /*------------------- helpers -------------------*/
    private static void startActivitySafely(Activity activity, Intent intent) {
        // Only a null activity is skipped; any other activity starts the intent directly.
        if (activity != null) {
            activity.startActivity(intent);
        }
    }
}
