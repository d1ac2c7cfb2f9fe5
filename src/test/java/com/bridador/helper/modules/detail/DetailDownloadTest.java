/*
 * Drives downloads from the detail screen while the catalog limits its transfer rate, so a
 * download can be stopped partway, checked to stay put, resumed, and then finished. The test then
 * deletes the game and hands the back result to the index. A second test checks that the detail
 * bar ignores progress from a different game. Both tests start from Stubs.connectedIndex and open
 * row 1's detail from the intent the index started.
 */
package com.bridador.helper.modules.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.core.manager.DownloadManagerImpl;
import com.bridador.helper.core.manager.ManagerBean;
import com.bridador.helper.core.manager.databases.impl.DatabaseProviderImpl;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.index.KuaiHelperIndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DetailDownloadTest {

    @Rule
    public Stubs.Servers servers = new Stubs.Servers();

    @Test
    public void theBarDownloadsTheStopButtonStopsAndResumesDeleteRemovesAndBackTellsTheRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManagerImpl manager = DownloadManagerImpl.getInstance(app);
        KuaiHelperIndexActivity index = Stubs.connectedIndex();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);
        list.getChildAt(1).performClick();
        Intent detailIntent = shadowOf(index).getNextStartedActivity();
        // Robolectric does not launch started activities itself, so the detail is built from the
        // captured intent.
        KuaiHelperDetailActivity detail = Robolectric.buildActivity(KuaiHelperDetailActivity.class, detailIntent).setup().get();
        GameItem game = index.getRecycleAdapter().getDatas().get(0);
        // Screenshots appearing shows that the detail data has loaded before the bar is used.
        assertTrue(Host.waitFor(() -> ((android.widget.LinearLayout) detail.findViewById(R.id.kyx_gamedetails_img_content)).getChildCount() > 0, 5000));

        // A nonzero rate slows the transfer so it is still running when stopped; setRate(0) later
        // lifts the limit so it can finish.
        servers.catalog.setRate(60000);
        detail.findViewById(R.id.kyx_detail_progressbar).performClick();
        // More than 20000 bytes on disk shows the transfer is under way before the stop.
        assertTrue(Host.waitFor(() -> manager.getDownloadBean(game) != null
                && new File(manager.getDownloadBean(game).getItem().getSavePath()).length() > 20000, 10000));
        ManagerBean bean = manager.getDownloadBean(game);
        File file = new File(bean.getItem().getSavePath());

        View startStop = detail.findViewById(R.id.kyx_detail_down_btn);
        startStop.performClick();
        assertTrue(Host.waitFor(() -> !bean.getTask().isRunning() && bean.getStatus() == DownloadStatus.STOPED, 5000));
        long stoppedAt = file.length();
        // A waitFor on false simply sleeps 300 ms. The length must not grow during that time and
        // must still be below the full size.
        Host.waitFor(() -> false, 300);
        assertEquals(stoppedAt, file.length());
        assertTrue(stoppedAt < Stubs.served("racing.apk").length);

        // resumes where it stopped: the file never starts over
        startStop.performClick();
        // After resuming, the file must grow by more than 20000 bytes. It must never drop below
        // the stopped length, which would mean the download began again from zero.
        assertTrue(Host.waitFor(() -> file.length() > stoppedAt + 20000, 5000));
        // waitFor returns false when its condition never held in the 500 ms, hence assertFalse.
        assertFalse(Host.waitFor(() -> file.length() < stoppedAt, 500));
        servers.catalog.setRate(0);
        assertTrue(Host.waitFor(() -> manager.getHistoryBean(game) != null, 10000));
        assertArrayEquals(Stubs.served("racing.apk"), Files.readAllBytes(file.toPath()));

        detail.findViewById(R.id.kyx_detail_delete_btn).performClick();
        DatabaseProviderImpl db = new DatabaseProviderImpl();
        // A separate provider opens the same database file, so the test checks that the stored row
        // for the appid is gone, not just the in-memory entry.
        db.init(app, "kuaiyouxi_downloads.db");
        assertTrue(Host.waitFor(() -> !file.exists() && db.query(game.getAppid()) == null, 5000));
        assertNull(manager.getHistoryBean(game));

        detail.onBackPressed();
        assertEquals(KuaiHelperDetailActivity.DETAIL_RESULT_CODE, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertTrue(result.getBooleanExtra("cancel", false));
        // The result is handed to the index by hand. With the cancel extra, the game's status
        // becomes INSTALL_SUCCESS, the row's button shows again and its progress layout is hidden.
        shadowOf(index).receiveResult(detailIntent, KuaiHelperDetailActivity.DETAIL_RESULT_CODE, result);
        assertTrue(Host.waitFor(() -> game.getStatus() == DownloadStatus.INSTALL_SUCCESS, 2000));
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.kyx_index_opearte).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.progressbar_layout).getVisibility());
    }

    @Test
    public void anotherGamesDownloadLeavesThisGamesBarAlone() {
        DownloadManagerImpl manager = DownloadManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        KuaiHelperIndexActivity index = Stubs.connectedIndex();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);
        list.getChildAt(1).performClick();
        KuaiHelperDetailActivity detail = Robolectric.buildActivity(KuaiHelperDetailActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        TextView percent = detail.findViewById(R.id.kyx_detail_down_present);
        ProgressBar bar = detail.findViewById(R.id.kyx_detail_progressbar);
        assertTrue(Host.waitFor(() -> ((android.widget.LinearLayout) detail.findViewById(R.id.kyx_gamedetails_img_content)).getChildCount() > 0, 5000));
        String shown = percent.getText().toString();

        // Child 2 is the second game, data index 1. Downloading it fires progress events that the
        // detail of the first game must not apply.
        list.getChildAt(2).findViewById(R.id.kyx_index_opearte).performClick();
        GameItem other = index.getRecycleAdapter().getDatas().get(1);
        assertTrue(Host.waitFor(() -> manager.getHistoryBean(other) != null, 10000));
        assertEquals(shown, percent.getText().toString());
        // The percent text is unchanged and the bar stays at 100 while the other game downloads.
        assertEquals(100, bar.getProgress());
    }
}
