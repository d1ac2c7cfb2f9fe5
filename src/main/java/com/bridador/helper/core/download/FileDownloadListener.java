/*
 * Callbacks for one download task, typed by the task's data. DownloadServerControlImpl posts them
 * by method name through ListenerCommand, so renaming a method silently stops it from being
 * called.
 */
package com.bridador.helper.core.download;

/**
 * 下载任务的回调，由 Downloader 在主线程依次调用。xxxPrepare 在对应的 xxx 之前调用。
 */
public interface FileDownloadListener<T> {

	public void onPrepare(T data);

	public void onStarting(T data);

	public void onStarted(T data);

	/**
	 * Total bytes across all of the task's files, sent once before any transfer starts.
	 */
	public void onLoadContentLength(long contentLength, T data);

	public void onStopPrepare(T data);

	public void onStoping(T data);

	public void onStoped(T data);

	public void onProgressPrepare(long progress, long len, T data);

	public void onProgress(long progress, long len, T data);

	public void onCancelPrepare(T data);

	public void onCanceling(T data);

	public void onCanceled(T data);

	public void onErrorPrepare(T data);

	public void onError(Integer errorCode, Integer status, String ex, T data);

	public void onCompletePrepare(T data);

	public void onComplete(T data);

	/**
	 * Sent when the task switches to its fallback address after the first address fails.
	 */
	public void onDriveChange(T data);

	public void onUrlLoaded(T data, String url);

	public void onShowVCode(String vcode, StringBuilder result);
}
