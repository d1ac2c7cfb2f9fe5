/*
 * Wraps the MobclickAgent analytics and UmengUpdateAgent update calls behind static helpers, plus
 * one game-download count sent to the app's own server. Each settings toggle records two events:
 * an open or close event, then a matching total event. Game install and failure helpers turn a
 * GameItem into a string map of title, version, version code and app id. That map is sent under an
 * EVENT id. The download count instead goes out as an HTTP GET with the app id and the platform
 * SDK level.
 */
package com.bridador.helper.modules.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.bridador.helper.core.dir.Dir;
import com.bridador.helper.core.dir.DirManager;
import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.core.http.DaoAPI;
import com.bridador.helper.core.http.DaoListenerAdapter;
import com.bridador.helper.core.http.DaoRequest;
import com.bridador.helper.core.http.impl.URLConnectionDaoAPI;
import com.bridador.helper.core.http.utils.HttpUtils;
import com.bridador.helper.modules.domain.GameItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计类
 * 
 */
public class UmengStatistics {
	
	/**
	 * Each constant's id string is the same as its name. Callers pass the constant, and event()
	 * reports getEventId(), so changing a string changes the id the analytics backend receives.
	 */
	public enum EVENT {
		/**
		 * 下载事件以及点击事件
		 */
		DownloadTotal("DownloadTotal"),
		/**
		 * 安装事件
		 */
		InstallTotal("InstallTotal"),
		/**
		 * 安装失败事件
		 */
		InstallErrorCode("InstallErrorCode"),
		/**
		 * 下载失败事件
		 */
		DownloadErrorCode("DownloadErrorCode"),
		/**
		 * 测试事件
		 */
		Debug("Debug");
		
		private String eventId;
		
		private EVENT(String eventId) {
			this.eventId = eventId;
		}
		
		public String getEventId() {
			return eventId;
		};
	}
	
	/**
	 * 开启友盟打点
	 * 
	 * @param open
	 *            true：开启；fasle：关闭
	 */
	public static void activityDurationTrack(boolean open) {
		// Passes the flag straight to MobclickAgent and keeps no state of its own.
		MobclickAgent.openActivityDurationTrack(open);
	}
	
	/**
	 * 自动检测版本升级
	 * 
	 * @param context
	 *            Context
	 */
	public static void checkUpdate(Context context) {
		// Lets the update check run on any network type. It is set before update() so that the
		// call below uses it.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(context);
	}
	
	/**
	 * 页面resume
	 * 
	 * @param context
	 *            Context
	 */
	public static void activityOnResume(Context context) {
		// Pair this with activityOnPause in the same activity, so the agent sees each resume
		// matched by a pause.
		MobclickAgent.onResume(context);
	}
	
	/**
	 * 页面pause
	 * 
	 * @param context
	 *            Context
	 */
	public static void activityOnPause(Context context) {
		MobclickAgent.onPause(context);
	}
	
	/**
	 * 用户自定义页面开始
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public static void pageOnStart(String pageName) {
		// Start and end calls should use the same pageName string, so that pageOnEnd closes the
		// page this call opened.
		MobclickAgent.onPageStart(pageName);
	}
	
	/**
	 * 用户自定义页面结束
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public static void pageOnEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}
	
	/**
	 * 设置debug模式
	 * 
	 * @param debug
	 *            是否开启debug模式
	 */
	public static void setDebugMode(boolean debug) {
		MobclickAgent.setDebugMode(debug);
	}
	
	/**
	 * 对某个事件进行打点
	 * 
	 * @param context
	 *            Context
	 * @param event
	 *            Event
	 * @param map
	 *            参数
	 */
	public static void event(Context context, EVENT event, Map<String, String> map) {
		// event must be non-null, because getEventId() is called on it. The map goes through
		// unchanged as the event attributes.
		MobclickAgent.onEvent(context, event.getEventId(), map);
	}
	
	/**
	 * 设置安装直接放到SD卡
	 * 
	 * @param context
	 * @param open
	 *            true：开启；false：关闭。
	 */
	public static void softSettingInstallSdcard(Context context, boolean open) {
		// Each call sends two events, so over time the total count equals the open count plus the
		// close count. For example, toggling on twice and off once gives Open 2, Close 1, Total 3.
		if (open) {
			MobclickAgent.onEvent(context, "InstallSdcardOpen");
		} else {
			MobclickAgent.onEvent(context, "InstallSdcardClose");
		}
		MobclickAgent.onEvent(context, "InstallSdcardTotal");
	}
	
	/**
	 * 设置下载直接放到SD卡
	 * 
	 * @param context
	 * @param open
	 *            true：开启；false：关闭。
	 */
	public static void softSettingDownloadSdcard(Context context, boolean open) {
		// Same open/close plus total pattern as softSettingInstallSdcard, under the DownloadSdcard
		// ids.
		if (open) {
			MobclickAgent.onEvent(context, "DownloadSdcardOpen");
		} else {
			MobclickAgent.onEvent(context, "DownloadSdcardClose");
		}
		MobclickAgent.onEvent(context, "DownloadSdcardTotal");
	}
	
	/**
	 * 设置安装后删除缓存文件
	 * 
	 * @param context
	 * @param open
	 *            true：开启；false：关闭。
	 */
	public static void softSettingInstallDelete(Context context, boolean open) {
		if (open) {
			MobclickAgent.onEvent(context, "InstallDeleteOpen");
		} else {
			MobclickAgent.onEvent(context, "InstallDeleteClose");
		}
		MobclickAgent.onEvent(context, "InstallDeleteTotal");
	}
	
