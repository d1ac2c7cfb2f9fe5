/*
 * Finds analytics log files for an Android app and moves data between them. getBaseDir picks a
 * folder, either under external memory per package or in the app's private files directory, and
 * creates it if needed. getFile, getTempFileName and getPostFileName build names inside that
 * folder. copyFile appends one file to another.
 */
package com.bridador.helper.core.analytics.v1.utils;

import android.content.Context;
import android.util.Log;

import com.bridador.helper.core.utils.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static final String LOG_CACHE_NAME = "logcache.dat";
    public static final String LOG_POST_CACHE_NAME = "log.dat";

    /**
     * 返回存储的根路径
     *
     * @param context
     * @return
     */
    public static File getBaseDir(Context context) {
        // Because isSDCardMounted returns true, this always resolves to the external-memory
        // folder.
        return getBaseDir(context, isSDCardMounted());
    }

    /**
     * 返回存储的根路径
     *
     * @param context
     * @return
     */
    public static File getBaseDir(Context context, boolean useExternalMem) {
        String path = null;
        if (useExternalMem) {
            // The folder is named after the package, so each app keeps separate logs.
            path = GeneralUtils.getExternalMemoryPath() + "/jaldara/logs/" + context.getPackageName() + "/";
        } else {
            path = context.getFilesDir().getAbsolutePath() + "/mzwlogs/";
        }
        File file = new File(path);
        if (!file.exists()) {
            // The result of mkdirs is ignored, and the File is returned even if the folder could
            // not be created.
            file.mkdirs();
        }

        return file;
    }

    /**
     * 日志缓存路徑
     *
     * @param context
     * @return
     */
    public static File getTempFileName(Context context) {
        return getFile(context, LOG_CACHE_NAME);
    }

    /**
     * 待上传日志路徑
     *
     * @param context
     * @return
     */
    public static File getPostFileName(Context context) {
        return getFile(context, LOG_POST_CACHE_NAME);
    }

    /**
     * 是否有sdcard，始终视为已挂载
     *
     * @return
     */
    public static boolean isSDCardMounted() {
        return true;
    }

    /**
     * 将源文件追加到目标文件，成功后删除源文件
     *
     * @param src  源文件
     * @param dest 目标文件
     */
    public static boolean copyFile(File src, File dest) {
        InputStream is = null;
        OutputStream os = null;

        boolean flag = true;
        // Records whether dest existed beforehand, so a failed copy deletes dest only when this
        // call created it and never removes earlier data.
        boolean isDestExist = false;
        try {
            if (src.exists()) {
                isDestExist = dest.exists();
                is = new FileInputStream(src);
                os = new FileOutputStream(dest, true);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
            } else {
                // A missing src returns false without opening or changing either file.
                flag = false;
            }
        } catch (Throwable e) {
            flag = false;
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                    // Reached only if os closed without an exception. For example, if a write
                    // fails partway into a new dest, the partial dest is removed.
                    if (!flag && !isDestExist) {
                        dest.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                    // The source is deleted only after every chunk was written. A failed delete is
                    // logged, and the method still returns true.
                    if (flag) {
                        boolean delete = src.delete();
                        Log.i("mzw_ana", "delete:" + delete);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return flag;
    }

    public static File getFile(Context context, String name) {
        // Goes through getBaseDir(context), which also creates the folder as a side effect.
        File file = new File(getBaseDir(context), name);

        return file;
    }

    /**
     * Closes a stream that may be null, printing any error instead of throwing it.
     */
    public static void closeOutputStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
