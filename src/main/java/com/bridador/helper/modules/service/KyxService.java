/*
 * Keeps downloads running as a foreground service. On creation it gets the shared download
 * manager, enters the foreground and creates a full-mode Wi-Fi lock. Each matching start command
 * switches that lock on or off and resumes the waiting downloads. On destruction it releases the
 * lock and leaves the foreground. The static INSTANCE field lets other code reach the running
 * service, and stopAll stops its downloads before stopping the service.
 */
package com.bridador.helper.modules.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.bridador.helper.core.manager.DownloadManager;
import com.bridador.helper.core.manager.DownloadManagerImpl;

/**
 * INSTANCE is set in onCreate and cleared in onDestroy.
 */
public class KyxService extends Service {
    public static KyxService INSTANCE = null;
    private DownloadManager manager;

    private WifiManager.WifiLock mWifiLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void stopAll() {
        try {
            if (manager != null) {
                manager.stopAll();
            }
            stopSelf();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;

        manager = DownloadManagerImpl.getInstance(this);
        protectedDownload();
    }

    private void protectedDownload() {
        // A foreground notification with id 1 makes the system less likely to kill the process
        // during a download; the lock is only created here and is acquired in onStartCommand.
        startForeground(1, new Notification());
        // WiFi 锁，下载时保持 WiFi 连接
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
    }

    private void exitProtectedRes() {
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        INSTANCE = null;
        try{
            exitProtectedRes();
            stopForeground(true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the lock and queue handling entirely.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        // Only the action "<package>_start" is handled. For package com.bridador.helper that is
        // "com.bridador.helper_start".
        if (action.equals(getPackageName() + "_start")) {
            if (null == manager) {
                manager = DownloadManagerImpl.getInstance(this);
            }
            // If the lock is held and nothing is running, it is released; if it is not held, it is
            // acquired; if it is held while items are running, it is left as it is.
            if (mWifiLock.isHeld() && manager.getRunningCount() == 0) {
                mWifiLock.release();
            } else if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
            }
            manager.runWaitItems();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