	/**
	 * 设置直接安装apk
	 * 
	 * @param context
	 * @param open
	 *            true：开启；false：关闭。
	 */
	public static void softSettingDirectInstall(Context context, boolean open) {
		if (open) {
			MobclickAgent.onEvent(context, "DirectInstallOpen");
		} else {
			MobclickAgent.onEvent(context, "DirectInstallClose");
		}
		MobclickAgent.onEvent(context, "DirectInstallTotal");

	}
	
	/**
	 * 设置自动补全游戏
	 * 
	 * @param context
	 * @param open
	 *            true：开启；false：关闭。
	 */
	public static void softSettingAutoDownload(Context context, boolean open) {
		if (open) {
			MobclickAgent.onEvent(context, "AutoDownloadOpen");
		} else {
			MobclickAgent.onEvent(context, "AutoDownloadClose");
		}
		MobclickAgent.onEvent(context, "AutoDownloadTotal");

	}
	
	/**
	 * A null item is ignored. Otherwise a GET request carries the game's app id and the device SDK
	 * level, and the reply only reaches a plain DaoListenerAdapter.
	 */
	public static void gameDownload(final Context context, GameItem item) {
		if (item != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("GameTitle", item.getTitle());
			map.put("GameVersionName", item.getVersion());
			map.put("GameVersionCode", "" + item.getVersioncode());
			map.put("GameAppid", "" + item.getAppid());
			
			DaoAPI mDao = new URLConnectionDaoAPI();
			// The DAO still gets the server cache directory, even though this request turns
			// caching off below.
			mDao.setCachePath(DirManager.getInstance().getPath(Dir.CACHE_SERVERS));
			DaoRequest mReq = new DaoRequest();
			Map<String, String> params = new HashMap<String, String>();
			params.put("appid", "" + item.getAppid());
			params.put("sysversion", "" + Build.VERSION.SDK_INT);
			// The query string comes from HttpUtils.createGetURL and is appended after "?". For
			// example, appid 42 on SDK 19 gives params appid=42 and sysversion=19.
			String url = ApiUrl.API_GAMEDOWN() + "?" + HttpUtils.createGetURL(context, ApiUrl.API_GAMEDOWN(), params);
			LogUtil.http("下载统计请求：" + url);
			mReq.setUrl(url);
			// Turning caching off sends each download count to the server instead of serving it
			// from cache.
			mReq.setCache(false);
			mDao.get(mReq, new DaoListenerAdapter<String>());
		}
		
	}
	
	/**
	 * 通用安装成功统计
	 * 
	 * @param context
	 *            Context
	 * @param item
	 *            游戏信息
	 */
	public static void gameInstall(Context context, GameItem item) {
		// Unlike gameDownload, item is not null-checked, so a null item throws here. Concatenating
		// with "" turns numbers into strings, so version code 7 becomes "7".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("GameTitle", item.getTitle());
		map.put("GameVersionName", item.getVersion());
		map.put("GameVersionCode", "" + item.getVersioncode());
		map.put("GameAppid", "" + item.getAppid());
		map.put("GameFileType", item.getFileType());
		// Has the same effect as event(context, EVENT.InstallTotal, map).
		MobclickAgent.onEvent(context, EVENT.InstallTotal.getEventId(), map);
	}
	
	/**
	 * 安装失败统计
	 * 
	 * @param context
	 * @param msg
	 * @param item
	 */
	public static void installErrorCodeEvent(Context context, String msg, GameItem item) {
		// msg is stored as the ErrorCode attribute unchanged, and item must be non-null.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ErrorCode", msg);
		map.put("GameTitle", item.getTitle());
		map.put("GameVersionName", item.getVersion());
		map.put("GameVersionCode", "" + item.getVersioncode());
		map.put("GameAppid", "" + item.getAppid());
		map.put("GameFileType", item.getFileType());
		event(context, EVENT.InstallErrorCode, map);
	}
	
	/**
	 * 下载失败统计
	 * 
	 * @param context
	 * @param msg
	 * @param item
	 */
	public static void downloadErrorCodeEvent(Context context, String msg, GameItem item) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ErrorCode", msg);
		map.put("GameTitle", item.getTitle());
		map.put("GameVersionName", item.getVersion());
		map.put("GameVersionCode", "" + item.getVersioncode());
		map.put("GameAppid", "" + item.getAppid());
		// Concatenating with "" means a null apk path is sent as the text "null" rather than as a
		// missing value.
		map.put("GameUrl", "" + item.getApkpath());
		event(context, EVENT.DownloadErrorCode, map);
	}
	
	private static String getPageName(Context context) {
		String name = "";
		if (context instanceof Activity) {
			name = context.getClass().getSimpleName();
		}
		return name;
	}
	
	/**
	 * 调试测试事件
	 * 
	 * @param context
	 * @param text
	 */
	public static void DebugEvent(Context context, String text) {
		// Sends the given text as the single "text" attribute of the Debug event.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("text", text);
		event(context, EVENT.Debug, map);
	}
	
	/**
	 * 开启调试模式
	 */
	public static void debugMode() {
		// Same as setDebugMode(true).
		MobclickAgent.setDebugMode(true);
	}
	
}
