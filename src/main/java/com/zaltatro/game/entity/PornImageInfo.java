/*
 * Carries an image URL and its description. fromJson fills it from JSON. Through a Parcel it
 * travels as two strings, imageUrl then description, which parseFromParcel reads back in the same
 * order.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PornImageInfo  implements Parcelable {

    public PornImageInfo() {
        // 引用热修复的 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    private String imageUrl;
    private String description;

    public String getImageUrl(){
        return this.imageUrl;
    }
    public String getDescription(){
        return this.description;
    }
    public void setImageUrl(String imageUrl){
        this.imageUrl=imageUrl;
    }
    public void setDescription(String description){
        this.description=description;
    }
    @Override public int describeContents() {
        return 0;
    }

    /**
     * The two strings must stay in this order, because parseFromParcel reads the first as imageUrl
     * and the second as description.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(this.imageUrl);
    	dest.writeString(this.description);
    }
    
    public static final Creator<PornImageInfo> CREATOR = new Creator() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public PornImageInfo createFromParcel(Parcel source) {
			return parseFromParcel(source);
		}

		@Override
		public PornImageInfo[] newArray(int size) {
			return createArray(size);
		}

		public PornImageInfo parseFromParcel(Parcel source) {
			PornImageInfo info = new PornImageInfo();
	    	info.setImageUrl(source.readString());
	    	info.setDescription(source.readString());
			return info;
		}

		public PornImageInfo[] createArray(int i) {

			return new PornImageInfo[i];
		}
	};
	
	/**
	 * Writes into the given info, so info must not be null. optString returns an empty string for
	 * a missing "imgurl" or "description", so neither key is required.
	 */
	public static void fromJson(PornImageInfo info, JSONObject jsonObject) throws JSONException{
        info.setImageUrl(jsonObject.optString("imgurl"));
        info.setDescription(jsonObject.optString("description"));
    }
    /**
     * Text for logs and debugging, built from both fields. A null field prints as "null".
     */
    @Override
    public String toString(){
        return "PornImageInfo [ imgurl="+imageUrl+",description="+description+"]";
    }
}
