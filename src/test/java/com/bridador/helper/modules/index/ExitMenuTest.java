/*
 * Checks the index activity's options menu and back-key exit. The first menu item runs an update
 * check whose toast must appear, and the second opens feedback, seen as one "FeedbackAgent" log
 * entry. Back must be pressed twice in quick succession to finish. A KyxService created beforehand
 * lets the test see that exiting makes the service stop itself.
 */
package com.bridador.helper.modules.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.modules.service.KyxService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ExitMenuTest {

    @Test
    public void theMenuChecksForUpdatesAndOpensFeedbackAndBackTwiceExits() {
        Application app = RuntimeEnvironment.getApplication();
        // the download service runs, so exiting stops the downloads instead of ending the process
        ServiceController<KyxService> service = Robolectric.buildService(KyxService.class).create();
        // Port 1 on loopback has no server, so no request leaves the machine.
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup().get();

        shadowOf(index).clickMenuItem(Menu.FIRST);
        assertTrue(Host.waitFor(() -> "已经是最新版本".equals(Stubs.toast()), 2000));
        shadowOf(index).clickMenuItem(Menu.FIRST + 1);
        assertEquals(1, ShadowLog.getLogsForTag("FeedbackAgent").size());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the press-again toast.
        assertTrue(index.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(app.getString(R.string.kyx_click_exit), Stubs.toast());
        // Idling 2100 ms lets that first press expire, so the next press is treated as a new first
        // press. With presses at 0 ms and 2100 ms the screen stays open; a third press straight
        // after finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(index.isFinishing());
        index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(index.isFinishing());
        // isStoppedBySelf shows the service ended through its own stopSelf call when the activity
        // finished.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
