/*
 * Holds one game's catalog, version, download and display data and carries it between server JSON,
 * Android parcels and list or detail code. Each constructor records a list position and a fresh
 * random uuid. fillFromJson then overwrites only the fields whose keys the JSON actually carries,
 * so reusing an object keeps its earlier values for keys that are absent. writeToParcel and
 * CREATOR.createFromParcel must walk the same fields in the same order. Hashing and equality rest
 * on packageName alone.
 */
package com.zaltatro.game.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的实体类
 *
 */
public class AppInfo implements Parcelable{
	private long appId;// 游戏id
	 private String appName; //游戏名称
	 private String packageName; //游戏包名
	 private int versionCode; //游戏版本号
	 private String versionName; //游戏版本名称
	 private String oldVersionName; //老版本号
	 private String iconUrl; //游戏ICON的URL
	 private String downloadUrl; //游戏下载地址
	 private long fileSize; //游戏文件大小
	 private String filePath;//下载文件路径
	 private int classId; //所属分类ID
	 private String className;//所属分类名称
	 private String summary; //游戏摘要
	 private String detail; //游戏详细信息
	 private int downloadNum; //下载数
	 private int appType; //应用类型
	 private String appNamePy; //应用名称的拼音字母
	 private String signature; //签名信息
	 /**
	  * Not parceled and not filled from JSON in this class; it only shows up in toString, so a
	  * parceled copy has it null.
	  */
	 private Drawable iconDrawable; 
	 private int isIgnoreUpdate; //该应用是否被忽略更新
	 private int tag;//标签
	 private int isFocus; //是否关注 0或1
	 private int isPublish;//是否发售 0或1
	/**
	 * Filled from the lower-case JSON key isnewgame, separate from the camel-case isNewGame key
	 * that feeds isNewGame.
	 */
	private int isNew;
	/**
	 * Filled from the JSON key hot.
	 */
	private int hotValue;
	private int focusNum;//关注人数
	 private long publishTime;//发售时间
	 private long howLongToPublish; //距离发售大约还有多久
	 private ArrayList<GiftInfo> giftInfos;//礼包列表
	 private ArrayList<ServerInfo> serverInfos;//服务器列表
	 private ArrayList<NewsInfo> headLines;//头条新闻列表
	 private ArrayList<NewsInfo> news;//新闻列表
	 private ArrayList<NewsInfo> materials;//素材列表
	 private ArrayList<NewsInfo> plays;//玩法列表
	 private ArrayList<AppInfo> sameGames;//同款游戏列表
	/**
	 * Parceled right after plays but left out of getNonEmptyNewsLists.
	 */
	private ArrayList<NewsInfo> lastNews;
	private String fileHash;
	/**
	 * Set by both constructors; createFromParcel then overwrites it with the parceled value.
	 */
	private int positionId;
	private int isNewDownload;
	/**
	 * Starts at 1 for every new instance; createFromParcel replaces it with the sender's value.
	 */
	private int needAutoDownload = 1;
	private int isStopWhenDownload;
	 private int isNewCare;
	 private ArrayList<ScreenshotInfo> screenShots ;
	 private String bannerUrl; //专题头图
	 private int isNewGame;
	private int positionFrom;
	/**
	 * A new random UUID for each constructed object. Two objects for the same package differ here
	 * even though equals treats them as equal; unparceling restores the sender's uuid.
	 */
	private String uuid;
	 private int gameType;//是否是H游戏
	 private int screenOrientation;//屏幕方向
	/**
	 * Has no setter, so only the two-argument constructor or unparceling gives it a non-zero
	 * value.
	 */
	private long timestamp;//时间戳

	public long getTimestamp() {
		return timestamp;
	}

