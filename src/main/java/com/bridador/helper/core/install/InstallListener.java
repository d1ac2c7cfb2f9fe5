/*
 * Callbacks for installing one item, typed by that item. continueProcess is the only method that
 * returns a value, letting the listener say whether the process goes on. The others report
 * progress, the manifest and path, silent or system install, and the outcome.
 */
package com.bridador.helper.core.install;

import com.bridador.helper.core.install.domain.Mainifest;

/**
 * 安装过程的回调。T 为安装对象。
 */
public interface InstallListener<T> {

	public boolean continueProcess();

	public void onInstallApk(T data);

	public void onLoadAttributes(T data, Mainifest mainifest, String path);

	public void onProgress(Long progress, Long totalSize, Long currentItemSize, Long downloadSize, T data);

	public void onPrepare(Boolean isSilentInstall, T data);

	public void onSuccess(T data, Boolean isSilentInstall);

	public void onError(Integer code, Throwable exception, T data);

	public void onCancel(T data);

	public void verifyComplete(T data);

	public void onLaunchSystemInstall(T data);

	public void notifyData();

	public void onConfirmDataPath(String dataPath, T data, String packageName);
}
