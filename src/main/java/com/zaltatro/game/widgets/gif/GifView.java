/*
 * Plays a GifImage inside an ImageView by means of a Handler message loop. setGifImage shows a
 * single frame directly, or for animated images posts message 1. Each message advances frameIndex,
 * shows that frame's bitmap and reposts itself after the frame's delay while the window has focus.
 * Focus changes restart or stop the loop, and detaching stops it. The overridden setImage methods
 * remove any pending message, so an image set from outside ends the animation.
 */
package com.zaltatro.game.widgets.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.lang.ref.WeakReference;

public class GifView extends ImageView {

	private GifImage gifImage;
    private Bitmap currentBitmap;
    private GifFrame currentFrame;
    /**
     * Starts true so animation can run before any focus callback.
     */
    private boolean windowFocused;
    /**
     * Keeps counting up; advanceFrame reduces it modulo the frame count.
     */
    private int frameIndex;
    /**
     * The delay in ms of the frame on screen; 0 ends the loop on that frame.
     */
    private long frameDelay;
    protected FrameHandler handler;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        windowFocused = true;
        frameIndex = 0;
        frameDelay = 0;
        handler = new FrameHandler(this);
    }


    /**
     * Set the image.
     * @param image gif帧集合
     */
    public void setGifImage(GifImage image) {
        // frameIndex is not reset, so a new image continues from the old count modulo its own
        // frame count.
        this.gifImage = image;
        if (this.gifImage != null) {
            if (!this.gifImage.isAnimated()) {
                if (image.getFrame(0) != null) {
                	if (image.getFrame(0).bitmap != null && !image.getFrame(0).bitmap.isRecycled()) {
                		currentBitmap = image.getFrame(0).bitmap;
                	}
                    frameDelay = image.getFrame(0).delay;
                    if (currentBitmap != null && !currentBitmap.isRecycled()) {
                        setImageBitmap(currentBitmap);
                    }
                }
            } else {
                // The first frame appears when the handler runs the posted message.
                scheduleFrame();
            }
        }
    }


    /**
     * 用于显示gif动画图的消息回调
     * @param message 消息
     */
    public void handleFrame(Message message) {
        switch (message.what) {
            case 1:
                advanceFrame();
                // The bitmap is set before reposting because the setImageBitmap override removes
                // pending messages. The other order would cancel the next frame.
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    setImageBitmap(currentBitmap);
                }
                // A zero delay or lost focus ends the loop here.
                if (frameDelay > 0 && windowFocused) {
                    handler.sendEmptyMessageDelayed(1, frameDelay);
                } else {
                    handler.removeMessages(1);
                }
                break;
        }
    }


    /**
     * 前移一帧
     */
    private void advanceFrame() {
        if (gifImage != null) {
            int totalFrames = gifImage.getFrameCount();
            if (totalFrames >= 1) {
                // With 3 frames, frameIndex 0, 1, 2, 3, 4 shows frames 0, 1, 2, 0, 1.
                currentFrame = gifImage.getFrame(frameIndex % totalFrames);
                frameIndex++;
                if (currentFrame != null) {
                    currentBitmap = currentFrame.bitmap;
                    frameDelay = currentFrame.delay;
                }
            }
        }
    }


    /**
     * 轮播
     */
    private void scheduleFrame() {
        // Removing first leaves at most one pending message, so repeated calls don't speed up
        // playback.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }


    /**
     * 停止动画
     */
    public void stopAnimation() {
        handler.removeMessages(1);
    }


    /**
     * 从窗口移除时调用，停止动画
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }


    /**
     * 获取窗口 焦点改变时回调
     * @param hasWindowFocus 是否获取了焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
        // Regaining focus restarts playback from the next frame index.
        if (hasWindowFocus) {
            scheduleFrame();
        } else {
            stopAnimation();
        }
    }


    /**
     * 设置BITMAP资源图片
     * @param bitmap 位图
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
    	// Null or recycled bitmaps are ignored, but the pending frame message is always removed.
    	if(bitmap != null && !bitmap.isRecycled()) {
    		super.setImageBitmap(bitmap);
    	}
    	if(handler != null) {
    		handler.removeMessages(1);
    	}
    }

    
    @Override
	public void setImageDrawable(Drawable drawable) {
    	if (drawable != null) {
    		super.setImageDrawable(drawable);
    	}
    	// A drawable set from outside also stops the animation.
    	if(handler != null) {
    		handler.removeMessages(1);
    	}
	}


	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Setting a resource also stops the animation.
		if (handler != null) {
			handler.removeMessages(1);
		}
	}


	/**
     * 以弱引用持有view，按消息切换帧
     */
    private static class FrameHandler extends Handler {

        /**
         * The weak reference lets the view be collected while messages are still queued; messages
         * that arrive after that are dropped.
         */
        private final WeakReference<GifView> viewRef;


        /**
         * Constructor
         */
        public FrameHandler(GifView view) {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
            viewRef = new WeakReference<GifView>(view);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef.get() != null) {
                viewRef.get().handleFrame(msg);
            }
        }
        
    }
    
}
