/*
 * Covers the index list's loading states and rows against CatalogServer instances serving files
 * from a folder. No network shows the network error view, an empty catalog the empty view, and an
 * error answer the loading error; a good catalog shows rows with title, version, size and download
 * count. ApiUrl.API_DOMAIN and ApiUrl.SERVER_SWITCH are static and are changed between reloads to
 * point each load at a different server or path. After one good load, the list is refilled from a
 * cache once the server stops. The last test checks that an entry without a size shows "0 B" on
 * its row and on the detail screen.
 */
package com.bridador.helper.modules.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.modules.detail.KuaiHelperDetailActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubs.CatalogServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class IndexListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Each test starts only the servers it needs, so tearDown stops just the non-null ones.
     */
    private CatalogServer catalog;
    private CatalogServer empty;

    @After
    public void tearDown() {
        if (catalog != null) {
            catalog.stop();
        }
        if (empty != null) {
            empty.stop();
        }
    }

    @Test
    public void onWifiWithTheCatalogUnreachableTheLoadingErrorShows() {
        // On Wi-Fi, but with the API at an unreachable loopback port. The failure is therefore the
        // server's and not the network's: the loading error shows and the network error stays
        // hidden.
        Host.phone(RuntimeEnvironment.getApplication(), true);
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> index.findViewById(R.id.kyx_error_layout).getVisibility() == View.VISIBLE, 5000));
        TextView loadingError = index.findViewById(R.id.kyx_loading_error);
        assertEquals(View.VISIBLE, loadingError.getVisibility());
        assertEquals("加载失败", loadingError.getText().toString());
        assertEquals(View.GONE, index.findViewById(R.id.kyx_network_error).getVisibility());
    }

    @Test
    public void errorViewsEmptyViewAndTheRowsOfTheCatalog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File emptyDir = tmp.newFolder();
        // A catalog file holding an empty JSON array gives a server that answers successfully with
        // no games.
        Files.write(new File(emptyDir, "catalog.json").toPath(), "[]".getBytes());
        empty = Stubs.catalog(emptyDir);
        catalog = Stubs.catalog(Stubs.CATALOG_DIR);
        String catalogUrl = catalog.getBaseUrl();

        // no network and no server: the network error view
        Host.phone(app, false);
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup().get();
        // These views are fetched once and reused, because every reload updates the same layout.
        View networkError = index.findViewById(R.id.kyx_network_error);
        View loadingError = index.findViewById(R.id.kyx_loading_error);
        assertTrue(Host.waitFor(() -> networkError.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, index.findViewById(R.id.kyx_error_layout).getVisibility());
        assertEquals(View.GONE, loadingError.getVisibility());

        // its button loads again: an empty catalog shows the empty view
        Host.phone(app, true);
        // The network error button below reloads against the empty catalog now that the phone is
        // back on Wi-Fi.
        ApiUrl.API_DOMAIN = empty.getBaseUrl();
        View reload = index.findViewById(R.id.kyx_network_error_brn);
        // The same reload button drives every later step.
        reload.performClick();
        assertTrue(Host.waitFor(() -> index.findViewById(R.id.kyx_empty_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, index.findViewById(R.id.kyx_loading_empty_1).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.kyx_error_layout).getVisibility());

        // a server that answers with an error: the loading error view
        ApiUrl.API_DOMAIN = catalogUrl;
        // An unknown path on the working catalog server yields an error answer, which must show
        // the loading error and not the network error.
        ApiUrl.SERVER_SWITCH = "/missing";
        reload.performClick();
        assertTrue(Host.waitFor(() -> loadingError.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, networkError.getVisibility());

        // the catalog's rows
        ApiUrl.SERVER_SWITCH = "/tvapi4";
        // Restoring the path the catalog server answers lets this reload succeed.
        reload.performClick();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);
        // More than two laid-out children means the rows have been bound; the catalog's five
        // entries are then checked through the adapter count.
        assertTrue(Host.waitFor(() -> list.getChildCount() > 2, 5000));
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.GONE, index.findViewById(R.id.kyx_loading).getVisibility());
        View row = list.getChildAt(1);
        assertEquals("极速赛车", text(row, R.id.kyx_app_title));
        assertEquals("1.2.0", text(row, R.id.kyx_app_version));
        // The description joins the size, formatted here as "412 kB", and the download count
        // followed by the adapter's download word, separated by " | ".
        assertEquals("412 kB | 1520 " + app.getString(R.string.kyx_index_recyler_adpter_down), text(row, R.id.kyx_app_desc));
        assertEquals(app.getString(R.string.kyx_index_recyler_adpter_install), text(row, R.id.kyx_index_opearte));

        // once loaded, the list is served from the cache when the server is gone
        catalog.stop();
        // Clearing the adapter's data first means the five items seen after this reload can only
        // have come from the cache, since the stopped server supplies nothing.
        index.getRecycleAdapter().setDatas(null);
        reload.performClick();
        assertTrue(Host.waitFor(() -> index.getRecycleAdapter().getItemCount() == 5, 5000));
    }

    @Test
    public void aGameWithoutASizeIsListedAndOpensItsDetail() throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "catalog.json").toPath(),
                "[{\"appid\":9,\"title\":\"无大小\",\"version\":\"1.0\",\"downloadscount\":2}]".getBytes("UTF-8"));
        catalog = Stubs.catalog(dir);
        // API_DOMAIN is not set here, so the catalog is reached through whatever address
        // Stubs.catalog configured.
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup().get();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);
        assertTrue(Host.waitFor(() -> list.getChildCount() > 1, 5000));
        assertEquals("0 B | 2 " + index.getString(R.string.kyx_index_recyler_adpter_down), text(list.getChildAt(1), R.id.kyx_app_desc));

        list.getChildAt(1).performClick();
        KuaiHelperDetailActivity detail = Robolectric.buildActivity(KuaiHelperDetailActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        // The detail screen formats the same two fields with wider spacing and its own trailing
        // wording.
        assertEquals("0 B  |  2  人下载", text(detail.getWindow().getDecorView(), R.id.kyx_app_sizeanddown));
    }

    /**
     * Reads the text of the TextView with the given id inside row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
