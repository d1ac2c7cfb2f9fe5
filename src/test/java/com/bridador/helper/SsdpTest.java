/*
 * Verifies discovery when the phone is off Wi-Fi. The application subclass configures the host and
 * starts the box server before the real application start runs, so the SSDP search launched there
 * can reach it. The test then checks how SSDP replies are parsed and that the discovered box
 * becomes the single registered device.
 */
package com.bridador.helper;

import static org.junit.Assert.*;

import com.bridador.helper.modules.scan.SSDPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubs.TvBoxServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = SsdpTest.PhoneOffWifi.class)
public class SsdpTest {

    /**
     * Static because the application creates it before any test instance exists; tearDown stops it
     * after each test.
     */
    static TvBoxServer box;

    /** Off Wi-Fi there is no sweep: only the SSDP search at start can find the box. */
    public static class PhoneOffWifi extends HelperApplication {
        @Override
        public void onCreate() {
            Host.phone(this, false);
            box = Stubs.box(6095, 1900);
            // super.onCreate comes last so the box is already listening on port 1900 when startup
            // sends its search.
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        box.stop();
    }

    @Test
    public void theSsdpReplyGivesTheBoxAddress() {
        assertEquals("127.0.0.1", SSDPUtils.parseIP("HTTP/1.1 200 OK\r\nST: ssdp:all\r\nlocation: http://127.0.0.1:6095/d.xml\r\n\r\n"));
        // A reply with no location header yields null rather than an address.
        assertNull(SSDPUtils.parseIP("HTTP/1.1 200 OK\r\nST: ssdp:all\r\n\r\n"));
        assertTrue(Host.waitFor(() -> HelperApplication.getKyxDeviceInfo("127.0.0.1:6095") != null, 10000));
        // With no sweep off Wi-Fi, only the SSDP reply can add a device, so exactly one is
        // expected.
        assertEquals(1, HelperApplication.devices.size());
    }
}
