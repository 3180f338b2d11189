/*
 * Describes a goods category, marked @Deprecated. It holds ids, a name, an image, counts, pricing
 * values, display texts, a mode and an attached AppInfo. Its only behaviour is Parcelable transfer
 * and a toString dump. writeToParcel and createFromParcel walk the sixteen plain fields and then
 * the AppInfo in the same order.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

@Deprecated
public class GoodsClassInfo implements Parcelable {

	private int classId;
	private String className;
	private String imageUrl;
	private int sortIndex;
	private int goodsCount;
	private int status;
	private int type;
	private String remark;

	private int level;
	private int price;
	private int score;
	private int discount;

	private String title;
	private String subtitle;
	private String summary;
	private int mode;

	private AppInfo app;

	public GoodsClassInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		// mode is set to 0 here; createFromParcel later overwrites it with the value from the
		// parcel.
		mode = 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order differs from the declaration order: goodsCount and status come before
	 * sortIndex, and type comes after level. createFromParcel must follow this list, not the field
	 * list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(classId);
		dest.writeString(className);
		dest.writeString(imageUrl);
		dest.writeInt(goodsCount);
		dest.writeInt(status);
		dest.writeInt(sortIndex);
		dest.writeString(remark);
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(summary);
		dest.writeInt(mode);
		dest.writeInt(level);
		dest.writeInt(type);
		dest.writeInt(price);
		dest.writeInt(score);
		dest.writeInt(discount);
		// app is written as a nested Parcelable with the same flags and is read back with
		// AppInfo's class loader.
		dest.writeParcelable(app, flags);
	}

	public static final Creator<GoodsClassInfo> CREATOR = new Creator<GoodsClassInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public GoodsClassInfo[] newArray(int size) {
			return new GoodsClassInfo[size];
		}

		@Override
		public GoodsClassInfo createFromParcel(Parcel in) {
			GoodsClassInfo obj = new GoodsClassInfo();

			obj.classId = in.readInt();
			obj.className = in.readString();
			obj.imageUrl = in.readString();
			obj.goodsCount = in.readInt();
			obj.status = in.readInt();
			obj.sortIndex = in.readInt();
			obj.remark = in.readString();
			obj.title = in.readString();
			obj.subtitle = in.readString();
			obj.summary = in.readString();
			obj.mode = in.readInt();
			obj.level = in.readInt();
			obj.type = in.readInt();
			obj.price = in.readInt();
			obj.score = in.readInt();
			obj.discount = in.readInt();
			obj.app = in.readParcelable(AppInfo.class.getClassLoader());

			return obj;
		}
	};
	
	/**
	 * Joins the fields with three spaces between them; mode and app are left out.
	 */
	@Override
	public String toString() {
		return classId + "   " +className+   
				"   " +imageUrl+   
				"   " +sortIndex+   
				"   " +goodsCount+   
				"   " +status+  
				"   " +type+   
				"   " +remark+   
				"   " +level+  
				"   " +price+  
				"   " +score+   
				"   " +discount+   
				"   " +title+  
				"   " +subtitle+ 
				"   " +summary;
	}
}
