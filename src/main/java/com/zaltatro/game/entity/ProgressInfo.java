/*
 * Stores one progress-bar entry, a count, a level and a ratio for the current progress, and is the
 * element type of ItemGroupInfo's list. No range is enforced on any value, so the ratio is kept
 * exactly as set.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

/**
 * 进度条数据
 */
public class ProgressInfo {
	//当前数量
	private int count;
	//等级
	private int level;
	//当前进度
	private double ratio;

    public ProgressInfo() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
