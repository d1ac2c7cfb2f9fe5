/*
 * Drives the index activity's connect panel against TvBoxServer instances on loopback. The
 * application subclass starts one box before the app's own onCreate, so device discovery finds it
 * into HelperApplication.devices. The tests then open the panel, pick rows, and check the
 * "connect_ip" and "is_connect" shared preferences and the on-screen texts. In the list, position
 * 0 is not a device and the last position is the footer that opens the scan screen; so one box
 * gives three rows and two boxes give four.
 */
package com.bridador.helper.modules.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridador.helper.HelperApplication;
import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.modules.scan.KyxDeviceInfo;
import com.bridador.helper.modules.scan.ScanDeviceActivity;
import com.bridador.helper.modules.utils.SettingSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import stubs.TvBoxServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectPanelTest.PhoneWithBox.class)
public class ConnectPanelTest {

    /**
     * Static because it is created inside the application's onCreate, before any test instance
     * exists; the tests and tearDown reach it from there.
     */
    static TvBoxServer box;

    /** A box already runs on the phone's Wi-Fi when the app starts. */
    public static class PhoneWithBox extends HostApplication {
        @Override
        public void onCreate() {
            // Created before super.onCreate, so the box is already listening when the application
            // starts looking for devices.
            box = Stubs.box(6095, 1900);
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        box.stop();
        // Only the first test creates second, so it is null after the other test.
        if (second != null) {
            second.stop();
        }
    }

    private TvBoxServer second;

    @Test
    public void aBoxThatStopsLeavesTheOpenPanelAndATapOnARowStillConnects() {
        // Waits for the application's own discovery to register the first box before anything
        // depends on HelperApplication.devices.
        assertTrue(Host.waitFor(() -> HelperApplication.devices.size() == 1, 10000));
        second = Stubs.box(6096, 0);
        // Points the API at port 1 on loopback, where nothing answers, so catalog requests fail
        // fast instead of reaching any real server.
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
        // A stored address makes the index connect to the second box when it starts; that
        // connection is what sets "is_connect".
        SettingSharedPreferences.getInstance().setString("connect_ip", "127.0.0.1:6096");
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> SettingSharedPreferences.getInstance().getBoolean("is_connect", false), 5000));
        ListView devices = index.findViewById(R.id.index_dialog_lv);
        index.findViewById(R.id.kyx_idnex_connect_btn).performClick();
        // Four children: the non-device row, both boxes and the footer.
        assertTrue(Host.waitFor(() -> devices.getChildCount() == 4, 5000));

        // the connected box stops: the refresh probe drops it from the open panel
        second.stop();
        // The refresh broadcast makes the index probe its connected box; because it has stopped,
        // it is removed, leaving only the first box in HelperApplication.devices.
        index.sendBroadcast(new Intent("kyx_helper_refresh_connect"));
        assertTrue(Host.waitFor(() -> HelperApplication.devices.size() == 1, 5000));
        View row = devices.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A real down/up touch pair at 5 px inside the row goes through the ListView's own click
        // handling. This checks that the rebuilt panel still maps a tap at position 1 to the
        // remaining box.
        devices.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        devices.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        assertTrue(Host.waitFor(() -> "127.0.0.1:6095".equals(SettingSharedPreferences.getInstance().getString("connect_ip")), 5000));
        // Three rows now: the non-device row, the remaining box and the footer.
        assertEquals(3, devices.getCount());
        assertEquals("127.0.0.1:6095", ((KyxDeviceInfo) devices.getItemAtPosition(1)).getIp());
        // Choosing a device row closes the panel.
        assertEquals(View.GONE, index.findViewById(R.id.index_dialog_content).getVisibility());
    }

    @Test
    public void thePanelListsTheBoxChoosingItConnectsAndOffWifiItAsksForTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Host.waitFor(() -> HelperApplication.devices.size() == 1, 10000));
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup().get();
        TextView status = index.findViewById(R.id.kyx_idnex_connect_msg_big);
        // Before any connection, the two status lines ask the user to connect and name the Wi-Fi
        // network Host reports.
        assertEquals(app.getString(R.string.index_dialog_connect_wifi_t), status.getText().toString());
        assertEquals(app.getString(R.string.index_wifi_tip, Host.WIFI_NAME),
                ((TextView) index.findViewById(R.id.kyx_idnex_connect_msg_small)).getText().toString());

        View panel = index.findViewById(R.id.index_dialog_content);
        ListView devices = index.findViewById(R.id.index_dialog_lv);
        index.findViewById(R.id.kyx_idnex_connect_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, devices.getVisibility());
        assertEquals(3, devices.getCount());
        // Row 1 is built straight from the adapter, so its texts can be read without waiting for a
        // layout pass.
        View row = devices.getAdapter().getView(1, null, devices);
        assertEquals("客厅电视盒子", ((TextView) row.findViewById(R.id.kyx_item_scan_name)).getText().toString());
        assertEquals("当前网络", ((TextView) row.findViewById(R.id.kyx_item_scan_wifi_tip)).getText().toString());

        // the device row connects, closes the panel and names the box
        shadowOf(devices).performItemClick(1);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(Host.waitFor(() -> SettingSharedPreferences.getInstance().getBoolean("is_connect", false), 5000));
        assertEquals("127.0.0.1:6095", SettingSharedPreferences.getInstance().getString("connect_ip"));
        // The big status line now carries the box name shown in the row.
        assertEquals(app.getString(R.string.index_connect_t, "客厅电视盒子"), status.getText().toString());

        // the footer opens the scan screen
        index.findViewById(R.id.kyx_index_connect_dialog).performClick();
        // The last position is the footer row.
        shadowOf(devices).performItemClick(devices.getCount() - 1);
        assertEquals(ScanDeviceActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        // off Wi-Fi the panel asks for the Wi-Fi settings
        Host.phone(app, false);
        // With the phone taken off Wi-Fi, reopening the panel hides the device list and shows the
        // no-Wi-Fi layout instead.
        index.findViewById(R.id.kyx_idnex_connect_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, devices.getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.index_dialog_no_wifi_rl).getVisibility());
        index.findViewById(R.id.index_dialog_setting_wifi_btn).performClick();
        // The settings button starts the system settings screen and closes the panel in the same
        // click.
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(index).getNextStartedActivity().getAction());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
