/*
 * Sets up the app's shared services when the process starts, and reacts to download and package
 * events. onCreate sets the static context and device list, initialises the directory, image,
 * settings and store singletons, and registers the download and install listeners. It configures
 * the download manager once, then starts a UPnP search and reconnects saved devices over Wi-Fi.
 * The static device helpers share the devices list, keyed by IP, so onCreate must run before they
 * are used. Download status changes start installation and record how much of a download already
 * exists on disk.
 */
package com.bridador.helper;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bridador.helper.core.dir.DirManager;
import com.bridador.helper.core.download.domain.DownloaderConstants;
import com.bridador.helper.core.install.InstallListener;
import com.bridador.helper.core.install.domain.Mainifest;
import com.bridador.helper.core.manager.ApplicationStore;
import com.bridador.helper.core.manager.DownloadLimiter;
import com.bridador.helper.core.manager.DownloadManager;
import com.bridador.helper.core.manager.DownloadManagerImpl;
import com.bridador.helper.core.manager.InstallManagerImpl;
import com.bridador.helper.core.manager.ManagerBean;
import com.bridador.helper.core.manager.checker.DownloadChecker;
import com.bridador.helper.core.manager.checker.DownloadCheckerImpl;
import com.bridador.helper.core.manager.databases.DatabaseProvider;
import com.bridador.helper.core.manager.databases.impl.DatabaseProviderImpl;
import com.bridador.helper.core.manager.domain.DownloadOptions;
import com.bridador.helper.core.manager.listener.DownloadManagerListener;
import com.bridador.helper.core.manager.listener.DownloadWraperListener;
import com.bridador.helper.core.utils.ImageLoaderUtil;
import com.bridador.helper.modules.domain.FilePath;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.scan.KyxConnectionDeviceimpl;
import com.bridador.helper.modules.scan.KyxDeviceInfo;
import com.bridador.helper.modules.scan.SearchUPnPdevicesTask;
import com.bridador.helper.modules.scan.UPnPDeviceFinder;
import com.bridador.helper.modules.utils.MobileUtils;
import com.bridador.helper.modules.utils.SettingSharedPreferences;
import com.bridador.helper.modules.utils.UmengStatistics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目控制层
 */
public class HelperApplication extends Application {
	/**
	 * Set in onCreate to the application context, so it is null until onCreate has run.
	 */
	public static Context mContext = null;
	/**
	 * Holds the known devices, kept unique by IP through addDevice; it stays null until onCreate
	 * creates it, so every static helper below depends on onCreate having run first.
	 */
	public static List<KyxDeviceInfo> devices = null;
	
	/**
	 * Created lazily by searchUPnPdevices and reused by later searches.
	 */
	private UPnPDeviceFinder mDevfinder = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		devices = new ArrayList<KyxDeviceInfo>();
		mContext = getApplicationContext();
		DirManager.getInstance().init(mContext);
		ImageLoaderUtil.initLoader(mContext);// 加载图片组件
		SettingSharedPreferences.getInstance().init(getApplicationContext());
		ApplicationStore.getInstance().init(this);
		//数据管理
		DownloadManagerImpl.getInstance(this).registerWrapListener(mDownloadWrapper); 
		InstallManagerImpl.getInstance(this).registerListener(mInstallListener);
		
		// The download manager is configured only once; if it already reports itself initialised,
		// its existing setup is kept and none of these options are applied.
		if (!DownloadManagerImpl.getInstance(mContext).isInited()) {
			DatabaseProvider<GameItem> databaseProvider = new DatabaseProviderImpl();
			DownloadChecker downloadChecker = new DownloadCheckerImpl();
			DownloadOptions downloadOptions = new DownloadOptions();
			// This listener registers the package install and remove receiver only after the
			// download database is ready, so package events before that point are not handled
			// here.
			downloadOptions.managerListener = new SplashDownloadManagerListener();
			downloadOptions.limiter = new KyxConfigLimiter();
			downloadOptions.keepWakelock = true;
			String path = SettingSharedPreferences.getInstance().getDownloadInstallPath();
			// With a saved path of /sdcard, the base becomes /sdcard/helper/downloads/.
			downloadOptions.downloadBasePath = path + "/helper/downloads/";

			DownloadManagerImpl.getInstance(this).init(databaseProvider, downloadChecker, downloadOptions);
		}
		
