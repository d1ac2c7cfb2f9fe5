/*
 * Thin wrappers over android.util.Log at debug or info level, each with a fixed tag. d and
 * controller return early unless the compile-time DEBUG flag is set, while i and http always log.
 */
package com.bridador.helper.modules.utils;

import android.util.Log;

public class LogUtil {

    private static final boolean DEBUG = true;

    private static final String TAG = LogUtil.class.getName().intern();

    public static void d(String msg) {
        if (!DEBUG)
            return;
        Log.d("kuaiyouxi", msg);
    }

    public static void d(String msg, String mtag) {
        if (!DEBUG)
            return;
        Log.d(mtag, msg);
    }

    public static void i(String msg) {
        Log.i("info_kuaiyouxi", msg);
    }

    public static void http(String msg) {
        Log.d("http_kuaiyouxi", msg);
    }

    public static void controller(String msg) {
        if (!DEBUG)
            return;
        Log.d("controller", msg);
    }

    
}
