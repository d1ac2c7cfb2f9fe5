/*
 * Lists storage roots by trimming the app's external files directory on each volume back to that
 * volume's root.
 */
package com.bridador.helper.modules.utils;

import android.os.Environment;

import com.bridador.helper.HelperApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机上的存储卡：主存储和各外置卡的根目录
 */
public class StorageHelper {

	public static class StorageVolume {
		public File file;

		public StorageVolume(File file) {
			this.file = file;
		}
	}

	/**
	 * @param mountedOnly 为 true 时只返回已挂载的卡
	 */
	public static List<StorageVolume> getAllStorages(boolean mountedOnly) {
		List<StorageVolume> volumes = new ArrayList<StorageVolume>();
		// One entry per volume, primary first; an entry is null when its volume is unavailable,
		// hence the null check.
		for (File dir : HelperApplication.mContext.getExternalFilesDirs(null)) {
			if (dir == null || (mountedOnly && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)))) {
				continue;
			}
			// <根目录>/Android/data/<包名>/files
			String path = dir.getAbsolutePath();
			// For example, /storage/emulated/0/Android/data/pkg/files gives /storage/emulated/0.
			int index = path.indexOf("/Android/data/");
			// A path without the marker is kept whole.
			volumes.add(new StorageVolume(index < 0 ? dir : new File(path.substring(0, index))));
		}
		return volumes;
	}

	public static boolean isPathExist(String path) {
		return new File(path).exists();
	}
}
