/*
 * Holds a request's URL and whether URLConnectionDaoAPI should save the response and fall back to
 * it when the network fails.
 */
package com.bridador.helper.core.http;

/**
 * 一次接口请求：地址，以及是否缓存返回内容
 */
public class DaoRequest {

	private String url;
	private boolean cache;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}
}
