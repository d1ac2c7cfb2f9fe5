/*
 * Helpers for building query strings, checking connectivity and creating a pooled Apache HTTP
 * client. createDefaultGetUrl passes the device SDK level as the only parameter to createGetURL.
 */
package com.bridador.helper.core.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

	/**
	 * 由参数拼出查询串，如 appid=1&sysversion=19，值按 UTF-8 编码
	 */
	public static String createGetURL(Context context, String url, Map<String, String> params) {
		// Pairs are joined in the map's iteration order, which a HashMap does not fix; for
		// example, {sysversion=19} gives sysversion=19, and a null key or value throws in
		// URLEncoder.
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported; this only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * 默认参数：系统版本
	 */
	public static String createDefaultGetUrl(Context context, String url) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sysversion", "" + Build.VERSION.SDK_INT);
		return createGetURL(context, url, params);
	}

	public static boolean isNetworkEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null network info means no active network, which counts as disabled.
		return info != null && info.isConnected();
	}

	/**
	 * 只注册 http 的客户端，timeout 同时用于连接和读取
	 */
	public static HttpClient createHttpClient(int retries, int timeout) {
		// Only the http scheme is registered, so requests for any other scheme have no socket
		// factory.
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build();
		return HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(config)
				.setRetryHandler(new DefaultHttpRequestRetryHandler(retries, false)).build();
	}
}
