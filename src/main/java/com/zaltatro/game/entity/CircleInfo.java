/*
 * Holds one circle post decoded from a JSON object and carries it between Android components as a
 * Parcelable. parse reads each known key into the fields through the setters, building
 * PornImageInfo entries for the image list and an AppInfo for the gameinfo block. writeToParcel
 * and the CREATOR's readFromParcel then copy the same fields in one fixed order. commentInfo is
 * neither parsed nor parcelled, so it is not carried by either path.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleInfo implements Parcelable {
	private long circleId;
	private String title;
	private String summary;
	private String content;
	private String bannerUrl;
	private String shareInfo;
	private long unixTime;
	private String author;
	private int zanNum;
	/**
	 * Starts at -1 and parse never sets it, so a parsed object reports -1 until setIsZan is
	 * called. Parcelling keeps whatever value it holds.
	 */
	private int isZan = -1;
	private int commentNum;
	private CommentInfo commentInfo;
	private int width;
	private int height;

	private ArrayList<PornImageInfo> imageList; //图片列表

	/**
	 * Starts at -1 and stays there when the JSON has no usable showtype.
	 */
	private int showType = -1;

	private AppInfo appInfo;
	
	private int classId;
	
	private String detailUrl;

	/**
	 * Prints Hack.class only when DebugConfig.enabled is true and otherwise does nothing. The same
	 * block appears in each constructor and CREATOR of these entities.
	 */
	public CircleInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	
	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(String shareInfo) {
		this.shareInfo = shareInfo;
	}


	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public void setImageList(ArrayList<PornImageInfo> imgList) {
		this.imageList = imgList;
	}

	public ArrayList<PornImageInfo> getImageList() {
		return imageList;
	}

	public long getCircleId() {
		return circleId;
	}

	public void setCircleId(long circleId) {
		this.circleId = circleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setUnixTime(long unixTime) {
		this.unixTime = unixTime;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getZanNum() {
		return zanNum;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	/**
	 * Returns the int flag rather than a boolean; -1 is its starting value.
	 */
	public int isZan() {
		return isZan;
	}

	public void setIsZan(int isZan) {
		this.isZan = isZan;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeLong(circleId);
		parcel.writeString(title);
		parcel.writeString(summary);
		parcel.writeString(content);
		parcel.writeString(bannerUrl);
		parcel.writeString(shareInfo);
		parcel.writeLong(unixTime);
		parcel.writeString(author);
		parcel.writeInt(zanNum);
		parcel.writeInt(isZan);
		parcel.writeInt(commentNum);
		parcel.writeInt(width);
		parcel.writeInt(height);
		parcel.writeInt(showType);
		parcel.writeParcelable(appInfo, arg1);
		parcel.writeInt(classId);
		// writeTypedList writes the element count followed by the output of each PornImageInfo's
		// own writeToParcel.
		parcel.writeTypedList(imageList);
		parcel.writeString(detailUrl);
	}

	public static final Parcelable.Creator<CircleInfo> CREATOR = new Parcelable.Creator() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public CircleInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		public CircleInfo[] newArray(int size) {
			return createArray(size);
		}
		
		// Rebuilds a CircleInfo by reading fields in the order writeToParcel wrote them. Any
		// mismatch would shift every later value.
		public CircleInfo readFromParcel(Parcel parcel) {
			CircleInfo temp = new CircleInfo();
			temp.circleId = parcel.readLong();
			temp.title = parcel.readString();
			temp.summary = parcel.readString();
			temp.content = parcel.readString();
			temp.bannerUrl = parcel.readString();
			temp.shareInfo = parcel.readString();
			temp.unixTime = parcel.readLong();
			temp.author = parcel.readString();
			temp.zanNum = parcel.readInt();
			temp.isZan = parcel.readInt();
			temp.commentNum = parcel.readInt();
			temp.width = parcel.readInt();
			temp.height = parcel.readInt();
			temp.showType = parcel.readInt();
			// AppInfo's class loader is passed so the nested object's stored class can be resolved
			// when it is read back.
			temp.appInfo = parcel.readParcelable(AppInfo.class.getClassLoader());
			temp.classId = parcel.readInt();
			// The list is allocated before readTypedList fills it, so an unparcelled object always
			// holds a non-null imageList.
			temp.imageList = new ArrayList<PornImageInfo>();
			parcel.readTypedList(temp.imageList, PornImageInfo.CREATOR);
			temp.detailUrl = parcel.readString();
			return temp;
		}

		public CircleInfo[] createArray(int size) {
			return new CircleInfo[size];
		}
	};
	
	/**
	 * Uses source 0 for any nested AppInfo.
	 */
	public static CircleInfo parse(JSONObject circleJson) throws JSONException {
		return parse(circleJson, 0);
	}

	/**
	 * Returns null for a null object. Each key is copied only when isNull is false, so a key that
	 * is absent or JSON null leaves its field at the default. A present value of the wrong type
	 * makes the getter throw JSONException, which propagates and discards the partly filled
	 * object. For example, {"id":7,"title":"x","praise":null} gives circleId 7, title x and zanNum
	 * 0.
	 */
	public static CircleInfo parse(JSONObject circleJson, int source) throws JSONException {
		if (circleJson == null)
			return null;
		CircleInfo cInfo = new CircleInfo();
		if (!circleJson.isNull("id")) {
			cInfo.setCircleId(circleJson.getInt("id"));
		}
		if (!circleJson.isNull("title")) {
			cInfo.setTitle(circleJson.getString("title"));
		}
		if (!circleJson.isNull("introduce")) {
			cInfo.setSummary(circleJson.getString("introduce"));
		}
		if (!circleJson.isNull("shareinfo")) {
			cInfo.setShareInfo(circleJson.getString("shareinfo"));
		}
		if (!circleJson.isNull("content")) {
			cInfo.setContent(circleJson.getString("content"));
		}
		if (!circleJson.isNull("imageurl")) {
			cInfo.setBannerUrl(circleJson.getString("imageurl"));
		}
		if (!circleJson.isNull("inserttime")) {
			cInfo.setUnixTime(circleJson.getLong("inserttime"));
		}
		if (!circleJson.isNull("author")) {
			cInfo.setAuthor(circleJson.getString("author"));
		}
		if (!circleJson.isNull("praise")) {
			cInfo.setZanNum(circleJson.getInt("praise"));
		}
		if (!circleJson.isNull("commentnum")) {
			cInfo.setCommentNum(circleJson.getInt("commentnum"));
		}
		if (!circleJson.isNull("imgw")) {
			cInfo.setWidth(circleJson.getInt("imgw"));
		}
		if (!circleJson.isNull("imgh")) {
			cInfo.setHeight(circleJson.getInt("imgh"));
		}
		if (!circleJson.isNull("imagelist")) {
			
			// Each array element must be a JSON object. It is decoded into a fresh PornImageInfo
			// by PornImageInfo.fromJson and appended in array order, so an empty array sets an
			// empty list rather than null.
			JSONArray imgArray = circleJson.getJSONArray("imagelist");
			ArrayList<PornImageInfo> list = new ArrayList<PornImageInfo>();
			for (int i = 0; i < imgArray.length(); i++) {
				PornImageInfo pornImageInfo = new PornImageInfo();
				PornImageInfo.fromJson(pornImageInfo, imgArray.getJSONObject(i));
				list.add(pornImageInfo);
			}
			cInfo.setImageList(list);
		}

		if (!circleJson.isNull("showtype")) {
			cInfo.setShowType(circleJson.getInt("showtype"));
		}
		
		if(!circleJson.isNull("gameinfo")){
			// source is handed to the AppInfo constructor, and this is the only place the method
			// uses that parameter.
			AppInfo den = new AppInfo(source);
			AppInfo.fillFromJson(den, circleJson.getJSONObject("gameinfo"));
			cInfo.setAppInfo(den);
		}
		
		if (!circleJson.isNull("classid")) {
			cInfo.setClassId(circleJson.getInt("classid"));
		}
		
		// optString is used here instead of an isNull guard, so a missing detail_url still assigns
		// optString's default rather than leaving the field null.
		cInfo.setDetailUrl(circleJson.optString("detail_url"));

		return cInfo;
	}

	@Override
	public String toString() {
		// Includes only some fields; imageList, showType, appInfo, classId, shareInfo and
		// detailUrl are left out.
		return "CircleInfo [circleId=" + circleId + ", title=" + title + ", summary="
				+ summary + ", content=" + content + ", bannerUrl=" + bannerUrl
				+ ", unixTime=" + unixTime + ", author=" + author + ", zanNum="
				+ zanNum + ", isZan=" + isZan + ", commentNum=" + commentNum
				+ ", commentInfo=" + commentInfo + ", width=" + width + ", height= " + height +"]";
	}

}
