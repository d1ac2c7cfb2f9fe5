/*
 * Runs LogService through start, send and end commands against a CatalogServer that records each
 * posted event. The start command stores server and local time in the "mzw_time" preferences. A
 * REALTIME event is posted at once. A BATCH_LAUNCH_STOP event is written to a "<number>_cache"
 * file under the external logs directory and posted only when the end command flushes it, after
 * which its files are deleted. A last phase stops the server so a flush fails, then checks that
 * the unsent event survives a realtime send of the same number and goes out on the next end.
 */
package com.bridador.helper.modules.service;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.Stubs;
import com.bridador.helper.core.analytics.v1.domain.AnalyticsPolicy;
import com.bridador.helper.core.analytics.v1.domain.BaseLogBean;
import com.bridador.helper.core.utils.GeneralUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import stubs.CatalogServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LogServiceTest {

    /**
     * Reassigned midway when the server is restarted on the same port, so tearDown stops the
     * latest instance.
     */
    private CatalogServer catalog;

    @After
    public void tearDown() {
        catalog.stop();
    }

    @Test
    public void aRealtimeEventIsSentAtOnceABatchEventIsKeptUntilTheEndAndThenDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        catalog = Stubs.catalog(Stubs.CATALOG_DIR);
        ServiceController<LogService> service = Robolectric.buildService(LogService.class).create();

        // the start asks the replacement for its time once and keeps it, in ms, beside the phone's
        SharedPreferences times = app.getSharedPreferences("mzw_time", 0);
        long before = System.currentTimeMillis();
        // Start ids rise from 0 to 7 across the test, one per command sent to the service.
        service.withIntent(new Intent().putExtra(LogServiceConstants.EXTRA_OPERATION, LogServiceConstants.EXTRA_OPERATION_START))
                .startCommand(0, 0);
        // Waits until serverTime is written, since the start does its work asynchronously.
        assertTrue(Host.waitFor(() -> times.getLong("serverTime", 0) > 0, 5000));
        long server = times.getLong("serverTime", 0);
        long local = times.getLong("localTime", 0);
        // The server time is kept in whole seconds converted to ms, so it is a multiple of 1000.
        // It cannot precede the test start truncated to the second: before = 1234567 gives a lower
        // bound of 1234000. It is no later than the local time stored with it.
        assertEquals(0, server % 1000);
        assertTrue(server >= before / 1000 * 1000 && server <= local);
        assertTrue(local >= before && local <= System.currentTimeMillis());

        BaseLogBean download = new BaseLogBean("60002");
        download.setEventid(11);
        service.withIntent(send(download, AnalyticsPolicy.REALTIME)).startCommand(0, 1);
        assertTrue(Host.waitFor(() -> catalog.getPosted().size() == 1, 5000));
        // Each recorded post has the event number under "number" and the bean as JSON under
        // "content".
        assertEquals("60002", catalog.getPosted().get(0).get("number"));
        assertTrue(catalog.getPosted().get(0).get("content").contains("\"eventid\":11"));

        BaseLogBean boot = new BaseLogBean("60004");
        boot.setEventid(22);
        service.withIntent(send(boot, AnalyticsPolicy.BATCH_LAUNCH_STOP)).startCommand(0, 2);
        File dir = new File(GeneralUtils.getExternalMemoryPath() + "/kuaiyouxi/logs/" + app.getPackageName());
        assertTrue(Host.waitFor(() -> new File(dir, "60004_cache").exists(), 5000));
        // Still one post: the batch event went only to its cache file.
        assertEquals(1, catalog.getPosted().size());

        service.withIntent(new Intent().putExtra(LogServiceConstants.EXTRA_OPERATION, LogServiceConstants.EXTRA_OPERATION_END))
                .startCommand(0, 3);
        // After the end command, the second post is the flushed batch event and the "60004" file
        // is gone.
        assertTrue(Host.waitFor(() -> catalog.getPosted().size() == 2 && !new File(dir, "60004").exists(), 5000));
        assertEquals("60004", catalog.getPosted().get(1).get("number"));
        assertTrue(catalog.getPosted().get(1).get("content").contains("\"eventid\":22"));
        assertFalse(new File(dir, "60004_cache").exists());

        // batch events whose flush failed stay in their file when a realtime event of their number is sent
        BaseLogBean pending = new BaseLogBean("60004");
        pending.setEventid(33);
        service.withIntent(send(pending, AnalyticsPolicy.BATCH_LAUNCH_STOP)).startCommand(0, 4);
        assertTrue(Host.waitFor(() -> new File(dir, "60004_cache").exists(), 5000));
        // The port is kept so the server can be restarted at the address the service posts to.
        int port = catalog.getPort();
        catalog.stop();
        // Clearing the log means the onError check below can only match this flush.
        ShadowLog.clear();
        service.withIntent(new Intent().putExtra(LogServiceConstants.EXTRA_OPERATION, LogServiceConstants.EXTRA_OPERATION_END))
                .startCommand(0, 5);
        // The failed flush logs onError with code -1 for number 60004; the wait allows up to 20 s
        // for it.
        assertTrue(Host.waitFor(() -> logged("onError:-1,number:60004"), 20000));
        catalog = new CatalogServer(port, Stubs.CATALOG_DIR);
        catalog.start();
        // the post client checks a pooled connection only after 2 s idle, so the old server's are dropped first
        Host.waitFor(() -> false, 2100);
        // The boot bean is sent again, as realtime, with the same number 60004 while the failed
        // batch event is still pending in its file.
        service.withIntent(send(boot, AnalyticsPolicy.REALTIME)).startCommand(0, 6);
        assertTrue(Host.waitFor(() -> logged("onSuccess:60004"), 5000));
        service.withIntent(new Intent().putExtra(LogServiceConstants.EXTRA_OPERATION, LogServiceConstants.EXTRA_OPERATION_END))
                .startCommand(0, 7);
        // The restarted server begins with no posts, so two here are the realtime post and the
        // flushed event 33 at index 1.
        assertTrue(Host.waitFor(() -> catalog.getPosted().size() == 2, 5000));
        assertTrue(catalog.getPosted().get(1).get("content").contains("\"eventid\":33"));
    }

    private static boolean logged(String message) {
        // Matches the whole message exactly under the "kyx_analytic" tag.
        return ShadowLog.getLogsForTag("kyx_analytic").stream().anyMatch(item -> item.msg.equals(message));
    }

    private static Intent send(BaseLogBean bean, AnalyticsPolicy policy) {
        // Builds a send command carrying the bean and the policy that decides between posting now
        // and caching for the end.
        return new Intent().putExtra(LogServiceConstants.EXTRA_OPERATION, LogServiceConstants.EXTRA_OPERATION_SEND)
                .putExtra(LogServiceConstants.EXTRA_LOGBEAN, bean).putExtra(LogServiceConstants.EXTRA_POLICY, policy);
    }
}
