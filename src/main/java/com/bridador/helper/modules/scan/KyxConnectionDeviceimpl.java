/*
 * Runs the subnet sweep and keeps a JSON cache file of found devices. ScanDevice builds a fixed
 * pool and splits host numbers 1 to 260 into 26 blocks of ten, giving each block its own
 * KyxScanDeviceRunable. cancelScanDevice interrupts those workers through shutdownNow. Found
 * devices from both the sweep and single probes go to writeKyxDeviceInfo, which rewrites the whole
 * file that readKyxDeviceInfo loads.
 */
package com.bridador.helper.modules.scan;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridador.helper.core.dir.Dir;
import com.bridador.helper.core.dir.DirManager;
import com.bridador.helper.core.security.SecurityUtils;
import com.bridador.helper.modules.utils.FileUtil;
import com.bridador.helper.modules.utils.MobileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KyxConnectionDeviceimpl
{
    /**
     * Shared by ScanDevice and cancelScanDevice; each ScanDevice call assigns a new pool, and
     * cancel acts on the latest one.
     */
    private static ExecutorService threadPools;

    /**
     * Reported by every failed sweep probe, and by a single probe made with isSettingIp true.
     */
    public static int ERROR_1 = 10001;

    /**
     * Reported when a single probe made with isSettingIp false gets no device back.
     */
    public static int ERROR_2 = 10002;

    /**
     * Pool size equals the block count, so each block of ten addresses runs on its own thread at
     * the same time.
     */
    private static int MAX_THREAD_NUM = 26;

    public static void ScanDevice(Context context,
            ScanDeviceListener<KyxDeviceInfo> deviceListener, boolean order)
    {
        threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
        String ip = MobileUtils.getIPaddress(context);
        String ipPrefix = ip.substring(0, ip.lastIndexOf(".") + 1);
        int start = 1;
        for (int index = 0; index < MAX_THREAD_NUM; index++)
        {
            // Blocks are [1,11), [11,21) and so on up to [251,261); workers skip numbers above
            // 255, so the sweep probes 1 to 255 once each.
            threadPools.execute(new KyxScanDeviceRunable(ipPrefix, start, start + 10, deviceListener, order));
            start = start + 10;
        }
    }

    public static void cancelScanDevice()
    {
        if (threadPools != null)
        {
            threadPools.shutdownNow();
            // Nulled so that a second cancel does nothing.
            threadPools = null;
        }
    }

    public static String getPath()
    {
        /* 缓存目录 */
        String cachepath = DirManager.getInstance().getPath(Dir.DEVICE_CACHE);
        String md5Path = SecurityUtils.getMd5("connect_devices", "UTF-8");
        // SecurityUtils.getMd5 turns a fixed key into the file name, so every read and write
        // targets the same cache file.
        return cachepath + "/" + md5Path;
    }

    /**
     * Synchronized because scan workers and connect threads call it concurrently, and the read,
     * edit and full rewrite must not interleave.
     */
    public static synchronized void writeKyxDeviceInfo(KyxDeviceInfo deviceInfo)
    {
        String path = getPath();

        List<KyxDeviceInfo> deviceInfos = readKyxDeviceInfo();
        KyxDeviceInfo removeKyxDeviceInfo = null;
        boolean isBuild = false;
        if (deviceInfos != null)
        {
            // An entry with the same ip ends the method without writing. An entry with a different
            // ip but equal build is marked for replacement, with the last such match winning. E.g.
            // stored [{A, build 5}] plus new {B, build 5} becomes [{B, 5}].
            for (KyxDeviceInfo device : deviceInfos)
            {
                if (device.getIp() != null && deviceInfo.getIp() != null)
                {
                    if (!deviceInfo.getIp().equals(device.getIp()))
                    {
                        if (deviceInfo.getBuild() == device.getBuild())
                        {
                            isBuild = true;
                            removeKyxDeviceInfo = device;
                        }
                    }
                    else
                    {
                        return;
                    }
                }
            }
        }

        if (deviceInfos == null)
        {
            deviceInfos = new ArrayList<KyxDeviceInfo>();
        }

        if (isBuild)
        {
            if (removeKyxDeviceInfo != null)
            {
                deviceInfos.remove(removeKyxDeviceInfo);
            }
        }

        // The new device goes to the end, and the whole list is serialized and written in place of
        // the old content.
        deviceInfos.add(deviceInfo);
        Gson gson = new Gson();
        String content = gson.toJson(deviceInfos);
        FileUtil.writeSting(content, false, path, false);
    }

    public static List<KyxDeviceInfo> readKyxDeviceInfo()
    {
        String path = getPath();
        try
        {
            String content = FileUtil.read(path);
            if (!TextUtils.isEmpty(content))
            {
                Gson gson = new Gson();
                List<KyxDeviceInfo> deviceInfos = gson.fromJson(
                        content,
                        new TypeToken<List<KyxDeviceInfo>>()
                        {
                        }.getType());
                if (deviceInfos != null)
                {
                    return deviceInfos;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Null covers a missing or empty file, an IOException and a null parse, so callers must
        // check before iterating.
        return null;
    }

    public static void connectDevice(String ip,
            ScanDeviceListener<KyxDeviceInfo> deviceListener, boolean isSettingIp, boolean isHasPort)
    {
        // Each call gets a plain thread outside the pool, so cancelScanDevice does not stop these
        // probes.
        new Thread(new KyxConnectDeviceRunable(ip, deviceListener, isSettingIp, isHasPort)).start();
    }
}