	public long getAppId() {
		return appId;
	}
	public void setAppId(long appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	// 下载记录的来源和广告字段, 在 AppInfo 与 GameDownloadingInfo 之间转换时带过去 (DownloadHelper)
	private int source;
	private int adClickStartDown;
	private int adClickUnlockDown;
	private int notDoTask;
	private String adCategory;
	private String adReportUrl;
	private Integer adStartDownloadTime;
	private int advertId;
	private Long userId;
	public int getSource() {
		return source;
	}
	public int getAdClickStartDown() {
		return adClickStartDown;
	}
	public int getAdClickUnlockDown() {
		return adClickUnlockDown;
	}
	public int getNotDoTask() {
		return notDoTask;
	}
	public void setAdCategory(String adCategory) {
		this.adCategory = adCategory;
	}
	public void setAdReportUrl(String adReportUrl) {
		this.adReportUrl = adReportUrl;
	}
	public void setAdStartDownloadTime(Integer adStartDownloadTime) {
		this.adStartDownloadTime = adStartDownloadTime;
	}
	public void setAdvertId(int advertId) {
		this.advertId = advertId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	// 网游标记与在玩人数: 本版本的接口不下发, 保持 0 (详情页走单机分支)
	private int isOnlineGame;
	private long playerCount;
	public int getIsOnlineGame() {
		return isOnlineGame;
	}
	public long getPlayerCount() {
		return playerCount;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	 public String getOldVersionName() {
		 return oldVersionName;
	 }

	 public void setOldVersionName( String oldVersionName ) {
		 this.oldVersionName = oldVersionName;
	 }
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	 public void setFilePath( String filePath ) {
		 this.filePath = filePath;
	 }
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public int getDownloadNum() {
		return downloadNum;
	}
	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}
	 public void setAppNamePy( String appNamePy ) {
		 this.appNamePy = appNamePy;
	 }
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Still filled from the JSON key gametag and carried through the parcel.
	 */
	@Deprecated
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getIsFocus() {
		return isFocus;
	}
	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}
	public int getIsPublish() {
		return isPublish;
	}
	public void setIsPublish(int isPublish) {
		this.isPublish = isPublish;
	}
	 public void setIsNew( int isNew ) {
		 this.isNew = isNew;
	 }
	 public int getHotValue() {
		 return hotValue;
	 }

	 public void setHotValue( int hotValue ) {
		 this.hotValue = hotValue;
	 }

	public int getFocusNum() {
		return focusNum;
	}

	public void setFocusNum(int focusNum) {
		this.focusNum = focusNum;
	}

	public long getHowLongToPublish() {
		return howLongToPublish;
	}

	public void setHowLongToPublish(long howLongToPublish) {
		this.howLongToPublish = howLongToPublish;
	}

	public ArrayList<GiftInfo> getGiftInfos() {
		return giftInfos;
	}
	public void setGiftInfos(ArrayList<GiftInfo> giftInfos) {
		this.giftInfos = giftInfos;
	}
	public ArrayList<ServerInfo> getServerInfos() {
		return serverInfos;
	}
	public void setServerInfos(ArrayList<ServerInfo> serverInfos) {
		this.serverInfos = serverInfos;
	}

	public ArrayList<NewsInfo> getHeadLines() {
		return headLines;
	}

	public void setHeadLines(ArrayList<NewsInfo> headLines) {
		this.headLines = headLines;
	}

	public ArrayList<NewsInfo> getNews() {
		return news;
	}
	public void setNews(ArrayList<NewsInfo> news) {
		this.news = news;
	}
	public ArrayList<NewsInfo> getMaterials() {
		return materials;
	}
	public void setMaterials(ArrayList<NewsInfo> materials) {
		this.materials = materials;
	}
	public ArrayList<NewsInfo> getPlays() {
		return plays;
	}
	public void setPlays(ArrayList<NewsInfo> plays) {
		this.plays = plays;
	}

   /**
    * Gathers headLines, news, plays and materials, in that order and skipping any that are null or
    * empty, into a new outer list that holds the same inner list objects rather than copies.
    * Example: empty headLines, news with 3 items, null plays and materials with 1 item give the
    * two-element list [news, materials]. When all four are empty the result is an empty list, not
    * null; lastNews is never included.
    */
   public ArrayList<ArrayList<NewsInfo>> getNonEmptyNewsLists()
    {
        ArrayList<ArrayList<NewsInfo>> arraylist = new ArrayList<ArrayList<NewsInfo>>();
        ArrayList<NewsInfo> arraylist1 = getHeadLines();
        if(arraylist1 != null && arraylist1.size() > 0)
        {
            arraylist.add(arraylist1);
        }
        ArrayList<NewsInfo> arraylist2 = getNews();
        if(arraylist2 != null && arraylist2.size() > 0)
        {
            arraylist.add(arraylist2);
        }
        ArrayList<NewsInfo> arraylist3 = getPlays();
        if(arraylist3 != null && arraylist3.size() > 0)
        {
            arraylist.add(arraylist3);
        }
        ArrayList<NewsInfo> arraylist4 = getMaterials();
        if(arraylist4 != null && arraylist4.size() > 0)
        {
            arraylist.add(arraylist4);
        }
        return arraylist;
    }

	public ArrayList<NewsInfo> getLastNews() {
		return lastNews;
	}

	public void setLastNews(ArrayList<NewsInfo> lastNews) {
		this.lastNews = lastNews;
	}

    public ArrayList<AppInfo> getSameGames() {
        return sameGames;
    }

    public void setSameGames(ArrayList<AppInfo> sameGames) {
        this.sameGames = sameGames;
    }

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public int getPositionId() {
		return positionId;
	}

	public void setPositionId(int positionId) {
		this.positionId = positionId;
	}

	public int getNeedAutoDownload() {
		return needAutoDownload;
	}

	public void setNeedAutoDownload(int needAutoDownload) {
		this.needAutoDownload = needAutoDownload;
	}

	public int getIsStopWhenDownload() {
		return isStopWhenDownload;
	}

	public void setIsStopWhenDownload(int isStopWhenDownload) {
		this.isStopWhenDownload = isStopWhenDownload;
	}

	public ArrayList<ScreenshotInfo> getScreenShots() {
		return screenShots;
	}

	public void setScreenShots(ArrayList<ScreenshotInfo> screenShots) {
		this.screenShots = screenShots;
	}

	public int getIsNewCare() {
		return isNewCare;
	}

	public void setIsNewCare(int isNewCare) {
		this.isNewCare = isNewCare;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public int getIsNewGame() {
		return isNewGame;
	}

	public void setIsNewGame(int isNewGame) {
		this.isNewGame = isNewGame;
	}

	public int getPositionFrom() {
		return positionFrom;
	}

    public void setPositionFrom(int positionFrom) {
        this.positionFrom = positionFrom;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setScreenOrientation( int screenOrientation ) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * Hashes packageName so that objects equal under equals share a bucket. With a null
     * packageName it falls back to identity hashing, which matches equals: two distinct objects
     * that lack a package name are never equal.
     */
    @Override
	public int hashCode() {
		if (this.packageName != null){
			return this.packageName.hashCode();
		}
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if(o == null)
		{
			return false;
		}
		if(o == this)
		{
			return true;
		}
		// Exact class comparison, so an instance of a subclass never equals a plain AppInfo even
		// when the package matches.
		if(o.getClass() != getClass())
		{
			return false;
		}
		if(o instanceof AppInfo)
		{
			// Equality is by packageName only. Two objects for com.a.b with different versions,
			// ids or uuids are equal, and an argument whose packageName is null always gives
			// false.
			return ((AppInfo)o).packageName == null ? false : ((AppInfo)o).packageName.equals(packageName);
		} else
		{
			return super.equals(o);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes the fields in a fixed sequence that createFromParcel reads back one for one; adding,
	 * dropping or moving a write without the matching read shifts every later field.
	 * oldVersionName, sameGames, iconDrawable, the source and ad fields, isOnlineGame and
	 * playerCount are not written, so a received copy holds their constructor defaults.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.appId);
		dest.writeString(this.appName);
		dest.writeString(this.packageName);
		dest.writeInt(this.versionCode);
		dest.writeString(this.versionName);
		dest.writeString(this.iconUrl);
		dest.writeString(this.downloadUrl);
		dest.writeLong(this.fileSize);
		dest.writeString(this.filePath);
		dest.writeInt(this.classId);
		dest.writeString(this.className);
		dest.writeString(this.summary);
		dest.writeString(this.detail);
		dest.writeInt(this.downloadNum);
		dest.writeInt(this.appType);
		dest.writeString(this.appNamePy);
		dest.writeString(this.signature);
		dest.writeInt(this.isIgnoreUpdate);
		dest.writeInt(this.tag);
		dest.writeInt(this.isFocus);
		dest.writeInt(this.isPublish);
	 dest.writeInt( isNew );
	 dest.writeInt( hotValue );
	 dest.writeInt( focusNum );
		dest.writeLong(this.publishTime);
		dest.writeLong(this.howLongToPublish);
		// Each list uses its element type's own parcel format, and the reader must use that
		// element's CREATOR at the same position.
		dest.writeTypedList(this.giftInfos);
		dest.writeTypedList(this.serverInfos);
		dest.writeTypedList(this.headLines);
		dest.writeTypedList(this.news);
		dest.writeTypedList(this.materials);
		dest.writeTypedList(this.plays);
		dest.writeTypedList(this.lastNews);
		dest.writeTypedList(this.screenShots);
		dest.writeString(this.fileHash);
		dest.writeInt(this.positionId);
		dest.writeInt(this.isNewDownload);
		dest.writeInt(this.needAutoDownload);
		dest.writeInt(this.isStopWhenDownload);
		dest.writeInt(this.isNewCare);
		dest.writeString(this.bannerUrl);
		dest.writeInt(this.isNewGame);
		dest.writeInt(this.positionFrom);
		dest.writeString(this.uuid);
		dest.writeInt(this.gameType);
        dest.writeInt(screenOrientation);
		dest.writeLong(this.timestamp);
	}
	/**
	 * Records the position and assigns a new random uuid. The DebugConfig.enabled branch only
	 * prints the Hack class reference.
	 */
	public AppInfo(int posId){
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		positionId=posId;
		uuid = UUID.randomUUID().toString();
	}
    /**
     * Same as the one-argument constructor plus a timestamp, but without the DebugConfig print.
     */
    public AppInfo(int posId, long timestamp){
        positionId=posId;
        uuid = UUID.randomUUID().toString();
        this.timestamp=timestamp;

    }
	public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
		@Override
		public AppInfo createFromParcel(Parcel source) {
			// Starts from position 0 and a throwaway uuid; the parceled positionId and uuid
			// replace both further down.
			AppInfo appInfo = new AppInfo(0);
			appInfo.appId = source.readLong();
			appInfo.appName = source.readString();
			appInfo.packageName = source.readString();
			appInfo.versionCode = source.readInt();
			appInfo.versionName = source.readString();
			appInfo.iconUrl = source.readString();
			appInfo.downloadUrl = source.readString();
			appInfo.fileSize = source.readLong();
			appInfo.filePath = source.readString();
			appInfo.classId = source.readInt();
			appInfo.className = source.readString();
			appInfo.summary = source.readString();
			appInfo.detail = source.readString();
			appInfo.downloadNum = source.readInt();
			appInfo.appType = source.readInt();
			appInfo.appNamePy = source.readString();
			appInfo.signature = source.readString();
			appInfo.isIgnoreUpdate = source.readInt();
			appInfo.tag = source.readInt();
			appInfo.isFocus = source.readInt();
			appInfo.isPublish = source.readInt();
	      appInfo.isNew = source.readInt();
	      appInfo.hotValue = source.readInt();
	      appInfo.focusNum = source.readInt();
			appInfo.publishTime = source.readLong();
			appInfo.howLongToPublish = source.readLong();
			// Each list gets a fresh ArrayList before readTypedList fills it, so after unparceling
			// these lists are non-null even if the sender's were null.
			appInfo.giftInfos = new ArrayList<GiftInfo>();
			source.readTypedList(appInfo.giftInfos, GiftInfo.CREATOR);
			appInfo.serverInfos = new ArrayList<ServerInfo>();
			source.readTypedList(appInfo.serverInfos, ServerInfo.CREATOR);
			appInfo.headLines = new ArrayList<NewsInfo>();
			source.readTypedList(appInfo.headLines, NewsInfo.CREATOR);
			appInfo.news = new ArrayList<NewsInfo>();
			source.readTypedList(appInfo.news, NewsInfo.CREATOR);
			appInfo.materials = new ArrayList<NewsInfo>();
			source.readTypedList(appInfo.materials, NewsInfo.CREATOR);
			appInfo.plays = new ArrayList<NewsInfo>();
			source.readTypedList(appInfo.plays, NewsInfo.CREATOR);
			appInfo.lastNews = new ArrayList<>();
			source.readTypedList(appInfo.lastNews, NewsInfo.CREATOR);
			appInfo.screenShots = new ArrayList<>();
			source.readTypedList(appInfo.screenShots, ScreenshotInfo.CREATOR);
			appInfo.fileHash = source.readString();
			appInfo.positionId = source.readInt();
			appInfo.isNewDownload = source.readInt();
			appInfo.needAutoDownload = source.readInt();
			appInfo.isStopWhenDownload = source.readInt();
			appInfo.isNewCare = source.readInt();
			appInfo.bannerUrl = source.readString();
			appInfo.isNewGame = source.readInt();
			appInfo.positionFrom = source.readInt();
			appInfo.uuid = source.readString();
			appInfo.gameType = source.readInt();
			appInfo.screenOrientation = source.readInt();
			// timestamp is the last value written, so it must stay the last value read.
			appInfo.timestamp = source.readLong();
				return appInfo;
			}
	};
	/**
	 * Copies a server game object into an existing AppInfo, one key at a time. isNull is true both
	 * for absent keys and for explicit JSON null, and either case leaves the current field
	 * untouched rather than clearing it. Present keys go through getInt, getLong or getString.
	 * These throw JSONException when a value can't be converted, which stops the fill with the
	 * earlier fields already set.
	 */
	public static void fillFromJson(AppInfo info, JSONObject json) throws JSONException{
		if(!json.isNull("gameid"))
		{
			info.setAppId(json.getLong("gameid"));
		}
		if(!json.isNull("gamename"))
		{
			info.setAppName(json.getString("gamename"));
		}
		if(!json.isNull("introduce"))
		{
			info.setDetail(json.getString("introduce"));
		}
		if(!json.isNull("packageaddress"))
		{
			info.setDownloadUrl(json.getString("packageaddress"));
		}
		if(!json.isNull("packagename"))
		{
			info.setPackageName(json.getString("packagename"));
		}
		// The lower-case key isnewgame goes to isNew; the camel-case isNewGame further down goes
		// to the separate isNewGame field.
		if(!json.isNull("isnewgame")) {
			info.setIsNew(json.getInt("isnewgame"));
		}
		if(!json.isNull("classname")) {
			info.setClassName(json.getString("classname"));
		}
		if(!json.isNull("packagebytes"))
		{
			info.setFileSize(json.getLong("packagebytes"));
		}
		if(!json.isNull("filehash")) {
			info.setFileHash(json.getString("filehash"));
		}

		if(!json.isNull("versionname"))
		{
			info.setVersionName(json.getString("versionname"));
		}
		// This key is spelled oldVersionname in mixed case, while the all-lower-case versionname
		// above feeds versionName.
		if(!json.isNull("oldVersionname"))
		{
			info.setOldVersionName(json.getString("oldVersionname"));
		}
		if(!json.isNull("versioncode"))
		{
			info.setVersionCode(json.getInt("versioncode"));
		}
		// gametag fills tag, whose getter is deprecated.
		if(!json.isNull("gametag"))
		{
			info.setTag(json.getInt("gametag"));
		}
		if(!json.isNull("simpledesc"))
		{
			info.setSummary(json.getString("simpledesc"));
		}
		if(!json.isNull("download"))
		{
			info.setDownloadNum(json.getInt("download"));
		}
		if(!json.isNull("icon"))
		{
			info.setIconUrl(json.getString("icon"));
		}
	  if( !json.isNull( "hot" ) ) {
		  info.setHotValue( json.getInt( "hot" ) );
	  }
		// onlinetime is stored as howLongToPublish; publishTime is not filled here.
		if(!json.isNull("onlinetime")) {
			info.setHowLongToPublish(json.getLong("onlinetime"));
		}
		// isNewFavor sets isNewCare, isFavor sets isFocus, and follow sets focusNum.
		if(!json.isNull("isNewFavor")) {
			info.setIsNewCare(json.getInt("isNewFavor"));
		}
		if(!json.isNull("isFavor")) {
			info.setIsFocus(json.getInt("isFavor"));
		}
	  if( !json.isNull( "follow" ) ) {
		  info.setFocusNum( json.getInt( "follow" ) );
	  }
		if(!json.isNull("isNewGame")){
			info.setIsNewGame(json.getInt("isNewGame"));
		}
		if(!json.isNull("bannerUrl")){
			info.setBannerUrl(json.getString("bannerUrl"));
		}
		if(!json.isNull("isPublish")){
			info.setIsPublish(json.getInt("isPublish"));
		}
		// An empty string leaves the existing screenshot list as it was; a non-empty one replaces
		// it.
		if (!json.isNull("screenshotonmobile")){
			String imageUrls = json.getString("screenshotonmobile");
			if(!TextUtils.isEmpty(imageUrls)){
				// 截图地址以竖线分隔
				String[] imageUrlArr = imageUrls.split("\\|");
				ArrayList<ScreenshotInfo> screenShots = new ArrayList<ScreenshotInfo>();
				for (int i = 0;i < imageUrlArr.length;i++){
					ScreenshotInfo imageInfo = new ScreenshotInfo();
					imageInfo.setImageUrl(imageUrlArr[i]);
					// Width is fixed at 1 for every entry, since the string carries only URLs.
					imageInfo.setWidth(1);
					screenShots.add(imageInfo);
				}
				info.setScreenShots(screenShots);
			}
		}
        // These last two use optInt, which gives 0 instead of throwing when the value isn't
        // numeric, unlike the getInt calls above.
        if( !json.isNull( "ishgame" ) ){
            info.setGameType( json.optInt( "ishgame" ) );
        }
        if (!json.isNull("screentype")){
            info.setScreenOrientation(json.optInt("screentype"));
        }
	}
	/**
	 * Prints iconDrawable, oldVersionName and sameGames, which the parcel does not carry. It
	 * leaves out the source and ad fields, timestamp, isOnlineGame and playerCount.
	 */
	@Override
	public String toString() {
		return "AppInfo{" + "appId=" + appId + ", appName='" + appName + '\''
				+ ", packageName='" + packageName + '\'' + ", versionCode="
				+ versionCode + ", versionName='" + versionName + '\''
				+ ", oldVersionName='" + oldVersionName + '\''
				+ ", iconUrl='" + iconUrl + '\'' + ", downloadUrl='"
				+ downloadUrl + '\'' + ", fileSize=" + fileSize
				+ ", filePath='" + filePath + '\'' + ", classId=" + classId
				+ ", className='" + className + '\'' + ", summary='" + summary
				+ '\'' + ", detail='" + detail + '\'' + ", downloadNum="
				+ downloadNum + ", appType=" + appType + ", appNamePy='"
				+ appNamePy + '\'' + ", signature='" + signature + '\''
				+ ", iconDrawable=" + iconDrawable + ", isIgnoreUpdate="
				+ isIgnoreUpdate + ", tag=" + tag + ", isFocus=" + isFocus
				+ ", isPublish=" + isPublish + ", isNew=" + isNew + ", hotValue="
				+ hotValue + ", focusNum=" + focusNum + ", publishTime=" + publishTime
				+ ", howLongToPublish=" + howLongToPublish + ", giftInfos="
				+ giftInfos + ", serverInfos=" + serverInfos + ", headLines="
				+ headLines + ", news=" + news + ", materials=" + materials
				+ ", plays=" + plays + ", sameGames=" + sameGames + ", lastNews="
				+ lastNews + ", fileHash='" + fileHash + '\'' + ", positionId="
				+ positionId + ", isNewDownload=" + isNewDownload
				+ ", needAutoDownload=" + needAutoDownload
				+ ", isStopWhenDownload=" + isStopWhenDownload + ", isNewCare="
				+ isNewCare + ", screenShots=" + screenShots + ", bannerUrl='"
				+ bannerUrl + '\'' + ", isNewGame=" + isNewGame + ", positionFrom="
				+ positionFrom + ", uuid='" + uuid + '\'' + ", gameType="
				+ gameType + ", screenOrientation=" + screenOrientation + '}';
	}
}
