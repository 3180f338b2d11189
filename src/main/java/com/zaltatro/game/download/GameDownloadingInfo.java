/*
 * Holds one game download record on top of the shared KGDownloadingInfo and keeps its own copies
 * of the resource URL, file key, total size and read count. Each setter for those copies calls the
 * matching base setter, and the overridden base setters write the value back, so setting through
 * either name keeps both copies equal. Game data such as the image URL, package name and ad fields
 * lives in sixteen ext strings with alias accessors. serialize joins 28 values with "&&", and
 * parse rebuilds a record from exactly that layout. equals and hashCode treat records with the
 * same file name, ignoring case, and the same class id as one record.
 */
package com.zaltatro.game.download;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

public class GameDownloadingInfo extends KGDownloadingInfo {

	private Drawable icon;
	private long haveRead;
	private long fileSize;
	private String name;
	private String fileName;
	/**
	 * Stays "apk" until setMimeType or parse changes it.
	 */
	private String mimeType = "apk";
	/**
	 * Starts as DownloadState.INITIAL; copyFrom stores the ordinal of the base download state here
	 * instead.
	 */
	private int state = DownloadState.INITIAL;
	private long id;
	private int classId;
	private int isDelete; // 是否删除
	private String resUrl;

	private boolean isNewDownload; //是否新任务
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext5;
	private String ext6;
	private String ext7;
	private String ext8;
	private String ext9;
	private String ext10;
	private String ext11;
	private String ext12;
	private String ext13;
	private String ext14;
	private String ext15;
	private String ext16;

