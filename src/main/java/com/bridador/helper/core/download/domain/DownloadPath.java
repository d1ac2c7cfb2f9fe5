/*
 * Describes a download's default path, drive type and file type, on top of Driveable.
 */
package com.bridador.helper.core.download.domain;

public interface DownloadPath extends Driveable {

	public String getDefaultDownloadPath();

	public int getDriveType();

	public String getFileType();
	
	public boolean needLoadUrl();
}
