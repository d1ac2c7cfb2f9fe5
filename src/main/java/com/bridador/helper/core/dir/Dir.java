/*
 * Plain holder for one app directory: its name, relative path, storage type and the absolute path
 * it was resolved to. The DirTag constants supply relative paths that begin with a slash.
 */
package com.bridador.helper.core.dir;

/**
 * 应用目录。带 DirTag 的静态字段由 DirManager 创建，type 0 为内部存储。
 */
public class Dir {

	@DirTag(type = 0)
	public static final String CACHE_SERVERS = "/cache/servers";

	@DirTag(type = 0)
	public static final String DEVICE_CACHE = "/devicecache";

	private String name;
	private String path;
	private int type;
	/**
	 * Set from outside; nothing here derives it from path.
	 */
	private String absolutePath;

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}
}