		// The UPnP search is started before the saved devices are restored, so both are kicked off
		// from onCreate.
		searchUPnPdevices();
		initDevice();
	}

	/**
	 * 恢复模拟设备
	 */
	private void initDevice(){
		List<KyxDeviceInfo> kyxdevices = KyxConnectionDeviceimpl.readKyxDeviceInfo();
		if(kyxdevices != null){
			for(KyxDeviceInfo kyxdevice : kyxdevices){
				// Wi-Fi is checked again for each saved device, and entries with an empty IP are
				// skipped instead of connected.
				if(MobileUtils.isWifi(this) && !TextUtils.isEmpty(kyxdevice.getIp())){
					KyxConnectionDeviceimpl.connectDevice(kyxdevice.getIp(), null, false, true);
				}
			}
		} 
		if(MobileUtils.isWifi(this)){
			// A fresh scan runs only on Wi-Fi, after the saved devices have been asked to
			// reconnect.
			KyxConnectionDeviceimpl.ScanDevice(this, null, true);
		}
	}
	
	/**
	 * 开始搜索
	 */
	private void searchUPnPdevices(){
		if (mDevfinder == null) {
			mDevfinder = new UPnPDeviceFinder(true);
		}
		// A new task is created on each call because an AsyncTask instance can run only once,
		// while the finder itself is reused.
		new SearchUPnPdevicesTask().execute(mDevfinder);
	}
	
	/**
	 * Returns the first device whose IP equals the given one, or null when none matches; ip must
	 * not be null because equals is called on it.
	 */
	public static KyxDeviceInfo getKyxDeviceInfo(String ip){
		KyxDeviceInfo devioce = null;
		for(KyxDeviceInfo d : devices){
			if(ip.equals(d.getIp())){
				devioce = d;
				break;
			}
		}
		return devioce;
	}
	
	/**
	 * Adds the device only if no listed device has the same IP, so the first entry for an IP wins;
	 * a null device is ignored.
	 */
	public static void addDevice(KyxDeviceInfo device){
		if(device != null){
			boolean isContain = false;
			for(KyxDeviceInfo d : devices){
				if(d.getIp().equals(device.getIp())){
					isContain = true;
					break;
				}
			}
			if(!isContain){
				devices.add(device);
			}
		}
	}
	
	public static void removeDevice(String ip){
		for(KyxDeviceInfo device : devices){
			if(device.getIp().equals(ip)){
				// Breaking right after the removal ends the loop before its iterator is used
				// again, so at most the first matching device is removed.
				devices.remove(device);
				break;
			}
		}
	}
	
	/**
	 * 应用安装/卸载监听
	 */
	private BroadcastReceiver mSystemInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				try {
					// The data string has the form package:com.example.app, so stripping the
					// prefix leaves the package name used to look up the download history.
					String packageName = intent.getDataString().replace("package:", "");
					DownloadManager downloadManager = DownloadManagerImpl.getInstance(getApplicationContext());
					ManagerBean data = downloadManager.getHistoryItem(packageName);
					if (data != null) {
						GameItem item = (GameItem) data.getItem();
						boolean needDeleteAPk = SettingSharedPreferences.getInstance().getInstallDelete();// 获取设置是否安装后删除安装包
						// Multi-file items whose type is not apk always have their saved file
						// deleted, whatever the install-delete setting says.
						if (item.getFiles() != null && !"apk".equalsIgnoreCase(item.getFileType())) {
							needDeleteAPk = true;
						}

						if (needDeleteAPk) {
							String apkSavePath = item.getSavePath();
							File file = new File(apkSavePath);
							file.delete();
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				try {
					String packageName = intent.getDataString().replace("package:", "");
					List<PackageInfo> packages = getApplicationContext().getPackageManager().getInstalledPackages(0);
					for (int i = 0; i < packages.size(); i++) {
						PackageInfo packageInfo = packages.get(i);
						if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
							return;
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Supplies the fixed value 2 as the download manager's limit.
	 */
	private final class KyxConfigLimiter implements DownloadLimiter {
		@Override
		public int getLimit() {
			return 2;
		}
	}

	private class SplashDownloadManagerListener implements DownloadManagerListener {
		@Override
		public void onDatabaseInited() {
			sendBrodcastToRefreshIndex();// 刷新首页

			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			packageFilter.addDataScheme("package");
			getApplicationContext().registerReceiver(mSystemInstallReceiver, packageFilter);
		}
		@Override
		public void onDatabaseInitedError() {
		}

	}

	private DownloadWraperListener mDownloadWrapper = new DownloadWraperListener() {

		@Override
		public void onVCodeCall(String url, StringBuilder code) {
		}

		private void showActivityVCode(final Activity activity, final String url, final StringBuilder code) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onUrlLoaded(ManagerBean data) {
		}

		@Override
		public void onProgress(ManagerBean data, long present_size, long total_size, String speed_str, String size_str) {
		}

		@Override
		public void onError(long version, int errorCode, int stateCode, final ManagerBean data) {
         //上报错误代码
			GameItem item = (GameItem) data.getItem();
			// The numeric error code is reported as a string, together with the item being
			// downloaded.
			UmengStatistics.downloadErrorCodeEvent(getApplicationContext(), errorCode + "", item);
		}

		@Override
		public void onDriveChanged(ManagerBean data) {
		}

		@Override
		public void onDataChanged() {
		}

		@Override
		public void onChangeStatus(int toStatus, final ManagerBean data) { 
			final GameItem item = (GameItem) data.getItem();
			// Only PROCESS_COMPLETE hands the bean to the install manager, and only PROCESS_STARTED
			// records the resume baseline below.
			if (toStatus == DownloaderConstants.PROCESS_COMPLETE) {  
				InstallManagerImpl.getInstance(getApplicationContext()).install(data);
			}

			if (toStatus == DownloaderConstants.PROCESS_STARTED) {
				ArrayList<FilePath> filePaths = item.getFiles();

				long nowLen = 0;
				List<File> uninst_file = new ArrayList<File>();
				if (filePaths == null || filePaths.size() == 0) {
					if (item.getApkpath().startsWith("http://cc")) {
						data.setCdnType(-4);
					} else {
						data.setCdnType(-3);
					}
					String apkSavePath = item.getSavePath();
					File file = new File(apkSavePath);
					uninst_file.add(file);
				} else {
					for (FilePath filePath : filePaths) {
						File file;
						// Files of type 1 are looked up with a .temp suffix, and all other types
						// under their plain name inside their directory.
						if (filePath.getFileType() != 1) {
							file = new File(filePath.getPath() + File.separator + filePath.getFileName());
						} else {
							file = new File(filePath.getPath() + File.separator + filePath.getFileName() + ".temp");
						}
						uninst_file.add(file);

						String url = filePath.getUrl();

						// Each file with a URL overwrites the CDN type, so the last such file in
						// the list decides it; files without a URL leave it unchanged.
						if (!TextUtils.isEmpty(url)) {
							if (url.startsWith("http://cc")) {
								data.setCdnType(-4);
							} else {
								data.setCdnType(-3);
							}
						}

					}
				}

				// 统计已下载的文件长度
				for (File file : uninst_file) {
					// Only files already on disk add to the total; for example, parts of 300 and
					// 700 bytes give a start length of 1000, and a missing file adds 0.
					if (file.exists()) {
						nowLen = nowLen + file.length();

					}
				}

				// Start length and time are stored on the bean each time the download enters
				// PROCESS_STARTED, replacing any earlier values.
				data.setStartLength(nowLen);
				data.setStartTime(System.currentTimeMillis());
			}
		}
	};

	private InstallListener<ManagerBean> mInstallListener = new InstallListener<ManagerBean>() {

		@Override
		public boolean continueProcess() { 
			return true;
		}


		@Override
		public void onInstallApk(ManagerBean data) {

		}

		@Override
		public void onLoadAttributes(ManagerBean data, Mainifest mainifest, String updatePackage) {

		}
		@Override
		public void onProgress(Long progress, Long totalSize, Long currentItemSize, Long downloadSize, ManagerBean data) { 
		}

		@Override
		public void onPrepare(Boolean isSilentInstall, ManagerBean data) {

		}

		@Override
		public void onSuccess(ManagerBean data, Boolean isSilentInstall) {

		}
		@Override
		public void onError(Integer code, Throwable exception, ManagerBean data) {

		}

		@Override
		public void onCancel(ManagerBean data) {

		}

		@Override
		public void verifyComplete(ManagerBean data) {

		}

		@Override
		public void onLaunchSystemInstall(ManagerBean data) {

		}

		@Override
		public void notifyData() {

		}

		@Override
		public void onConfirmDataPath(String dataPath, ManagerBean data, String packageName) {

		}

	};

	/**
	 * 开始刷新
	 */
	private void sendBrodcastToRefreshIndex() {
		// The broadcast carries only this action string, so a receiver must match it exactly to
		// refresh the index.
		Intent intent = new Intent();
		intent.setAction("query_db_complete_refresh_index");
		getApplicationContext().sendBroadcast(intent);
	}
}
