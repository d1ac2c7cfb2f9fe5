/*
 * Follows one game from the index button through download, install onto the box, a stopped
 * install, an install with the box gone, and a restart of the download manager. The steps share
 * the game, its history entry and the box server, so they must run in this order: each later click
 * relies on the download having already finished.
 */
package com.bridador.helper.core.manager;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.index.KuaiHelperIndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DownloadInstallTest {

    @Rule
    public Stubs.Servers servers = new Stubs.Servers();

    @Test
    public void indexButtonDownloadsTheGameInstallsItOntoTheBoxAndKeepsItAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KuaiHelperIndexActivity index = Stubs.connectedIndex();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);

        // Row child 1 holds the first game, which is item 0 of the adapter's data. This first
        // click both downloads and installs the game; the wait ends when the box has received one
        // file.
        list.getChildAt(1).findViewById(R.id.kyx_index_opearte).performClick();
        GameItem game = index.getRecycleAdapter().getDatas().get(0);
        assertTrue(Host.waitFor(() -> servers.box.getReceived().size() == 1, 30000));

        byte[] served = Stubs.served("racing.apk");
        DownloadManagerImpl manager = DownloadManagerImpl.getInstance(app);
        File saved = new File(manager.getHistoryBean(game).getItem().getSavePath());
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        assertArrayEquals(served, Files.readAllBytes(servers.box.getReceived().get(0).toPath()));
        // The completion toast is the game's title followed by the kyx_down_complete string.
        assertTrue(Host.waitFor(() -> (game.getTitle() + app.getString(R.string.kyx_down_complete)).equals(Stubs.toast()), 5000));
        // The finished download is counted once on the catalog for this game.
        assertEquals(1, servers.catalog.getDownloadCount(game.getAppid()));

        // an install stopped before its upload ends leaves nothing on the box
        InstallManagerImpl installer = InstallManagerImpl.getInstance(app);
        list.getChildAt(1).findViewById(R.id.kyx_index_opearte).performClick();
        // A second click on a downloaded game starts an install; the test waits until it is
        // running, so stop has something to cancel.
        assertTrue(Host.waitFor(() -> installer.isRunning(manager.getHistoryBean(game)), 5000));
        installer.stop(manager.getHistoryBean(game));
        assertTrue(Host.waitFor(() -> manager.getHistoryBean(game).getInstallTask().getStatus() == AsyncTask.Status.FINISHED, 10000));
        // Still one file: the stopped upload added nothing to what the box received.
        assertEquals(1, servers.box.getReceived().size());

        // with the box gone, installing the downloaded game again fails with 2022
        servers.box.stop();
        list.getChildAt(1).findViewById(R.id.kyx_index_opearte).performClick();
        assertTrue(Host.waitFor(() -> app.getString(R.string.kyx_connect_exception).equals(Stubs.toast()), 10000));
        // With the box stopped, the history entry records error code 2022 and the
        // kyx_connect_exception toast is shown.
        assertEquals(2022, manager.getHistoryBean(game).getErrorCode());

        // a fresh start of the manager reads the finished download back into history
        Field instance = DownloadManagerImpl.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        app.onCreate();
        DownloadManagerImpl restarted = DownloadManagerImpl.getInstance(app);
        assertNotSame(manager, restarted);
        assertTrue(Host.waitFor(() -> restarted.getHistoryBean(game) != null, 5000));
        assertEquals(saved, new File(restarted.getHistoryBean(game).getItem().getSavePath()));
        // The content length equals the served file's size, so the restored entry describes the
        // complete file at its original path.
        assertEquals(served.length, restarted.getHistoryBean(game).getItem().getContentlength());
    }
}
