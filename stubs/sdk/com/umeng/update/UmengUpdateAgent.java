/*
 * Stand-in for the Umeng update SDK, which no registry serves: only the members the app calls.
 * An update check always answers "no update" (status 1), later on the main thread, as the real
 * check answers after a network round trip, to the listener set at that time.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    public static final int NO_UPDATE = 1;

    private static UmengUpdateListener listener;

    /**
     * Ignored here; in the Umeng SDK, true limits update checks to Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(NO_UPDATE, null);
                }
            }
        });
    }
}
