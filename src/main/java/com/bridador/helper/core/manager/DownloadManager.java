/*
 * Declares the operations of a download manager. It is set up with a DatabaseProvider, a
 * DownloadChecker and DownloadOptions, then starts, stops and cancels Downloadable items. Items
 * are looked up among current downloads or in history, by Downloadable, by index, by package name
 * or by soft name, and are returned as ManagerBean. Other members register DownloadWraperListener
 * callbacks and set an update rate, a limit, a version, an OBB path and the download path.
 */
package com.bridador.helper.core.manager;

import com.bridador.helper.core.download.domain.Downloadable;
import com.bridador.helper.core.manager.checker.DownloadChecker;
import com.bridador.helper.core.manager.databases.DatabaseProvider;
import com.bridador.helper.core.manager.domain.DownloadOptions;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.bridador.helper.core.manager.listener.DownloadWraperListener;

import java.util.List;

public interface DownloadManager {

	public void init(DatabaseProvider db, DownloadChecker checker, DownloadOptions option);

	public void start(Downloadable downloadable);

	public void stop(Downloadable downloadable);

	public void cancel(Downloadable downloadable);

	public void stopAll();

	public boolean isExists(Downloadable downloadable);

	public boolean isDownloadItem(Downloadable downloadable);

	public boolean isHistoryItem(Downloadable downloadable);

	public ManagerBean getHistoryBean(Downloadable downloadable);

	public boolean haveHistoryItem(String packageName);

	public boolean isInited();

	public DownloadStatus getStatus(Downloadable downloadable);

	public ManagerBean getDownloadBean(Downloadable downloadable);

	public ManagerBean getDownloadBeanByIndex(int index);

	public ManagerBean getHistoryBeanByIndex(int index);
	
	public int getDownloadCount();

	public int getHistoryCount();

	public void deleteHistory(ManagerBean managerBean);

	public void deleteInstallPack(ManagerBean historyBean);

	/**
	 * Overload of deleteHistory that also takes a stopFlag.
	 */
	public void deleteHistory(ManagerBean selItem, boolean stopFlag);

	public void setVersion(int version);

	public int getVersion();

	void setObbExternalPath(String path);

	void registerWrapListener(DownloadWraperListener wraperListener);

	void unregisterWrapListener(DownloadWraperListener wraperListener);

	void unregisterAllListener();

	void setUpdateRate(long updateRate);

	void changeLimit(int limit);
	
	public int getCount();

	public int getRunningCount();

	public ManagerBean getRunningItem(int index);

	void changeDownloadPath(String path);

	/**
	 * Overload of start that also takes a check flag.
	 */
	public void start(Downloadable downloadable, boolean check);

	public void release();
	
	public void runWaitItems();
	public List<ManagerBean> getNetErrorTask();
	
	public void addHistory(Downloadable bean);

	ManagerBean getHistoryItem(String softname);
}
