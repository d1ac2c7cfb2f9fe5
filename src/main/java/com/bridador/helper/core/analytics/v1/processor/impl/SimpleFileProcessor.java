/*
 * Keeps per-number analytics logs in a folder named by the tag under external memory. write
 * appends text to a "<number>_cache" file through a PrintStream that it opens lazily. close shuts
 * that stream, appends the cache onto the "<number>" file and deletes the cache once the copy
 * succeeds. read returns the whole "<number>" file as UTF-8 text, and delete removes that file. So
 * text written since the last close is visible to read only after close runs. Every public method
 * is synchronized on the instance, and each one prints errors instead of throwing them.
 */
package com.bridador.helper.core.analytics.v1.processor.impl;

import com.bridador.helper.core.analytics.v1.processor.AnalyticsFileProcessor;
import com.bridador.helper.core.utils.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class SimpleFileProcessor implements AnalyticsFileProcessor {
    /**
     * Used in both file names; the factory passes the number id here.
     */
    private String number;
    /**
     * Opened on the first write and set back to null by close, so a later write reopens the cache
     * file in append mode.
     */
    private PrintStream ps;
    private String tag;

    public SimpleFileProcessor(String number, String tag) {
        this.number = number;
        this.tag = tag;
    }

    @Override
    public synchronized void write(String content) {
        try {
            if (ps == null) {
                // If the cache file cannot be opened, getOutputStream returns null and the
                // PrintStream constructor throws. The catch then prints the error, this content is
                // dropped, and the next write tries to open the file again.
                ps = new PrintStream(getOutputStream(getLogCachePath(tag)), true, "UTF-8");
            }

            ps.print(content);
            ps.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates any missing parent folders and opens the file in append mode. Returns null if this
     * fails.
     */
    private FileOutputStream getOutputStream(String filePath) {
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            fos = new FileOutputStream(file, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return fos;
    }

    private String getLogCachePath(String tag) {
        String rootPath = getRootPath(tag);
        // For example, number "12" and tag "t" give "<external path>/.../logs/t/12_cache".
        rootPath += number + "_cache";

        return rootPath;
    }

    private String getLogPath(String tag) {
        String rootPath = getRootPath(tag);
        rootPath += number;

        return rootPath;
    }

    private String getRootPath(String tag) {
        String rootPath = GeneralUtils.getExternalMemoryPath();
        rootPath += "/kuaiyouxi/logs/" + tag + "/";

        return rootPath;
    }

    @Override
    public synchronized String read() {
        String str = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            File file = new File(getLogPath(tag));
            // A missing log file, or a failure to open it, leaves the result null rather than an
            // empty string.
            if (file.exists()) {
                in2Out(new FileInputStream(file), baos, true);
                byte[] b = baos.toByteArray();

                str = new String(b, "UTF-8");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return str;
    }

    @Override
    public synchronized void close() {
        // Closing first pushes out any pending text, so the copy below sees all of it.
        if (ps != null) {
            try {
                ps.close();
                ps = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // 将缓存内容追加到日志文件后删除缓存
        try {
            // A missing cache file throws here, before the log file is opened, so the copy and
            // delete are skipped without any report. A failed copy keeps the cache.
            FileInputStream fis = new FileInputStream(getLogCachePath(tag));
            // Opened in append mode, so text merged by earlier close calls stays ahead of the new
            // entries.
            FileOutputStream fos = getOutputStream(getLogPath(tag));
            if (in2Out(fis, fos, true)) {
                File file = new File(getLogCachePath(tag));
                file.delete();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Closes both streams only when closeFlag is set. Read and write errors are printed, not
     * thrown, and make it return false.
     */
    private static boolean in2Out(InputStream is, OutputStream os, boolean closeFlag) {
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (closeFlag) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public synchronized void delete() {
        try {
            File f = new File(getLogPath(tag));
            // Removes only the merged log, not the cache file; a false result from delete is
            // ignored.
            f.delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
