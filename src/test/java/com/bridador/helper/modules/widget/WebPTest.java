/*
 * Checks, under Robolectric with HostApplication, that a served WebP icon is detected as WebP and
 * a PNG is not. It then loads each file synchronously through the ImageLoader singleton from the
 * catalog server and checks the logged isWebP decision. The server is obtained inside the test and
 * stopped in tearDown.
 */
package com.bridador.helper.modules.widget;

import static org.junit.Assert.*;

import com.bridador.helper.HostApplication;
import com.bridador.helper.Stubs;
import com.jaldara.image.webP.WebPFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.CatalogServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class WebPTest {

    private CatalogServer catalog;

    @After
    public void tearDown() {
        catalog.stop();
    }

    @Test
    public void aWebPIconGoesThroughWebPFactoryAndAPngThroughBitmapFactory() throws Exception {
        catalog = Stubs.catalog(Stubs.CATALOG_DIR);
        assertTrue(WebPFactory.isWebP(Stubs.served("icon_shooter.webp")));
        assertFalse(WebPFactory.isWebP(Stubs.served("icon_racing.png")));

        ShadowLog.clear();
        assertNotNull(ImageLoader.getInstance().loadImageSync(catalog.getBaseUrl() + "/files/icon_shooter.webp"));
        // Only the second dbg entry logged since the clear is checked, so a change in how many dbg
        // lines come before it breaks this assertion.
        assertEquals("isWebP = true , loggingEnabled = false", ShadowLog.getLogsForTag("dbg").get(1).msg);
        ShadowLog.clear();
        assertNotNull(ImageLoader.getInstance().loadImageSync(catalog.getBaseUrl() + "/files/icon_racing.png"));
        assertEquals("isWebP = false , loggingEnabled = false", ShadowLog.getLogsForTag("dbg").get(1).msg);
    }
}
