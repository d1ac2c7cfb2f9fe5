/*
 * Builds Downloader instances by reflection from a table that maps an integer version to a
 * Downloader class. getInstance creates the factory once, under the class lock. The constructor
 * registers DownloadServerControlImpl under key 7, makes it the fallback, and loads each
 * registered class with Class.forName. getDownloader looks up the version, falls back for unknown
 * keys, and calls the class's first public constructor with the bean.
 */
package com.bridador.helper.core.manager;

import android.util.SparseArray;

import com.bridador.helper.core.download.Downloader;
import com.bridador.helper.core.download.impl.DownloadServerControlImpl;

public class DownloaderFactory {
	private static Class<? extends Downloader> DEFAULT = null;
	private static DownloaderFactory INSTANCE = null;
	private SparseArray<Class<? extends Downloader>> downloadClazz = null;

	private DownloaderFactory() {
		downloadClazz = new SparseArray<Class<? extends Downloader>>();
		downloadClazz.put(7, DownloadServerControlImpl.class);
		DEFAULT = DownloadServerControlImpl.class;
		for (int i = 0; i < downloadClazz.size(); i++) {
			Class<? extends Downloader> clazz = downloadClazz.get(downloadClazz.keyAt(i));
			try {
				Class.forName(clazz.getName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized static DownloaderFactory getInstance() {
		if (null != INSTANCE) {
			return INSTANCE;
		}
		INSTANCE = new DownloaderFactory();
		return INSTANCE;
	}

	@SuppressWarnings("unchecked")
	public <T> Downloader<T> getDownloader(int version, T bean) {
		Downloader<T> downloader = null;
		try {
			Class<? extends Downloader> clazz = downloadClazz.get(version);
			// Example: getDownloader(3, bean) finds no entry for 3 and uses DEFAULT, so with this
			// table every version gets the same class.
			if (null == clazz) {
				clazz = DEFAULT;
			}
			// The class needs a public constructor taking one argument that bean fits; any
			// reflection failure is printed and null is returned, so callers must handle a null
			// downloader.
			downloader = (Downloader<T>) clazz.getConstructors()[0].newInstance(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloader;

	}
}
