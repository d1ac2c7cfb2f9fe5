/*
 * Full description of a downloadable item: package name, download and save paths, content length,
 * type, operate time, session, use time, downloader version and a key. It also inherits the path
 * and drive methods from DownloadPath.
 */
package com.bridador.helper.core.download.domain;

public interface Downloadable extends DownloadPath {

	public String getPackagename();

	public String getDownloadPath();

	public void setSavePath(String savePath);

	public String getSavePath();

	public long getContentlength();

	public void setContentlength(long contentLength);

	public int getType();

	public void setType(int type);

	public long getOperateTime();

	public void setOperateTime(long operateTime);

	public String getSession();

	public void setSession(String session);

	public long getDownloadUseTime();

	public void setDownloadUseTime(long start);

	public long getDownloaderVersion();

	public void setDownloaderVersion(long downloaderVersion);
	
	public Object getKey();

}
