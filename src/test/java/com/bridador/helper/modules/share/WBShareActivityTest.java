/*
 * Checks the share screen: its share button and the second menu item each open feedback, counted
 * through "FeedbackAgent" log entries, and the first menu item leaves the screen open.
 */
package com.bridador.helper.modules.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.bridador.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WBShareActivityTest {

    @Test
    public void theShareScreenItsButtonAndItsFeedbackItemOpenFeedback() {
        WBShareActivity share = Robolectric.buildActivity(WBShareActivity.class).setup().get();
        share.findViewById(R.id.share_btn).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("FeedbackAgent").size());
        shadowOf(share).clickMenuItem(Menu.FIRST + 1);
        // The log count is cumulative, so two means the menu item added one entry to the button's.
        assertEquals(2, ShadowLog.getLogsForTag("FeedbackAgent").size());
        shadowOf(share).clickMenuItem(Menu.FIRST);
        assertFalse(share.isFinishing());
    }
}
