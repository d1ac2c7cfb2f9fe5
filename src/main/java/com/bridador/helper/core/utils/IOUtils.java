/*
 * Compares the primary external storage state with MEDIA_MOUNTED; any other state, read-only
 * included, gives false.
 */
package com.bridador.helper.core.utils;

import android.os.Environment;

public class IOUtils {

	/**
	 * 外部存储是否已挂载可写
	 */
	public static boolean isSDCardMouted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
