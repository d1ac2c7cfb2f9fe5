/*
 * Checks that closed screens leave nothing registered behind. One index activity is set up and
 * later destroyed, a second connected index stays open, and a detail screen opened from a list row
 * is also destroyed. Afterwards only the open index's single refresh receiver and one "Timer-"
 * thread may remain. An install started from the open list must be reported exactly once in the
 * "kuaiyouxi" log.
 */
package com.bridador.helper.modules.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.modules.detail.KuaiHelperDetailActivity;
import com.bridador.helper.modules.domain.GameItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ClosedScreensTest {

    @Rule
    public Stubs.Servers servers = new Stubs.Servers();

    @Test
    public void closedScreensLeaveNoReceiverTimerOrListenerBehind() {
        Application app = RuntimeEnvironment.getApplication();
        // Built before the connected index, so its receiver and timer exist while the second one
        // starts; it is destroyed only after the detail screen, to check it releases them.
        ActivityController<KuaiHelperIndexActivity> closed = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup();
        KuaiHelperIndexActivity index = Stubs.connectedIndex();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);
        // The game is read before any click, so its title can later be matched against the
        // completion toast.
        GameItem game = index.getRecycleAdapter().getDatas().get(1);
        list.getChildAt(2).performClick();
        Robolectric.buildActivity(KuaiHelperDetailActivity.class, shadowOf(index).getNextStartedActivity()).setup().pause().stop().destroy();
        closed.pause().stop().destroy();
        // Exactly one receiver for REFRESH_ACTION must remain, the open index's; a count of 2 or 3
        // would mean a destroyed screen kept its registration.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(KuaiHelperIndexActivity.REFRESH_ACTION)).size());
        // java.util.Timer names its threads "Timer-" plus a number by default, so live threads are
        // counted by that prefix; the 2 s wait gives the closed screens' timers time to end.
        assertTrue(Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count() == 1, 2000));

        // installed once: only the open index hears of it, not the closed index or detail
        list.getChildAt(2).findViewById(R.id.kyx_index_opearte).performClick();
        assertTrue(Host.waitFor(() -> servers.box.getReceived().size() == 1, 30000));
        assertTrue(Host.waitFor(() -> (game.getTitle() + app.getString(R.string.kyx_down_complete)).equals(Stubs.toast()), 5000));
        // A fixed 300 ms pause lets any late duplicate listener callback reach the log before the
        // count is taken.
        Host.waitFor(() -> false, 300);
        assertEquals(1, ShadowLog.getLogsForTag("kuaiyouxi").stream().filter(log -> "InstallListener onSuccess".equals(log.msg)).count());
    }
}
