/*
 * Declares ten string codes, numbered consecutively from 60001 to 60010, that label statistics
 * modules. As interface fields they are implicitly static final compile-time constants, so code
 * compiled against them inlines the values and must be rebuilt when one changes.
 */
package com.bridador.helper.modules.statistics;

public interface AnalyticsType {

    public static final String ROOT_INSTALL_MODULE = "60001";// 应用安装模块

    public static final String ROOT_DOWNLOAD_MODULE = "60002";// 应用下载模块

    public static final String ROOT_UNINSTALL_MODULE = "60003";// 应用卸载模块

    public static final String ROOT_BOOT_MODULE = "60004";// 启动模块

    public static final String ROOT_INDEX_MODULE = "60005";// 精选模块

    public static final String ROOT_CATEGORY_MODULE = "60006";// 分类模块

    public static final String ROOT_DETAIL_MODULE = "60007";// 详情页

    public static final String ROOT_CONTROLLER_MODULE = "60008";// 虚拟按键

    public static final String ROOT_PICTURE_MODULE = "60009";// 截图模块

    public static final String ROOT_CONTROLLER_KEY_MODULE = "60010";// 重设按键

}