	// 开始时间
	private long beginTime;
	// 结束时间
	private long endTime;
	// 扩展字段
	private String extra;
	// 错误code
	private int errorCode;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
		// Forwarding to setResourceUrl also sets the base value, and the override then assigns
		// resUrl again with the same value.
		setResourceUrl(resUrl);
	}

	@Override
	public void setResourceUrl(String resUrl) {
		super.setResourceUrl(resUrl);
		this.resUrl = resUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		// There is no own field for the path: it lives in the base download path, and serialize
		// and toString read it from there.
		return getDownloadPath();
	}

	public void setPath(String path) {
		setDownloadPath(path);
	}

	public synchronized long getHaveRead() {
		return haveRead;
	}

	/**
	 * Also passes the count to setReadBytes, which updates the base read count and assigns
	 * haveRead again.
	 */
	public synchronized void setHaveRead(long haveRead) {
		this.haveRead = haveRead;
		setReadBytes(haveRead);
	}

	@Override
	public void setReadBytes(long readFlow) {
		super.setReadBytes(readFlow);
		this.haveRead = readFlow;
	}

	public long getFileSize() {
		// A stored size of 0 is reported as -1; any other value, negative ones included, is
		// returned as stored.
		return fileSize != 0l ? fileSize : -1;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
		// Calls the base setTotalBytes directly, skipping the override below, because fileSize is
		// already assigned on the line above.
		super.setTotalBytes(fileSize);
	}

	@Override
	public void setTotalBytes(long fileSize) {
		super.setTotalBytes(fileSize);
		this.fileSize = fileSize;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		// Also makes the name the base file key. equals and hashCode compare the same value
		// through fileName.
		setFileKey(fileName);
	}

	@Override
	public void setFileKey(String fileName) {
		super.setFileKey(fileName);
		this.fileName = fileName;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	public String getExt6() {
		return ext6;
	}

	public void setExt6(String ext6) {
		this.ext6 = ext6;
	}

	public String getExt7() {
		return ext7;
	}

	public void setExt7(String ext7) {
		this.ext7 = ext7;
	}

	public String getExt8() {
		return ext8;
	}

	public void setExt8(String ext8) {
		this.ext8 = ext8;
	}

	public String getExt9() {
		return ext9;
	}

	public void setExt9(String ext9) {
		this.ext9 = ext9;
	}

	public String getExt10() {
		return ext10;
	}

	public void setExt10(String ext10) {
		this.ext10 = ext10;
	}

	public String getExt11() {
		return ext11;
	}

	public void setExt11(String ext11) {
		this.ext11 = ext11;
	}

	public String getExt12() {
		return ext12;
	}

	public void setExt12(String ext12) {
		this.ext12 = ext12;
	}

	public String getExt13() {
		return ext13;
	}

	public void setExt13(String ext13) {
		this.ext13 = ext13;
	}

	public String getExt14() {
		return ext14;
	}

	public void setExt14(String ext14) {
		this.ext14 = ext14;
	}

	public String getExt15() {
		return ext15;
	}

	public void setExt15(String ext15) {
		this.ext15 = ext15;
	}

	public String getExt16() {
		return ext16;
	}

	public void setExt16(String ext16) {
		this.ext16 = ext16;
	}

	/**
	 * Built from fileName, ignoring case, and classId, the same fields that equals compares.
	 */
	@Override
	public int hashCode() {
		// A null name contributes 0, and the class id is added after multiplying by 31. For
		// example, a name hash of 10 and a class id of 2 give 312. Int overflow wraps silently.
		return (fileName == null ? 0 : caseInsensitiveHash(fileName)) * 31 + classId;
	}

	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// Mapping each char to upper and then lower case matches how equalsIgnoreCase compares
			// chars, so names that are equal ignoring case, such as "Game.APK" and "game.apk", get
			// the same hash.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		// Null and any other type are decided by the base class's equals.
		if (obj == null || !(obj instanceof GameDownloadingInfo)) {
			return super.equals(obj);
		}

		GameDownloadingInfo info = (GameDownloadingInfo) obj;
		// Two null names match each other, and a null name never matches a non-null one; the class
		// ids must also be equal.
		return (fileName == null ? info.getFileName() == null : fileName.equalsIgnoreCase(info.getFileName())) && info.getClassId() == classId ? true : false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each field is appended with a leading space. Name and path go through the shortening
		// helpers below, while the ext fields print in full, null as "null".
		String _id = " id=" + this.id;
		sb.append(_id);
		String _state = " state=" + this.state;
		sb.append(_state);
		String _name = " name=" + shortenName(this.name);
		sb.append(_name);
		String _path = " path=" + shortenPath(getPath());
		sb.append(_path);
		String _haveRead = " haveRead=" + this.haveRead;
		sb.append(_haveRead);
		String _fileSize = " fileSize=" + this.fileSize;
		sb.append(_fileSize);
		String _speedNow = " speedNow=" + getSpeedNow();
		sb.append(_speedNow);
		String _resUrl = " resUrl=" + this.resUrl;
		sb.append(_resUrl);
		String _speedAvg = " speedAvg=" + getSpeedAvg();
		sb.append(_speedAvg);
		String _mimeType = " mimeType=" + this.mimeType;
		sb.append(_mimeType);
		String _classId = " classId=" + this.classId;
		sb.append(_classId);
		String _isDelete = " isDelete=" + this.isDelete;
		sb.append(_isDelete);
		String _isNewDownload = " isNewDownload=" + this.isNewDownload;
		sb.append(_isNewDownload);
		String _ext1 = " ext1=" + this.ext1;
		sb.append(_ext1);
		String _ext2 = " ext2=" + this.ext2;
		sb.append(_ext2);
		String _ext3 = " ext3=" + this.ext3;
		sb.append(_ext3);
		String _ext4 = " ext4=" + this.ext4;
		sb.append(_ext4);
		String _ext5 = " ext5=" + this.ext5;
		sb.append(_ext5);
		String _ext6 = " ext6=" + this.ext6;
		sb.append(_ext6);
		String _ext7 = " ext7=" + this.ext7;
		sb.append(_ext7);
		String _ext8 = " ext8=" + this.ext8;
		sb.append(_ext8);
		String _ext9 = " ext9=" + this.ext9;
		sb.append(_ext9);
		String _ext10 = " ext10=" + this.ext10;
		sb.append(_ext10);
		String _ext11 = " ext11=" + this.ext11;
		sb.append(_ext11);
		String _ext12 = " ext12=" + this.ext12;
		sb.append(_ext12);
		String _ext13 = " ext13=" + this.ext13;
		sb.append(_ext13);
		String _ext14 = " ext14=" + this.ext14;
		sb.append(_ext14);
		String _ext15 = " ext15=" + this.ext15;
		sb.append(_ext15);
		String _ext16 = " ext16=" + this.ext16;
		sb.append(_ext16);
		return " file:" + sb.toString();
	}

	private String shortenName(String name) {
		// Null or empty gives "". A name over 30 chars keeps its first and last 10 chars with
		// "..." between, so a 40-char name prints as 23 chars; a name of 30 or fewer prints whole.
		if (!TextUtils.isEmpty(name)) {
			StringBuilder sb = new StringBuilder();
			int nameLen = name.length();
			if (nameLen > 30) {
				sb.append(name.substring(0, 10));
				sb.append("...");
				sb.append(name.substring(nameLen - 10));
			} else {
				sb.append(name);
			}
			name = sb.toString();
		} else {
			name = "";
		}
		return name;
	}

	private String shortenPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			StringBuilder sb = new StringBuilder();
			int pathLen = path.length();
			// A path over 30 chars keeps its first 6 and last 16 chars with "..." between, 25
			// chars in all; a 50-char path prints as 25 chars.
			if (pathLen > 30) {
				sb.append(path.substring(0, 6));
				sb.append("...");
				sb.append(path.substring(pathLen - 16));
			} else {
				sb.append(path);
			}
			path = sb.toString();
		} else {
			path = "";
		}
		return path;
	}

	/**
	 * Fields are first assigned directly, then the same source values are passed through the
	 * inherited and overridden setters. The overridden setResourceUrl, setFileKey, setTotalBytes and
	 * setReadBytes calls rewrite resUrl, fileName, fileSize and haveRead. state stores the ordinal of
	 * info.getDownloadState().
	 */
	public void copyFrom(KGDownloadingInfo info) {
		this.resUrl = info.getResourceUrl();
		this.haveRead = info.getReadBytes();
		this.fileSize = info.getTotalBytes();
		// getDownloadState() must return non-null here, or ordinal() throws.
		this.state = info.getDownloadState().ordinal();
		this.fileName = info.getFileKey();

		// setIsDelete, setClassId and setName write only this class's fields. The other calls go
		// to base setters, some of which are overridden here.
		this.setIsDelete(info.getDeleteMark());
		this.setDownloadPath(info.getDownloadPath());
		this.setResourceUrl(info.getResourceUrl());
		this.setClassId(info.getClassifyId());
		this.setFileId(info.getFileId());
		this.setFileKey(info.getFileKey());
		this.setTotalBytes(info.getTotalBytes());
		this.setReadBytes(info.getReadBytes());
		this.setErrorType(info.getErrorType());
		// The base record's title becomes this record's name.
		this.setName(info.getTitle());
		this.setDownloadState(info.getDownloadState());
		this.setSpeedNow(info.getSpeedNow());
		this.setSpeedAvg(info.getSpeedAvg());
		this.setHolderId(info.getHolderId());
		this.setNewTask(info.isNewTask());
	}

	public String serialize() {
		// This order is the order parse reads: 28 values with "&&" between them and the path last.
		// Null strings are written as the text "null", and numbers are written in decimal.
		StringBuilder sb = new StringBuilder();
		sb.append(resUrl);
		sb.append("&&");
		sb.append(name);
		sb.append("&&");
		sb.append(haveRead);
		sb.append("&&");
		sb.append(this.fileSize);
		sb.append("&&");
		sb.append(this.mimeType);
		sb.append("&&");
		sb.append(this.state);
		sb.append("&&");
		sb.append(this.fileName);
		sb.append("&&");
		sb.append(this.classId);
		sb.append("&&");
		sb.append(this.isDelete);
		sb.append("&&");
		sb.append(this.beginTime);
		sb.append("&&");
		sb.append(this.endTime);
		sb.append("&&");
		sb.append(this.ext1);
		sb.append("&&");
		sb.append(this.ext2);
		sb.append("&&");
		sb.append(this.ext3);
		sb.append("&&");
		sb.append(this.ext4);
		sb.append("&&");
		sb.append(this.ext5);
		sb.append("&&");
		sb.append(this.ext6);
		sb.append("&&");
		sb.append(this.ext7);
		sb.append("&&");
		sb.append(this.ext8);
		sb.append("&&");
		sb.append(this.ext9);
		sb.append("&&");
		sb.append(this.ext10);
		sb.append("&&");
		sb.append(this.ext11);
		sb.append("&&");
		sb.append(this.ext12);
		sb.append("&&");
		sb.append(this.ext13);
		sb.append("&&");
		sb.append(this.ext14);
		sb.append("&&");
		sb.append(this.ext15);
		sb.append("&&");
		sb.append(this.ext16);
		sb.append("&&");
		sb.append(this.getPath());
		return sb.toString();
	}

	public static GameDownloadingInfo parse(String string) {
		// Null, empty or separator-free input yields null.
		if (TextUtils.isEmpty(string) || !string.contains("&&")) {
			return null;
		}
		String[] values = string.split("&&");
		// Any count other than 28 parts yields null. Non-numeric text in a number slot (parts 2,
		// 3, 5 and 7 to 10) makes the parse calls throw NumberFormatException.
		if (values == null || values.length != 28) {
			return null;
		}
		GameDownloadingInfo downloadInfo = new GameDownloadingInfo();
		// Goes through the setters, so the forwarded base values (resource URL, read and total
		// bytes, file key) are set as well.
		downloadInfo.setResUrl(values[0]);
		downloadInfo.setName(values[1]);
		downloadInfo.setHaveRead(Long.parseLong(values[2]));
		downloadInfo.setFileSize(Long.parseLong(values[3]));
		downloadInfo.setMimeType(values[4]);
		downloadInfo.setState(Integer.parseInt(values[5]));
		downloadInfo.setFileName(values[6]);
		downloadInfo.setClassId(Integer.parseInt(values[7]));
		downloadInfo.setIsDelete(Integer.parseInt(values[8]));
		downloadInfo.setBeginTime(Long.parseLong(values[9]));
		downloadInfo.setEndTime(Long.parseLong(values[10]));
		downloadInfo.setExt1(values[11]);
		downloadInfo.setExt2(values[12]);
		downloadInfo.setExt3(values[13]);
		downloadInfo.setExt4(values[14]);
		downloadInfo.setExt5(values[15]);
		downloadInfo.setExt6(values[16]);
		downloadInfo.setExt7(values[17]);
		downloadInfo.setExt8(values[18]);
		downloadInfo.setExt9(values[19]);
		downloadInfo.setExt10(values[20]);
		downloadInfo.setExt11(values[21]);
		downloadInfo.setExt12(values[22]);
		downloadInfo.setExt13(values[23]);
		downloadInfo.setExt14(values[24]);
		downloadInfo.setExt15(values[25]);
		downloadInfo.setExt16(values[26]);
		// The last part becomes the base download path.
		downloadInfo.setPath(values[27]);
		return downloadInfo;
	}


	// Names the download code uses for the fields above: the game's own data is kept in the ext
	// fields, which the database stores.
	private int kind;
	private int targetProgress;
	private String positionId;
	private String advertId;

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getTargetProgress() {
		return targetProgress;
	}

	public void setTargetProgress(int targetProgress) {
		this.targetProgress = targetProgress;
	}

	/**
	 * The alias accessors read and write the ext fields directly, so the values set through them
	 * are serialized and parsed with those fields.
	 */
	public String getImgUrl() {
		return ext1;
	}

	public void setImgUrl(String imgUrl) {
		this.ext1 = imgUrl;
	}

	public String getPackageName() {
		return ext2;
	}

	public void setPackageName(String packageName) {
		this.ext2 = packageName;
	}

	public void setVersionCode(String versionCode) {
		this.ext3 = versionCode;
	}

	public void setVersionName(String versionName) {
		this.ext4 = versionName;
	}

	public void setMasterId(String masterId) {
		this.ext5 = masterId;
	}

	public void setSaveFileName(String saveFileName) {
		this.ext6 = saveFileName;
	}

	public String getAppName() {
		return ext7;
	}

	public void setAppName(String appName) {
		this.ext7 = appName;
	}

	public void setSource(int source) {
		// Stored as decimal text; for example, source 3 becomes "3" in ext8.
		this.ext8 = String.valueOf(source);
	}

	public void setAdClickStartDown(String adClickStartDown) {
		this.ext9 = adClickStartDown;
	}

	public String getAdType() {
		return ext10;
	}

	public void setAdType(String adType) {
		this.ext10 = adType;
	}

	public String getAdClickUnlockDown() {
		return ext11;
	}

	public void setAdClickUnlockDown(String adClickUnlockDown) {
		this.ext11 = adClickUnlockDown;
	}

	public void setNotDoTask(String notDoTask) {
		this.ext12 = notDoTask;
	}

	/**
	 * ext13 to ext16 have only alias getters here; they are filled through setExt13 to setExt16 or
	 * by parse.
	 */
	public String getAdCategory() {
		return ext13;
	}

	public String getAdStartDownloadTime() {
		return ext14;
	}

	public String getAdReportUrl() {
		return ext15;
	}

	public String getUserId() {
		return ext16;
	}

	public String getPositionId() {
		return positionId;
	}

	public String getAdvertId() {
		return advertId;
	}
}
