/*
 * Loads the full detail of one game with a single batched request entry of id 10 and assembles it
 * into a GameDetailResult. fetchGameDetail sends only the gameid, and the inner parser turns the
 * reply's data object into an AppInfo. It then attaches screenshots, server and gift lists,
 * several news lists tagged with class ids, and similar games, and copies an icon URL, a header
 * background URL and a video into the result. The parser reads requestCodes through the enclosing
 * instance only to bound its loop. Entry fields are read with opt accessors, so a missing i or
 * code yields 0 instead of throwing.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.GiftInfo;
import com.zaltatro.game.entity.NewsInfo;
import com.zaltatro.game.entity.ScreenshotInfo;
import com.zaltatro.game.entity.ServerInfo;
import com.zaltatro.game.entity.VideoInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailApi extends NetworkRequester {
    // Interface ids of the batched requests, in the order they were added
    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    /**
     * game stays null unless a successful id-10 entry is parsed; gameCenterIcon, headBgUrl and
     * video are set only when their keys exist and are not JSON null.
     */
    public static class GameDetailResult extends ListItemInfo {
        private AppInfo game;
        private VideoInfo video;
        private String gameCenterIcon;
        private String headBgUrl;

        public AppInfo getGame() {
            return game;
        }

        public void setGame(AppInfo game) {
            this.game = game;
        }

        public VideoInfo getVideo() {
            return video;
        }

        public void setVideo(VideoInfo video) {
            this.video = video;
        }

        public String getGameCenterIcon() {
            return gameCenterIcon;
        }

        public void setGameCenterIcon(String gameCenterIcon) {
            this.gameCenterIcon = gameCenterIcon;
        }

        public String getHeadBgUrl() {
            return headBgUrl;
        }

        public void setHeadBgUrl(String headBgUrl) {
            this.headBgUrl = headBgUrl;
        }
    }

    /**
     * The id is sent under the key gameid; the returned object is the one passed to
     * getResponseData after sendRequest.
     */
    public GameDetailResult fetchGameDetail(long gameId) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> temp = new Hashtable<String, Object>();
        temp.put("i", 10);
        temp.put("gameid", gameId);
        params.add(temp);
        requestCodes.add(10);

        GameDetailRequest request = new GameDetailRequest();
        ResponsePackage responseHandler = new GameDetailParser();
        GameDetailResult result = new GameDetailResult();
        request.setParams(params);
        sendRequest(request, responseHandler);
        responseHandler.getResponseData(result);
        return result;
    }

    private class GameDetailRequest extends BaseApiV2Request {
        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    private class GameDetailParser extends BaseResponseHandler<GameDetailResult> {
        @Override
        protected void parseResponse(GameDetailResult result, String json) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int len = jsonArray.length();
                JSONObject resObj;

                // Reads no more entries than requestCodes holds; with one recorded id, only index
                // 0 is parsed even if the reply has more.
                for (int i = 0; i < len
                        && i < GameDetailApi.this.requestCodes.size(); i++) {
                    resObj = jsonArray.optJSONObject(i);
                    JSONObject response = resObj.optJSONObject("res");
                    int code = resObj.optInt("i");

                    // optInt returns 0 for a missing code, so such an entry counts as failed and
                    // is skipped, as is any entry whose i is not 10.
                    if (response.optInt("code") == 1) {
                        if (code == 10) {
                            JSONObject data = response.optJSONObject("data");
                            JSONObject gameJson = data.optJSONObject("game");
                            // The main game is constructed with 2; its position id is chosen
                            // further down from its isNewGame flag.
                            AppInfo game = new AppInfo(2);
                            AppInfo.fillFromJson(game, gameJson);

                            // isNull is true both for an absent key and for JSON null, so this
                            // section and each one below are skipped in either case and the
                            // matching setter on game is not called.
                            if (!data.isNull("images")) {
                                JSONArray imageJson = data
                                        .optJSONArray("images");
                                ArrayList<ScreenshotInfo> scArrayList = new ArrayList<ScreenshotInfo>();
                                int size = imageJson.length();
                                ScreenshotInfo si;
                                for (int j = 0; j < size; j++) {
                                    si = new ScreenshotInfo();
                                    // Each screenshot is a bare URL string taken by index and
                                    // given width 1; no other dimension is set here.
                                    si.setImageUrl(imageJson.optString(j));
                                    si.setWidth(1);
                                    scArrayList.add(si);
                                }
                                game.setScreenShots(scArrayList);
                            }

                            // Each server object is filled from its JSON element by
                            // ServerInfo.fillFromJson, keeping the reply's order.
                            if (!data.isNull("serverList")) {
                                ArrayList<ServerInfo> lsArrayList = new ArrayList<ServerInfo>();
                                JSONArray serverList = data
                                        .optJSONArray("serverList");
                                for (int j = 0; j < serverList.length(); j++) {
                                    ServerInfo server = new ServerInfo();
                                    ServerInfo.fillFromJson(server,
                                            serverList.optJSONObject(j));
                                    lsArrayList.add(server);
                                }
                                game.setServerInfos(lsArrayList);
                            }

                            // Gift entries are filled the same way as servers, through
                            // GiftInfo.fillFromJson, and attached as one list.
                            if (!data.isNull("giftList")) {
                                ArrayList<GiftInfo> giftInfoList = new ArrayList<GiftInfo>();
                                JSONArray giftJsonArray = data
                                        .optJSONArray("giftList");
                                for (int j = 0; j < giftJsonArray.length(); j++) {
                                    GiftInfo gift = new GiftInfo();
                                    GiftInfo.fillFromJson(gift,
                                            giftJsonArray.optJSONObject(j));

                                    giftInfoList.add(gift);
                                }
                                game.setGiftInfos(giftInfoList);
                            }

                            // Headlines, news, materials and plays are all parsed as NewsInfo.
                            // They differ only in the class id set on each item: 100, 1, 2 and 3
                            // respectively.
                            if (!data.isNull("headlines")) {
                                ArrayList<NewsInfo> headlines = new ArrayList<NewsInfo>();
                                JSONArray headLineJson = data
                                        .optJSONArray("headlines");
                                for (int j = 0; j < headLineJson.length(); j++) {
                                    NewsInfo headLine = new NewsInfo();
                                    NewsInfo.fromJson(headLine,
                                            headLineJson.optJSONObject(j));
                                    headLine.setClassId(100);
                                    headlines.add(headLine);
                                }
                                game.setHeadLines(headlines);
                            }

                            if (!data.isNull("news")) {
                                ArrayList<NewsInfo> news = new ArrayList<NewsInfo>();
                                JSONArray newsJson = data.optJSONArray("news");
                                for (int j = 0; j < newsJson.length(); j++) {
                                    NewsInfo nwsInfo = new NewsInfo();
                                    NewsInfo
                                            .fromJson(nwsInfo,
                                                    newsJson.optJSONObject(j));
                                    nwsInfo.setClassId(1);
                                    news.add(nwsInfo);
                                }
                                game.setNews(news);
                            }

                            if (!data.isNull("materials")) {
                                ArrayList<NewsInfo> materials = new ArrayList<NewsInfo>();
                                JSONArray materialsJson = data
                                        .optJSONArray("materials");
                                for (int j = 0; j < materialsJson.length(); j++) {
                                    NewsInfo material = new NewsInfo();
                                    NewsInfo.fromJson(material,
                                            materialsJson.optJSONObject(j));
                                    material.setClassId(2);
                                    materials.add(material);
                                }
                                game.setMaterials(materials);
                            }

                            if (!data.isNull("plays")) {
                                ArrayList<NewsInfo> plays = new ArrayList<NewsInfo>();
                                JSONArray playJson = data.optJSONArray("plays");
                                for (int j = 0; j < playJson.length(); j++) {
                                    NewsInfo play = new NewsInfo();
                                    NewsInfo.fromJson(play,
                                            playJson.optJSONObject(j));
                                    play.setClassId(3);
                                    plays.add(play);
                                }
                                game.setPlays(plays);
                            }

                            // Latest news items get no setClassId call, so they keep whatever
                            // class id NewsInfo.fromJson leaves on them.
                            if (!data.isNull("lastNews")) {
                                ArrayList<NewsInfo> latestNews = new ArrayList<NewsInfo>();
                                JSONArray latestNewsJson = data
                                        .optJSONArray("lastNews");
                                for (int j = 0; j < latestNewsJson.length(); j++) {
                                    NewsInfo latestNew = new NewsInfo();
                                    NewsInfo.fromJson(latestNew,
                                            latestNewsJson.optJSONObject(j));
                                    latestNews.add(latestNew);
                                }
                                game.setLastNews(latestNews);
                            }

                            if (!data.isNull("samelist")) {
                                ArrayList<AppInfo> sames = new ArrayList<AppInfo>();
                                JSONArray samelistJson = data
                                        .optJSONArray("samelist");
                                for (int j = 0; j < samelistJson.length(); j++) {
                                    // Similar games are constructed with 123 and given
                                    // position-from 2 before their fields are filled.
                                    AppInfo sameapp = new AppInfo(123);
                                    sameapp.setPositionFrom(2);
                                    AppInfo.fillFromJson(sameapp,
                                            samelistJson.optJSONObject(j));
                                    sames.add(sameapp);
                                }
                                game.setSameGames(sames);
                            }

                            // The icon URL goes on the result, not on the game object.
                            if (!data.isNull("gamecentericon")) {
                                result.setGameCenterIcon(data
                                        .optString("gamecentericon"));
                            }

                            if (!data.isNull("headBgUrl")) {
                                result.setHeadBgUrl(data.optString("headBgUrl"));
                            }

                            // The video object is built by VideoInfo.fromJson from the gameMedia
                            // object and stored on the result.
                            if (!data.isNull("gameMedia")) {
                                JSONObject videoJson = data
                                        .optJSONObject("gameMedia");
                                result.setVideo(VideoInfo.fromJson(videoJson));
                            }

                            // Example: a game whose isNewGame is 1 gets position id 36; 0 or any
                            // other value gets 2.
                            if (game.getIsNewGame() == 1) {
                                game.setPositionId(36);
                            } else {

                                game.setPositionId(2);
                            }

                            // The game is stored only after all sections are attached, so if a
                            // JSONException interrupts parsing, the half-built game is not stored.
                            result.setGame(game);
                        }
                    }
                }
                // Set once the whole reply has been walked without a JSONException, even if no
                // entry succeeded and game is still null.
                result.setEnabled(true);
            } catch (JSONException e) {
                // The error is only logged; fields already placed on result stay and enabled
                // remains unset by this method.
                e.printStackTrace();
            }
        }
    }
}
