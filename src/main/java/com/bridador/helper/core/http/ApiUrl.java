/*
 * Builds endpoint URLs by joining a domain, a path prefix and a script name. The fields are public
 * and non-final, so changing a domain or prefix at runtime alters every URL built afterwards.
 */
package com.bridador.helper.core.http;

public class ApiUrl {
	public static String API_DOMAIN = "http://api.appstore.example";
	public static String API_STATISTICS_DOMAIN = "http://api.appstore.example";
	public static String API_TIME_DOMAIN = "http://api.time-service.example";

	// 接口路径前缀
	public static String SERVER_SWITCH = "/tvapi4";
	public static String SERVER_SWITCH1 = "/countapi";

	// 获取应用列表
	public static String api_51kuaiapp_list() {
		return API_DOMAIN + SERVER_SWITCH + "/51kuaiapp_list.php";
	}

	// 获取应用详情
	public static String api_51kuaiapp_detail() {
		return API_DOMAIN + SERVER_SWITCH + "/51kuaiapp_detail.php";
	}

	/**
	 * The "/countapi" prefix is written out here, so changing SERVER_SWITCH1 affects only
	 * API_GAMEDOWN.
	 */
	public static String API_STATISTICS() {
		return API_STATISTICS_DOMAIN + "/countapi/count.php";
	}

	public static String API_GAMEDOWN() {
		return API_DOMAIN + SERVER_SWITCH1 + "/game_down.php";
	}

}
