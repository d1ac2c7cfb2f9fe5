/*
 * Contract for one download task: it is configured with a URL, save path, drive type, update rate
 * and listener, then driven by start, stop and cancel. It also reports content length, current
 * length, running state and error code.
 */
package com.bridador.helper.core.download;

public interface Downloader<T> {

	public void setSavePath(String path);

	public void stop();

	public void cancel();

	public void start();

	public long getContentLength();

	public long getCurrrentLength();

	public int getDriveType();

	public void setDriveType(int type);

	public void setContentLength(long length);

	public void setUrl(String url);

	public String getUrl();

	public boolean isError();

	public boolean isRunning();

	public void setUpdateRate(long rate);
	
	public void setDefaultUrl(String defaultUrl);
	
	public String getDefaultUrl();

	public int getErrorCode();

	public void setListener(FileDownloadListener<T> mListener);

}
