/*
 * Fixed file names and absolute paths for the GPK working folder under /sdcard and for the files
 * extracted into its gpktemp subfolder.
 */
package com.bridador.helper.core.install.utils;

/**
 * GPK文件结构及加载相关常量 和其它GPK需要使用到的一些默认值常量
 *
 */
public class GpkConstants {
    public static final String GPK_DIR = "/sdcard/gpk";

    public static final String GPK_TEMP_DIR = GPK_DIR + "/gpktemp";//gpk 解析后的目录

    public static final String APPLICATION_APK = "application.temp";

    /**
     * Spelled out in full, so it does not follow changes to GPK_DIR or GPK_TEMP_DIR; the same
     * holds for the other _PATH values.
     */
    public static final String APPLICATION_APK_PATH = "/sdcard/gpk/gpktemp/application.apk";

    public static final String MAINIFEST_DAT = "mainifest.dat";

    public static final String MAINIFEST_DAT_PATH = "/sdcard/gpk/gpktemp/" + MAINIFEST_DAT;

    public static final String DATA_DAT = "data.dat";

    public static final String DATA_DAT_PATH = "/sdcard/gpk/gpktemp/" + DATA_DAT;

    public static final String ICON = "icon.png";

}
