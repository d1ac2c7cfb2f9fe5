/*
 * Robolectric test of application start-up. A custom Application subclass stages two stub boxes, a
 * stored device record, a fake installed package and the directory manager before the normal
 * onCreate runs. The single test then waits for the asynchronous work to finish and checks the
 * created directory, the loaded database, both discovered boxes, the refresh broadcast and the
 * installed-app list.
 */
package com.bridador.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.bridador.helper.core.dir.DirManager;
import com.bridador.helper.core.manager.ApplicationStore;
import com.bridador.helper.core.manager.DownloadManagerImpl;
import com.bridador.helper.modules.scan.KyxConnectionDeviceimpl;
import com.bridador.helper.modules.scan.KyxDeviceInfo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.TvBoxServer;

/**
 * The config swaps in PhoneWithBoxes, so the staging runs for each test before the test method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HelperApplicationTest.PhoneWithBoxes.class)
public class HelperApplicationTest {

    /**
     * Static because the application object, not the test instance, creates them, and tearDown
     * reads them.
     */
    static TvBoxServer box;
    static TvBoxServer storedBox;

    /**
     * The phone starts on a Wi-Fi where a box runs, and remembers a second box from an earlier
     * run; that one answers only at its stored address, not to the sweep or the SSDP search.
     */
    public static class PhoneWithBoxes extends HostApplication {
        @Override
        public void onCreate() {
            box = Stubs.box(6095, 1900);
            storedBox = Stubs.box(16095, 11900);
            // Registering the package with the shadow PackageManager makes it appear installed to
            // code that queries installed apps.
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.installed";
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = installed.packageName;
            installed.applicationInfo.publicSourceDir = "/data/app/installed.apk";
            shadowOf(getPackageManager()).installPackage(installed);
            DirManager.getInstance().init(this);
            KyxConnectionDeviceimpl.writeKyxDeviceInfo(new Gson().fromJson(
                    "{\"ip\":\"127.0.0.1:16095\",\"devicename\":\"stored\",\"build\":7}", KyxDeviceInfo.class));
            // Called last, so the stubs, the stored record and the package are already in place
            // when the application's own start-up runs.
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        // Both stubs are stopped after every test so their ports are free again.
        box.stop();
        storedBox.stop();
    }

    @Test
    public void startMakesDirsLoadsTheDatabaseFindsTheBoxesAndReadsInstalledApps() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new File(DirManager.getInstance().getPath("/cache/servers")).isDirectory());
        // Polls until all three conditions hold or 15000 ms pass, since database loading and box
        // discovery finish asynchronously.
        assertTrue(Host.waitFor(() -> DownloadManagerImpl.getInstance(app).isInited()
                && HelperApplication.getKyxDeviceInfo("127.0.0.1:6095") != null
                && HelperApplication.getKyxDeviceInfo("127.0.0.1:16095") != null, 15000));
        // Exactly two, so the stored box found by address is not added a second time.
        assertEquals(2, HelperApplication.devices.size());
        boolean refreshSent = false;
        // Checks every broadcast sent so far, in any order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            refreshSent |= "query_db_complete_refresh_index".equals(intent.getAction());
        }
        assertTrue(refreshSent);
        assertTrue(ApplicationStore.getInstance().packageExist("com.example.installed"));
    }
}
