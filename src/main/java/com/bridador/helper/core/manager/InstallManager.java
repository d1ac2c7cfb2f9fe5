/*
 * Declares how callers queue ManagerBean packages for install, stop them, ask whether one is
 * waiting or running, list the running ones, start waiting items, register InstallListener
 * callbacks and read a Mainifest from a bean.
 */
package com.bridador.helper.core.manager;

import com.bridador.helper.core.install.InstallListener;
import com.bridador.helper.core.install.domain.Mainifest;

public interface InstallManager {

	/**
	 * 注册安装监听者，此监听者不在会自动被GC回收， 因此，需自行管理监听者生命周期
	 * 
	 * @param listener
	 */
	public void registerListener(InstallListener<ManagerBean> listener);

	/**
	 * 取消安装监听者，此监听者不在会自动被GC回收， 因此，需自行管理监听者生命周期
	 * 
	 * @param listener
	 */
	public void unregisterListener(InstallListener<ManagerBean> listener);

	/**
	 * 安装一个包
	 * 
	 * @param bean
	 */
	public void install(ManagerBean bean);

	public void stop(ManagerBean bean);

	public boolean isWait(ManagerBean bean);

	public boolean isRunning(ManagerBean bean);

	public int getRunningCount();

	public void runWaitItems();

	/**
	 * 获取解包、安装中的数据
	 * 
	 * @return
	 */
	public ManagerBean[] getRunningBeans();

	void setBasePath(String mBasePath);

	public void notifyData();

	public Mainifest parseGPK(ManagerBean managerBean);

	public Mainifest parseGPKBySMB(ManagerBean managerBean);
}
