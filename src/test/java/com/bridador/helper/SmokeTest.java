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
public class SmokeTest {
    @Test
    public void splashOpensIndex() {
        ActivityController<BridaDorSplashActivity> c = Robolectric.buildActivity(BridaDorSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(KuaiHelperIndexActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(KuaiHelperIndexActivity.class).setup();
    }
}
