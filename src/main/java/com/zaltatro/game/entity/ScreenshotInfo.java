/*
 * Describes one screenshot: the full-size URL, the thumbnail URL, and the full image's width and
 * height. It has no JSON reader, so instances are filled through the setters or rebuilt from a
 * Parcel. writeToParcel writes imageUrl, thumbUrl, width, height, and the protected Parcel
 * constructor, called by CREATOR, reads them back in that order.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

/**
 * <pre>
 * 截图实体
 * </pre>
 */
public class ScreenshotInfo  implements Parcelable {
    /**
     * 截图原图URL
     */
    private String imageUrl;
    /**
     * 截图缩略图URL
     */
    private String thumbUrl;
    /**
     * 截图原图宽度
     */
    private int width;
    /**
     * 截图原图高度
     */
    private int height;

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return the thumbUrl
     */
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * @param thumbUrl the thumbUrl to set
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads these four values in exactly this order. Reordering either side
     * mixes up the strings and the ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(thumbUrl);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<ScreenshotInfo> CREATOR = new Creator() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public ScreenshotInfo createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public ScreenshotInfo[] newArray(int size) {
            return createArray(size);
        }

        // Only allocates an empty array of the requested length; the elements start as null.
        public ScreenshotInfo[] createArray(int i) {
            return new ScreenshotInfo[i];
        }

        // Hands the work to the Parcel constructor, so the read order is kept there rather than in
        // setter calls.
        public ScreenshotInfo parseFromParcel(Parcel source) {
            return new ScreenshotInfo(source);
        }
    };
    public ScreenshotInfo() {
        // 引用热修复的 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Assigns the fields directly and does not run the DebugConfig guard of the no-argument
     * constructor, so instances built from a Parcel skip that Hack reference. Being protected, it
     * is also open to subclasses and to this package.
     */
    protected ScreenshotInfo(Parcel source) {
        imageUrl = source.readString();
        thumbUrl = source.readString();
        width = source.readInt();
        height = source.readInt();
    }

}
