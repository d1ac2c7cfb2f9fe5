/*
 * Checks the detail screen: opening it from an index row, showing the description and screenshots,
 * the screenshot pager it opens, the handling of a failed load, and a GameItem round trip through
 * a Parcel, the form in which an intent extra travels.
 */
package com.bridador.helper.modules.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.index.KuaiHelperIndexActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.CatalogServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DetailTest {

    /**
     * Only the first test starts the catalog, so tearDown checks for null.
     */
    private CatalogServer catalog;

    @After
    public void tearDown() {
        if (catalog != null) {
            catalog.stop();
        }
    }

    @Test
    public void aRowOpensItsDetailWithDescriptionAndScreenshotsThatOpenThePager() throws Exception {
        catalog = Stubs.catalog(Stubs.CATALOG_DIR);
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup().get();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);
        // No box address is saved here; the rows come from the catalog alone.
        assertTrue(Host.waitFor(() -> list.getChildCount() > 1, 5000));
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(KuaiHelperDetailActivity.class.getName(), intent.getComponent().getClassName());

        KuaiHelperDetailActivity detail = Robolectric.buildActivity(KuaiHelperDetailActivity.class, intent).setup().get();
        TextView desc = detail.findViewById(R.id.kyx_appdetail_desc);
        LinearLayout screenshots = detail.findViewById(R.id.kyx_gamedetails_img_content);
        // This game's catalog entry has three screenshots, each added as one child.
        assertTrue(Host.waitFor(() -> screenshots.getChildCount() == 3, 5000));
        assertEquals("极速赛车", ((TextView) detail.findViewById(R.id.kyx_app_title)).getText().toString());
        assertFalse(desc.getText().toString().isEmpty());
        // The description is shown as rendered text, so no literal <p> tag remains.
        assertFalse(desc.getText().toString().contains("<p>"));

        // the description closes to four lines and opens again
        detail.findViewById(R.id.kyx_detail_showall_btn).performClick();
        assertEquals(4, desc.getMaxLines());
        detail.findViewById(R.id.kyx_detail_showall_btn).performClick();
        assertEquals(1000, desc.getMaxLines());

        // Clicking screenshot 1 opens the pager. Its intent carries all three full URLs in a
        // screenshots array, so the pager has three pages and entry 0 is racing_1.png.
        screenshots.getChildAt(1).performClick();
        Intent pagerIntent = shadowOf(detail).getNextStartedActivity();
        KuaiHelperScreenshotActivity pager = Robolectric.buildActivity(KuaiHelperScreenshotActivity.class, pagerIntent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.kyx_detail_screenshot_viewpager);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(catalog.getBaseUrl() + "/files/racing_1.png", pagerIntent.getStringArrayExtra("screenshots")[0]);
    }

    @Test
    public void aDetailThatCannotLoadStopsLoadingAndSaysSo() {
        // The detail request goes to port 1 on localhost and fails. The static field stays changed
        // afterwards; tests that need the catalog call Stubs.catalog, which sets it again.
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
        // The item is built from JSON holding only the fields the detail reads when it starts.
        GameItem item = new com.google.gson.Gson().fromJson("{\"appid\":7,\"title\":\"t\",\"size\":99}", GameItem.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KuaiHelperDetailActivity.class).putExtra("mGameItem", item);
        KuaiHelperDetailActivity detail = Robolectric.buildActivity(KuaiHelperDetailActivity.class, intent).setup().get();
        // The failure must show this toast text and hide the loading view rather than leave it
        // visible.
        assertTrue(Host.waitFor(() -> "加载失败".equals(Stubs.toast()), 5000));
        assertEquals(View.GONE, detail.findViewById(R.id.kyx_loading).getVisibility());
    }

    @Test
    public void aGameItemThroughAParcelKeepsWhatTheDetailReads() {
        GameItem item = new com.google.gson.Gson().fromJson("{\"appid\":7,\"title\":\"t\",\"version\":\"1.0\",\"size\":99,"
                + "\"downloadscount\":3,\"iconpath\":\"http://h/i.png\",\"progress\":40,\"screenshot\":[\"a\",\"b\"]}", GameItem.class);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The position is rewound to 0 after writing; createFromParcel reads from the current
        // position.
        parcel.setDataPosition(0);
        GameItem back = GameItem.CREATOR.createFromParcel(parcel);
        // Besides equality with the original, each field is checked on its own, so a field that
        // equals ignores is still covered.
        assertEquals(item, back);
        assertEquals("t", back.getTitle());
        assertEquals("1.0", back.getVersion());
        assertEquals(Long.valueOf(99), back.getSize());
        assertEquals(3, back.getDownloadscount());
        assertEquals("http://h/i.png", back.getIconpath());
        assertEquals(40, back.getProgress());
        assertArrayEquals(new String[] { "a", "b" }, back.getScreenshot());
    }
}
