/*
 * Keeps an in-memory list of GameItem records for the device's installed packages and keeps it in
 * step with package broadcasts. init and refresh fill the list from PackageManager and skip
 * packages with the system flag. PackageReceiver appends an item when a package is added and drops
 * it when one is removed, then tells each registered PackageListener. Broadcasts for this app's
 * own package are ignored, and the list only changes after getInstance has created the singleton.
 * Each item holds the label, version, APK file size and a hash of the package signature.
 */
package com.bridador.helper.core.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.bridador.helper.core.security.SecurityUtils;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.utils.MobileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ApplicationStore {

	public interface PackageListener {
		public void packageAdded(String packageName);

		public void packageRemoved(String packageName);
	}

	public static class PackageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context cxt, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form "package:com.example.game", so stripping the prefix
				// leaves "com.example.game".
				String packageName = intent.getDataString().replace("package:",
						"");
				if (packageName.equalsIgnoreCase(cxt.getPackageName())) {
					return;
				}
				// The broadcast carries only the name, so the installed list is scanned
				// case-insensitively for the matching PackageInfo; if none matches, nothing is
				// added or announced. No system-flag check is made on this path.
				List<PackageInfo> packages = cxt.getPackageManager()
						.getInstalledPackages(0);
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
						GameItem tmpInfo = buildGameItemByPackageInfo(
								packageInfo, cxt);
						// Without an instance the event is dropped, and the listener calls are
						// skipped too.
						if (instance != null) {
							instance.addAppItem(tmpInfo);
							for (PackageListener listener : mListeners) {
								// Each listener is called in its own try, so one throwing listener
								// does not stop the rest.
								try {
									listener.packageAdded(packageName);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						break;
					}
				}
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent.getDataString().replace("package:",
						"");
				if (packageName.equalsIgnoreCase(cxt.getPackageName())) {
					return;
				}
				if (instance != null) {
					instance.removeAppItem(packageName);
					for (PackageListener listener : mListeners) {
						try {
							listener.packageRemoved(packageName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private static ApplicationStore instance;
	private ArrayList<GameItem> localApps = new ArrayList<GameItem>();
	/**
	 * Static, so it is shared by the whole process; as a HashSet, registering the same listener
	 * twice keeps one entry.
	 */
	private static HashSet<PackageListener> mListeners = new HashSet<PackageListener>();

	private ApplicationStore() {
	}

	public static ApplicationStore getInstance() {
		if (null != instance) {
			return instance;
		}
		instance = new ApplicationStore();
		return instance;
	}

	public void init(Context cxt) {
		initDatas(cxt);
	}

	/**
	 * Returns a new list so callers can change it without touching localApps; the GameItem objects
	 * themselves are shared.
	 */
	public ArrayList<GameItem> getAllLocal() {
		ArrayList<GameItem> items = new ArrayList<GameItem>();
		items.addAll(localApps);
		return items;
	}

	/**
	 * Matches names ignoring case, so "Com.A" finds an item stored as "com.a".
	 */
	public boolean packageExist(String packagename) {
		for (GameItem info : localApps) {
			if (!info.getPackagename().equalsIgnoreCase(packagename)) {
				continue;
			}
			return true;
		}
		return false;
	}

	private void addAppItem(GameItem info) {
		localApps.add(info);
	}

	private void removeAppItem(String packageName) {
		Iterator<GameItem> it = localApps.iterator();
		while (it.hasNext()) {
			GameItem info = it.next();
			// Uses case-sensitive equals and stops at the first match, so at most one entry is
			// removed.
			if (info.getPackagename().equals(packageName)) {
				it.remove();
				break;
			}
		}
	}

	private void initDatas(Context cxt) {
		List<PackageInfo> packages = cxt.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {// 系统软件不添加
				continue;
			}
			GameItem tmpInfo = buildGameItemByPackageInfo(packageInfo, cxt);
			localApps.add(tmpInfo);
		}
	}

	public void refresh(Context cxt) {
		// Clearing first keeps the reload from appending a second copy of every package.
		localApps.clear();
		initDatas(cxt);
	}

	private static GameItem buildGameItemByPackageInfo(PackageInfo packageInfo,
			Context cxt) {
		GameItem tmpInfo = new GameItem();
		tmpInfo.setTitle(packageInfo.applicationInfo.loadLabel(
				cxt.getPackageManager()).toString());
		tmpInfo.setPackagename(packageInfo.packageName);
		tmpInfo.setVersion(packageInfo.versionName);
		tmpInfo.setVersioncode(packageInfo.versionCode);
		// File.length returns 0 when the APK path does not exist, so size is 0 in that case.
		File file = new File(packageInfo.applicationInfo.publicSourceDir);
		tmpInfo.setSize(file.length());
		tmpInfo.setLocal(true);
		String md5 = SecurityUtils.getMd5(MobileUtils
				.getApplicationSignature(packageInfo.packageName), "UTF-8");
		tmpInfo.setSignature(md5);
		return tmpInfo;
	}

	public void registerListener(PackageListener listener) {
		mListeners.add(listener);
	}

	public void unregisterListener(PackageListener listener) {
		mListeners.remove(listener);
	}
}
