package com.bridador.helper.core.manager.creator;

import android.util.Log;

import com.bridador.helper.core.download.domain.Downloadable;

public class SavePathCreatorImpl implements SavePathCreator{

	
	public SavePathCreatorImpl(){
		
	}
	
	/**
	 * /sdpath/package_time.suffix, the suffix taken from the download path<br>
	 * ex:/sdpath/sogeking_141241234214.apk
	 */
	public String getSavePath(String sdpath, Downloadable downloadable) {
		// Logging failures are swallowed so they don't stop path creation.
		try {
			Log.i(
					"mzw_test_downloadPath",
					"item:" + downloadable.getPackagename() + ",path :"
							+ downloadable.getDownloadPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String suffix = getSuffix(downloadable.getDownloadPath()); // 后缀名
		String tagName = downloadable.getPackagename();// 项目包名
		// Example: "/sdcard", package "a.b", path "x/y.apk" gives "/sdcard/a.b_<millis>.apk".
		String result = sdpath + "/" + tagName + "_"
				+ System.currentTimeMillis() + suffix;
		return result;
	}

	/**
	 * 后缀名：.apk<br>
	 * ex:/sdcard/sogeking_hello.apk--->.apk
	 */
	public static String getSuffix(String sdpath) {
		// Includes the dot, taken from the last path segment without the query; "" when that
		// segment has no '.'.
		String name = sdpath.split("[?#]")[0];
		name = name.substring(name.lastIndexOf("/") + 1);
		String suffix = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
		return suffix;
	}
}
