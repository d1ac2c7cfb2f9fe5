/*
 * Sets up a Robolectric phone for the app and drives it from the test thread. phone() mounts
 * storage and installs shadow connectivity and Wi-Fi state. runServices() drains the service
 * starts recorded on the shadow application and passes each one to a ServiceController, which a
 * static map keeps per class name. waitFor() alternates between idling the main looper and running
 * services until a condition holds or real time runs out. The map and servicesApp stay shared
 * across calls and are reset whenever a different Application is passed in.
 */
package com.bridador.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a phone under Robolectric: its Wi-Fi (on 127.0.0.1), its storage, the
 * services it starts for the app and its main looper.
 */
public class Host {

    /**
     * SSID reported by the shadow WifiInfo that phone() installs.
     */
    public static final String WIFI_NAME = "HelperWiFi";

    /**
     * Controllers by service class name, so a later start of the same service reaches the instance
     * already created instead of building a new one.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Application the map belongs to; passing another Application to runServices clears the map
     * first.
     */
    private static Application servicesApp;

    /**
     * Storage mounted; Wi-Fi as the active network on 127.0.0.1, or no network at all.
     */
    public static void phone(Context context, boolean wifi) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network, so code reading getActiveNetworkInfo sees the
        // phone offline.
        shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = (ShadowWifiInfo) org.robolectric.shadow.api.Shadow.extract(info);
        try {
            // getByName on a literal address needs no lookup; the catch only turns the checked
            // exception into an unchecked one.
            shadowInfo.setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowInfo.setSSID(WIFI_NAME);
        // The info is set on the WifiManager obtained from the application context.
        shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Hands each service start the app asked for to its service, created once.
     */
    @SuppressWarnings("unchecked")
    public static void runServices(Application app) {
        // Compared by reference, so only a new Application instance resets the controllers.
        if (app != servicesApp) {
            services.clear();
            servicesApp = app;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            // An explicit intent names its class; otherwise the class comes from the service the
            // package manager resolved for the intent.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.serviceInfo.name;
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    // create() runs the service's onCreate once, when its class is first seen.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Every start, the first included, delivers onStartCommand with the new intent, flags
            // 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Runs the main looper and the services until the condition holds; false after the timeout.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // Reads the static context held by HelperApplication, so waitFor needs the application to
        // have been created.
        Application app = (Application) HelperApplication.mContext;
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // the main looper's clock follows real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices(app);
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait the same way a timeout does.
                return false;
            }
        }
    }
}
