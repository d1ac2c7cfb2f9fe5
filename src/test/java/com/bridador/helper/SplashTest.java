/*
 * Checks the splash screen's timed hand-off under Robolectric's paused main looper. Advancing the
 * clock in steps shows that the index opens only once the delay has passed, and that leaving early
 * cancels it. Each test builds its own activity, so the two tests share no state.
 */
package com.bridador.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bridador.helper.modules.index.KuaiHelperIndexActivity;
import com.bridador.helper.modules.splash.BridaDorSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void afterTwoSecondsTheIndexOpensAndTheSplashFinishes() {
        BridaDorSplashActivity splash = Robolectric.buildActivity(BridaDorSplashActivity.class).setup().get();
        // At 1900 ms the delay has not yet run, so nothing may have started and the splash must
        // still be alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // Another 200 ms brings the total to 2100 ms, past the two-second mark, so one start of
        // the index is now expected and the splash has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(KuaiHelperIndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashWithBackOpensNoIndexLater() {
        ActivityController<BridaDorSplashActivity> controller = Robolectric.buildActivity(BridaDorSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.get().onBackPressed();
        // The activity is destroyed after back, then the clock moves another 1100 ms (2100 ms in
        // total). A delayed start that survived the destroy would fire in this window, and the
        // null next-start shows that none does.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
