/*
 * Static helpers for network state, Wi-Fi details and package lookups; the methods without a
 * Context parameter use HelperApplication.mContext, so that field must be set first.
 */
package com.bridador.helper.modules.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bridador.helper.HelperApplication;
import com.bridador.helper.core.http.utils.HttpUtils;

public class MobileUtils {

	/**
	 * 当前网络是否为 Wi-Fi
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info and so false; a connected mobile network also gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkEnable(Context context) {
		return HttpUtils.isNetworkEnable(context);
	}

	private static WifiManager getWifiManager(Context context) {
		// WifiManager is taken from the application context, so the service is not held through an
		// activity context.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 本机在 Wi-Fi 上的 IPv4 地址，如 192.168.1.5
	 */
	public static String getIPaddress(Context context) {
		int ip = getWifiManager(context).getConnectionInfo().getIpAddress();
		// The int holds the first octet in its low byte: 0x0501A8C0 gives 0xC0=192, 0xA8=168,
		// 0x01=1 and 0x05=5, so 192.168.1.5.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/**
	 * 当前 Wi-Fi 的名称
	 */
	public static String getSSID(Context context) {
		// Android returns the SSID in double quotes when it decodes as UTF-8; removing them gives
		// the bare name.
		return getWifiManager(context).getConnectionInfo().getSSID().replace("\"", "");
	}

	public static String getApplicationDataPath() {
		return HelperApplication.mContext.getApplicationInfo().dataDir;
	}

	/**
	 * 已安装应用的签名，取不到时为空串
	 */
	public static String getApplicationSignature(String packageName) {
		try {
			// signatures[0] is the first signer; any failure, an unknown package included, gives
			// "".
			return HelperApplication.mContext.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 已安装应用的版本号，未安装时为 -1
	 */
	public static int getPackageVersionCode(Context context, String packageName) {
		try {
			// A missing package gives -1, below any positive versionCode.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
