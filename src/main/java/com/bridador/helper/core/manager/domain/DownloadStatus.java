/*
 * A plain set of ten download states, with no fields or behaviour.
 */
package com.bridador.helper.core.manager.domain;

/**
 * 下载状态
 */
public enum DownloadStatus {
	NULL, WAIT, STARTING, STARTED, STOPED, DOWNLOADED, ERROR, CANCLE, INSTALL_SUCCESS, INSTALL_WAIT
}
