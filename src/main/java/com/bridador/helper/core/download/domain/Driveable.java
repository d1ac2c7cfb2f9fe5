/*
 * Source of a download: a drive URL, a settable real URL and a list of drives.
 */
package com.bridador.helper.core.download.domain;

public interface Driveable {

	public String getDriveUrl();

	public String getRealurl();

	public void setRealurl(String realurl);

	public String[] getDrives();
}
