/*
 * Read-only data for one download route; nothing here assigns the fields, so they hold values only
 * when filled from outside, as by Gson.
 */
package com.bridador.helper.modules.domain;

import java.util.List;

/**
 * 一条下载线路：id 为网盘类型，backup 为备用地址，parse 表示需先解析真实地址。
 */
public class DownloadPaths {

	private int id;
	private String url;
	private String backup;
	private boolean parse;
	/**
	 * Stays null unless the source data supplies a files list.
	 */
	private List<FilePath> files;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getBackup() {
		return backup;
	}

	public boolean isParse() {
		return parse;
	}

	public List<FilePath> getFiles() {
		return files;
	}
}
