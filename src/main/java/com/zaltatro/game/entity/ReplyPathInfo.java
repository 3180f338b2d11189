/*
 * Describes where a reply sits: the path of ids leading to it, a hidden flag and the CircleInfo of
 * the post. parseFromJson builds it from the "replypath", "hidden" and "coterieinfo" keys of a
 * server object.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回帖路径实体
 */
public class ReplyPathInfo {
    //回帖路径
    private ArrayList<Long> replyPath;
    //该回帖是否隐藏了
    private int hidden;
    //回帖信息
    private CircleInfo circleInfo;

    public ReplyPathInfo() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public ArrayList<Long> getReplyPath() {
        return replyPath;
    }

    public void setReplyPath(ArrayList<Long> replyPath) {
        this.replyPath = replyPath;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public CircleInfo getCircleInfo() {
        return circleInfo;
    }

    public void setCircleInfo(CircleInfo circleInfo) {
        this.circleInfo = circleInfo;
    }

    /**
     * Returns null for a null object. If "replypath" is missing or not an array, replyPath stays
     * null rather than empty, and entries that are not numbers become 0 through optLong, so [5,
     * "x"] gives [5, 0]. A missing "hidden" gives 0. The "coterieinfo" object, null when absent,
     * goes straight to CircleInfo.parse.
     */
    public static ReplyPathInfo parseFromJson(JSONObject json) throws JSONException {
        ReplyPathInfo info = null;
        if(json != null) {
            info = new ReplyPathInfo();
            JSONArray replypath = json.optJSONArray("replypath");
            if(replypath != null) {
                ArrayList<Long> list = new ArrayList<Long>();
                for(int i = 0; i < replypath.length();i++) {
                    list.add(replypath.optLong(i));
                }
                info.setReplyPath(list);
            }
            info.setHidden(json.optInt("hidden"));
            info.setCircleInfo(CircleInfo.parse(json.optJSONObject("coterieinfo")));
        }
        return info;

    }

}
