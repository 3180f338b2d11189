/*
 * Pairs one decoded bitmap with its delay, in the milliseconds GifView waits before the next
 * frame. Both fields are public, and GifImage.recycle recycles the bitmap.
 */
package com.zaltatro.game.widgets.gif;

import android.graphics.Bitmap;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

/**
 * gif帧
 */
public class GifFrame {

	public Bitmap bitmap;
    public int delay;


    /**
     * 构造函数
     * @param bitmap 位图
     * @param delay 延时
     */
    public GifFrame(Bitmap bitmap, int delay) {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.bitmap = bitmap;
        this.delay = delay;
    }
}
