/*
 * Holds one game from the catalogue together with its download record and its list display state.
 * All state lives in plain fields, and both persistence routes, the Parcel and the database store,
 * serialize the whole object with Gson, so every field travels with it, progress and status
 * included. Identity is the appid alone: getKey, hashCode and equals all use it, so two objects
 * for one game match in hash collections whatever their progress or status.
 */
package com.bridador.helper.modules.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridador.helper.core.download.domain.Downloadable;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 游戏实体：目录接口返回的一条记录，同时是下载记录。以 appid 区分，两个同一游戏的对象相等。
 */
public class GameItem implements Downloadable, Parcelable {

	private int appid;
	private String title;
	private String version;
	private int versioncode;
	/**
	 * Boxed, so getSize can return null when the source leaves size out, and unboxing that null
	 * throws.
	 */
	private Long size;
	private int downloadscount;
	private String iconpath;
	private String packagename;
	private String fileType;
	private String apkpath;
	private String savePath;
	private DownloadPaths[] downloadPaths;
	private DownloadPaths[] againDownloadPaths;
	private ArrayList<FilePath> files;
	private String[] screenshot;
	private String description;
	private String signature;
	/**
	 * Only a setter exists, but the value is still written out with the rest of the object.
	 */
	private boolean local;
	private int driveType;
	private String defaultDownloadPath;
	private boolean needLoadUrl;
	private long pathsize;
	private boolean datainstallsdcard;
	private String dataRootPath;

	// 列表显示用的进度状态
	private int progress;
	private long currentSize;
	private long currentIntallSize;
	private String speed;
	private boolean refresh;
	private boolean download;
	/**
	 * Gson writes this enum by constant name, so renaming a DownloadStatus constant makes old
	 * stored records read back with a null status.
	 */
	private DownloadStatus status;

	// 下载记录
	private long contentlength;
	private int type;
	private long operateTime;
	private String session;
	private long downloadUseTime;
	private long downloaderVersion;
	private String realurl;

	public int getAppid() {
		return appid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public int getDownloadscount() {
		return downloadscount;
	}

	public String getIconpath() {
		return iconpath;
	}

	@Override
	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	@Override
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getApkpath() {
		return apkpath;
	}

	public void setApkpath(String apkpath) {
		this.apkpath = apkpath;
	}

	/**
	 * getDownloadPath and getDriveUrl both return apkpath, so setApkpath changes both.
	 */
	@Override
	public String getDownloadPath() {
		return apkpath;
	}

	@Override
	public String getSavePath() {
		return savePath;
	}

	@Override
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public DownloadPaths[] getDownloadPaths() {
		return downloadPaths;
	}

	public DownloadPaths[] getAgainDownloadPaths() {
		return againDownloadPaths;
	}

	public ArrayList<FilePath> getFiles() {
		return files;
	}

	public String[] getScreenshot() {
		return screenshot;
	}

	public String getDescription() {
		return description;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	@Override
	public int getDriveType() {
		return driveType;
	}

	public void setDriveType(int driveType) {
		this.driveType = driveType;
	}

	@Override
	public String getDefaultDownloadPath() {
		return defaultDownloadPath;
	}

	public void setDefaultDownloadPath(String defaultDownloadPath) {
		this.defaultDownloadPath = defaultDownloadPath;
	}

	@Override
	public boolean needLoadUrl() {
		return needLoadUrl;
	}

	public void setNeedLoadUrl(boolean needLoadUrl) {
		this.needLoadUrl = needLoadUrl;
	}

	public long getPathsize() {
		return pathsize;
	}

	public boolean isDatainstallsdcard() {
		return datainstallsdcard;
	}

	public String getDataRootPath() {
		return dataRootPath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public long getCurrentIntallSize() {
		return currentIntallSize;
	}

	public void setCurrentIntallSize(long currentIntallSize) {
		this.currentIntallSize = currentIntallSize;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	@Override
	public long getContentlength() {
		return contentlength;
	}

	@Override
	public void setContentlength(long contentlength) {
		this.contentlength = contentlength;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public long getOperateTime() {
		return operateTime;
	}

	@Override
	public void setOperateTime(long operateTime) {
		this.operateTime = operateTime;
	}

	@Override
	public String getSession() {
		return session;
	}

	@Override
	public void setSession(String session) {
		this.session = session;
	}

	@Override
	public long getDownloadUseTime() {
		return downloadUseTime;
	}

	@Override
	public void setDownloadUseTime(long downloadUseTime) {
		this.downloadUseTime = downloadUseTime;
	}

	@Override
	public long getDownloaderVersion() {
		return downloaderVersion;
	}

	@Override
	public void setDownloaderVersion(long downloaderVersion) {
		this.downloaderVersion = downloaderVersion;
	}

	@Override
	public String getRealurl() {
		return realurl;
	}

	@Override
	public void setRealurl(String realurl) {
		this.realurl = realurl;
	}

	/**
	 * 网盘地址即下载地址
	 */
	@Override
	public String getDriveUrl() {
		return apkpath;
	}

	/**
	 * 各下载线路的地址
	 */
	@Override
	public String[] getDrives() {
		// A null downloadPaths gives an empty array rather than null; otherwise entry i is the url
		// of downloadPaths[i], so two routes give two urls in the same order.
		int count = downloadPaths == null ? 0 : downloadPaths.length;
		String[] drives = new String[count];
		for (int i = 0; i < count; i++) {
			drives[i] = downloadPaths[i].getUrl();
		}
		return drives;
	}

	@Override
	public Object getKey() {
		// appid is boxed to an Integer here, and the database store turns it into text, so 42
		// becomes "42".
		return appid;
	}

	@Override
	public int hashCode() {
		// Returning appid keeps hashCode consistent with equals, which also compares only appid.
		return appid;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also accepts subclasses, and null yields false.
		return obj instanceof GameItem && ((GameItem) obj).appid == appid;
	}

	@Override
	public int describeContents() {
		// Returns 0 because nothing written holds a file descriptor.
		return 0;
	}

	/**
	 * 整个对象以 JSON 文本写入 Parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new Gson is made per call; Gson leaves out null fields by default, so those fields
		// come back as Java defaults in createFromParcel.
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<GameItem> CREATOR = new Creator<GameItem>() {
		@Override
		public GameItem createFromParcel(Parcel source) {
			// Reads the single string written above, so the writer and the reader must keep this
			// one-string format.
			return new Gson().fromJson(source.readString(), GameItem.class);
		}

		@Override
		public GameItem[] newArray(int size) {
			// Standard array factory required by Parcelable.Creator.
			return new GameItem[size];
		}
	};
}
