/*
 * Checks how the download manager handles a file the server answers with 404, a game with several
 * files, a fallback to a backup URL, and the naming of save paths. A wrap listener records error
 * codes and drive changes for the whole test, so each later assertion on those lists counts
 * everything since registration. The h1000dp qualifier gives a tall screen, so the list lays out
 * enough rows for child 4 to exist.
 */
package com.bridador.helper.core.manager;

import static org.junit.Assert.*;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.core.manager.creator.SavePathCreatorImpl;
import com.bridador.helper.core.manager.listener.DownloadWraperListener;
import com.bridador.helper.modules.domain.FilePath;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.index.KuaiHelperIndexActivity;
import com.bridador.helper.modules.utils.SettingSharedPreferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.CatalogServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "h1000dp")
public class DownloadRulesTest {

    /**
     * Started inside the test and stopped in tearDown. There is no Servers rule here, so no box
     * server runs.
     */
    private CatalogServer catalog;

    @After
    public void tearDown() {
        catalog.stop();
    }

    @Test
    public void aMissingFileFailsWithItsMessageAFileListLandsInPlaceAndABackupUrlTakesOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        catalog = Stubs.catalog(Stubs.CATALOG_DIR);
        DownloadManagerImpl manager = DownloadManagerImpl.getInstance(app);
        List<Integer> errors = new ArrayList<>();
        List<String> driveChanges = new ArrayList<>();
        // Registered before any download starts, so no callback is missed; only onError and
        // onDriveChanged record anything.
        manager.registerWrapListener(new DownloadWraperListener() {
            public void onError(long version, int errorCode, int stateCode, ManagerBean data) {
                errors.add(errorCode);
            }

            public void onDriveChanged(ManagerBean data) {
                driveChanges.add(((GameItem) data.getItem()).getTitle());
            }

            public void onVCodeCall(String url, StringBuilder code) {
            }

            public void onUrlLoaded(ManagerBean data) {
            }

            public void onProgress(ManagerBean data, long present, long total, String speed, String size) {
            }

            public void onDataChanged() {
            }

            public void onChangeStatus(int toStatus, ManagerBean data) {
            }
        });
        // Only the connected flag is set; no box address is saved and no box server is running.
        SettingSharedPreferences.getInstance().setBoolean("is_connect", true);
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup().get();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);
        // More than four children are needed because child 4 is clicked next.
        assertTrue(Host.waitFor(() -> list.getChildCount() > 4, 5000));

        // 丛林探险: its file is missing on the server
        list.getChildAt(4).findViewById(R.id.kyx_index_opearte).performClick();
        // The 404 shows the mzw_download_error_404 text, and the listener has seen exactly one
        // error, -3001.
        assertTrue(Host.waitFor(() -> app.getString(R.string.mzw_download_error_404).equals(Stubs.toast()), 10000));
        assertEquals(List.of(-3001), errors);

        // 王国守卫: an apk and a data file, each in its place, no ".temp" left
        list.getChildAt(3).findViewById(R.id.kyx_index_opearte).performClick();
        GameItem kingdom = index.getRecycleAdapter().getDatas().get(2);
        assertTrue(Host.waitFor(() -> manager.getHistoryBean(kingdom) != null, 10000));
        // Every file of the entry must match the served bytes, and no file named with its path
        // plus ".temp" may remain once the download ends.
        for (FilePath file : ((GameItem) manager.getHistoryBean(kingdom).getItem()).getFiles()) {
            File saved = new File(file.getPath(), file.getFileName());
            assertArrayEquals(Stubs.served(file.getFileName()), Files.readAllBytes(saved.toPath()));
            assertFalse(new File(saved.getPath() + ".temp").exists());
        }
        // The second file of this game is placed under an /Android/obb/ directory rather than next
        // to the apk.
        assertTrue(((GameItem) manager.getHistoryBean(kingdom).getItem()).getFiles().get(1).getPath().contains("/Android/obb/"));

        // a failing address falls back to the backup address
        GameItem backup = new Gson().fromJson("{\"appid\":5,\"title\":\"backup\",\"packagename\":\"com.example.backup\",\"apkpath\":\""
                + catalog.getBaseUrl() + "/files/gone.apk\",\"defaultDownloadPath\":\"" + catalog.getBaseUrl() + "/files/shooter.apk\"}", GameItem.class);
        // apkpath names gone.apk, which the catalog does not serve, and defaultDownloadPath names
        // shooter.apk. The download must finish from the second URL and report exactly one drive
        // change.
        manager.start(backup);
        assertTrue(Host.waitFor(() -> manager.getHistoryBean(backup) != null, 10000));
        assertEquals(List.of("backup"), driveChanges);
        assertArrayEquals(Stubs.served("shooter.apk"), Files.readAllBytes(new File(backup.getSavePath()).toPath()));
        // The error list still holds only the earlier -3001, so switching to the backup URL is not
        // reported as an error.
        assertEquals(List.of(-3001), errors);

        // the suffix of a save path comes from the file name alone, not from the query or the host
        GameItem queried = new Gson().fromJson("{\"appid\":6,\"title\":\"queried\",\"packagename\":\"com.example.queried\",\"apkpath\":\""
                + catalog.getBaseUrl() + "/files/shooter.apk?v=2\"}", GameItem.class);
        // With apkpath ending in shooter.apk?v=2, the name is the package name, an underscore,
        // digits and .apk; the query does not reach the suffix.
        assertTrue(new SavePathCreatorImpl().getSavePath("/sdcard", queried).matches("/sdcard/com\\.example\\.queried_\\d+\\.apk"));
        manager.start(queried);
        assertTrue(Host.waitFor(() -> manager.getHistoryBean(queried) != null, 10000));
        assertTrue(queried.getSavePath().endsWith(".apk"));
        // Changing apkpath affects only later getSavePath calls. A file name with no extension
        // gives a save path with no suffix.
        queried.setApkpath(catalog.getBaseUrl() + "/files/shooter");
        assertTrue(new SavePathCreatorImpl().getSavePath("/sdcard", queried).matches("/sdcard/com\\.example\\.queried_\\d+"));
    }
}
