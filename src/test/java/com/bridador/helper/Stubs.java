/*
 * Shared helpers for the tests. They start the local catalog and box servers, repoint the app's
 * API base URLs at the catalog, open an index screen that is already connected, and read back
 * served files and toast text. Servers wraps both servers as a JUnit rule, so each test gets fresh
 * ones and they are stopped afterwards. connectedIndex relies on a box listening on 6095.
 */
package com.bridador.helper;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.modules.index.KuaiHelperIndexActivity;
import com.bridador.helper.modules.utils.SettingSharedPreferences;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubs.CatalogServer;
import stubs.TvBoxServer;

/**
 * Starts the stand-ins for a test and reads what the app showed.
 */
public class Stubs {

    /**
     * A relative path, resolved against the working directory the tests run in. It holds the
     * catalog data, and under files/ the exact bytes served for downloads.
     */
    public static final File CATALOG_DIR = new File("stubs/servers/catalog");

    /** The catalog replacement on a free port, with the app's settings pointed at it. */
    public static CatalogServer catalog(File dataDir) throws IOException {
        // Port 0 lets the system choose a free port; getBaseUrl then reports the real one.
        CatalogServer catalog = new CatalogServer(0, dataDir);
        catalog.start();
        // The ApiUrl fields are static, so this repointing lasts for later tests in the same JVM
        // until another call overwrites it.
        ApiUrl.API_DOMAIN = catalog.getBaseUrl();
        ApiUrl.API_STATISTICS_DOMAIN = catalog.getBaseUrl();
        ApiUrl.API_TIME_DOMAIN = catalog.getBaseUrl();
        return catalog;
    }

    /**
     * A TV box stand-in on the given ports, storing into a new temporary folder; on 6095 and 1900
     * the sweep and the SSDP search find it.
     */
    public static TvBoxServer box(int httpPort, int ssdpPort) {
        try {
            TvBoxServer box = new TvBoxServer(httpPort, ssdpPort, Files.createTempDirectory("box").toFile());
            box.start();
            return box;
        } catch (IOException e) {
            // Wrapped as an unchecked exception so callers, including an application's onCreate,
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The catalog replacement on the served data and the box stand-in on 6095 and 1900, for each test. */
    public static class Servers extends ExternalResource {
        public CatalogServer catalog;
        public TvBoxServer box;

        @Override
        protected void before() throws IOException {
            // Per the ExternalResource contract, before runs ahead of each test method and after
            // runs once the test ends, even when it fails.
            catalog = catalog(CATALOG_DIR);
            box = box(6095, 1900);
        }

        @Override
        protected void after() {
            catalog.stop();
            box.stop();
        }
    }

    /** The index screen of a phone that chose the box earlier: its rows shown and the box connected. */
    public static KuaiHelperIndexActivity connectedIndex() {
        // The saved address is written before the activity is built, so the activity's startup
        // reads it and connects.
        SettingSharedPreferences.getInstance().setString("connect_ip", "127.0.0.1:6095");
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup().get();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);
        // The tests treat child 1 as the first game (data index 0), so at least two children must
        // exist. The is_connect flag shows that the connection has completed.
        Assert.assertTrue(Host.waitFor(() -> list.getChildCount() > 1
                && SettingSharedPreferences.getInstance().getBoolean("is_connect", false), 10000));
        return index;
    }

    /**
     * Returns the exact bytes the catalog serves under files/, for byte-for-byte comparison with
     * what the app saved.
     */
    public static byte[] served(String name) throws IOException {
        return Files.readAllBytes(new File(CATALOG_DIR, "files/" + name).toPath());
    }

    /** The text of the app's custom toast shown last. */
    public static String toast() {
        // Reads the text from R.id.message inside the toast's custom view. Returns null when no
        // toast has been shown yet.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }
}
