/*
 * Builds save paths as sdpath/packagename_millis plus an extension taken from the downloadable's
 * file type rather than its download URL.
 */
package com.bridador.helper.core.manager.creator;

import android.text.TextUtils;

import com.bridador.helper.core.download.domain.Downloadable;

public class SavePathCreatorV2Impl implements SavePathCreator {

	public SavePathCreatorV2Impl() {

	}

	/**
	 * /sdpath/package_time.apk<br>
	 * ex:/sdpath/sogeking_141241234214.apk
	 */
	public String getSavePath(String sdpath, Downloadable downloadable) {
		String suffix = getSuffix(downloadable.getFileType()); // 后缀名
		String tagName = downloadable.getPackagename();// 项目包名
		String result = sdpath + "/" + tagName + "_"
				+ System.currentTimeMillis() + suffix;
		return result;
	}

	/**
	 * 默认后缀名：.apk
	 */
	private static final String defaultSuffix = ".apk";

	private static String getSuffix(String fileType) {
		// A null or empty fileType gives .apk; otherwise a dot is prefixed, so a type of zip gives
		// .zip.
		return TextUtils.isEmpty(fileType) ? defaultSuffix : ("." + fileType);
	}
}
