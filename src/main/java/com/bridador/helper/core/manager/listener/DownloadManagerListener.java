/*
 * A success callback and a failure callback, both without arguments, so no error detail reaches
 * the listener.
 */
package com.bridador.helper.core.manager.listener;

/**
 * 下载数据库加载结果
 */
public interface DownloadManagerListener {

	public void onDatabaseInited();

	public void onDatabaseInitedError();
}
