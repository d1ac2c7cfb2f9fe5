/*
 * Plain public fields with no defaults of their own: references start null and keepWakelock starts
 * false until the caller assigns them.
 */
package com.bridador.helper.core.manager.domain;

import com.bridador.helper.core.manager.DownloadLimiter;
import com.bridador.helper.core.manager.listener.DownloadManagerListener;

/**
 * DownloadManager.init 的配置
 */
public class DownloadOptions {
	public DownloadManagerListener managerListener;
	public DownloadLimiter limiter;
	public boolean keepWakelock;
	public String downloadBasePath;
}
