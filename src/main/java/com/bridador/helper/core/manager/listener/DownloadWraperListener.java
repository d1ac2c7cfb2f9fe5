/*
 * Seven callbacks; most carry the ManagerBean concerned, but onDataChanged carries nothing, so a
 * listener must reread whatever it shows.
 */
package com.bridador.helper.core.manager.listener;

import com.bridador.helper.core.manager.ManagerBean;

/**
 * 界面监听下载管理器的回调，均在主线程调用
 */
public interface DownloadWraperListener {

	/**
	 * The StringBuilder is mutable, so an implementation can append to code and the caller sees
	 * the change.
	 */
	public void onVCodeCall(String url, StringBuilder code);

	public void onUrlLoaded(ManagerBean data);

	public void onProgress(ManagerBean data, long present_size, long total_size, String speed_str, String size_str);

	public void onError(long version, int errorCode, int stateCode, ManagerBean data);

	public void onDriveChanged(ManagerBean data);

	public void onDataChanged();

	public void onChangeStatus(int toStatus, ManagerBean data);
}
