/*
 * Describes one file to fetch; every field is read-only except path, which setPath can change
 * after the object is built.
 */
package com.bridador.helper.modules.domain;

/**
 * 游戏的一个下载文件：url 下载到 path + fileName。fileType 1 为 apk，2/3 为 obb 数据包，4 为单独的游戏文件。
 */
public class FilePath {

	private String url;
	private String path;
	private String fileName;
	private int fileType;
	private String packageName;

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Replacing path changes the target directory, while url, fileName and fileType stay as
	 * loaded.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public String getPackageName() {
		return packageName;
	}
}
