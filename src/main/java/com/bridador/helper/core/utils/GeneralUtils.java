/*
 * Static helpers that read the external storage root and use PackageManager to check whether a
 * package is installed.
 */
package com.bridador.helper.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class GeneralUtils {

	/**
	 * 外部存储根目录
	 */
	public static File getExternalMemoryFile() {
		return Environment.getExternalStorageDirectory();
	}

	public static String getExternalMemoryPath() {
		return getExternalMemoryFile().getAbsolutePath();
	}

	/**
	 * 应用是否已安装
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Flags 0 requests no extra details; the lookup itself is the test, since it throws
			// for a package that is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
