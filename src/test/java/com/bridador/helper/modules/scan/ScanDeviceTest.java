/*
 * Tests the scan screen against a TvBoxServer on loopback. The sweep must list just that box and
 * show the count and finish messages. Choosing the box must store its address, broadcast the
 * refresh action and close the screen. A second test checks that
 * KyxHttpconnectDeviceApi.isAliveWitchIP returns null for a host that answers HTTP without device
 * data.
 */
package com.bridador.helper.modules.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.modules.utils.SettingSharedPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

import stubs.TvBoxServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ScanDeviceTest {

    private TvBoxServer box;

    @After
    public void tearDown() {
        if (box != null) {
            box.stop();
        }
    }

    @Test
    public void theSweepFindsOnlyTheBoxAndChoosingItStoresItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        box = Stubs.box(6095, 1900);
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        // The screen names the Wi-Fi network Host reports.
        assertEquals(Host.WIFI_NAME, ((TextView) scan.findViewById(R.id.scan_wifi_name)).getText().toString());
        View again = scan.findViewById(R.id.scan_one_restart_btn);
        // The restart button becomes visible only when the sweep ends, so it serves as the
        // completion signal; the wait allows up to 20 s.
        assertTrue(Host.waitFor(() -> again.getVisibility() == View.VISIBLE, 20000));

        ListView devices = scan.findViewById(R.id.kyx_scan_listview);
        // Exactly one row: any other address the sweep reached must not be listed.
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("127.0.0.1:6095", ((KyxDeviceInfo) devices.getAdapter().getItem(0)).getIp());
        // The count line formats the number of found devices into its string resource, here 1.
        assertEquals(String.format(app.getString(R.string.kyx_scan_device_count_tip), 1),
                ((TextView) scan.findViewById(R.id.kyx_item_scan_count)).getText().toString());
        assertEquals(app.getString(R.string.scan_tip_finish), ((TextView) scan.findViewById(R.id.scan_tip)).getText().toString());

        shadowOf(devices).performItemClick(0);
        assertEquals("127.0.0.1:6095", SettingSharedPreferences.getInstance().getString("connect_ip"));
        // The last broadcast sent is the one from choosing the row; its action is the one the
        // index listens on to reconnect.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("kyx_helper_refresh_connect", broadcast.getAction());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aHostAnsweringWithoutDeviceDataIsNoDevice() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when the address
        // is built.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            // A valid JSON body whose data is a plain string carries no device fields, so the
            // probe must treat the host as no device.
            byte[] body = "{\"data\":\"ok\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            assertNull(KyxHttpconnectDeviceApi.isAliveWitchIP("127.0.0.1:" + other.getAddress().getPort(), true));
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            other.stop(0);
        }
    }
}
