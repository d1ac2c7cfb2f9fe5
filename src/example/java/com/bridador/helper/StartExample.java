/*
 * Drives the app end to end as a JUnit method. It points the API domains at a local catalog,
 * builds the splash activity and waits for it to start the next activity. It then builds that
 * activity from the intent and waits for its list to fill. Host.waitFor pumps the looper and
 * services between checks, and results are printed rather than asserted.
 */
package com.bridador.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.modules.index.KuaiHelperIndexActivity;
import com.bridador.helper.modules.splash.BridaDorSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): the host's part of starting the app. With the catalog replacement and
 * the TV box stand-in running (see README), it launches the splash screen on a phone on Wi-Fi,
 * runs the main looper and the services the app starts, and prints what the index screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "h1000dp")
public class StartExample {

    @Test
    public void start() {
        // The address comes from the helper.catalog system property, and all three API domains use
        // it, so statistics and time requests reach the same server.
        String catalog = System.getProperty("helper.catalog", "http://127.0.0.1:8080");
        ApiUrl.API_DOMAIN = catalog;
        ApiUrl.API_STATISTICS_DOMAIN = catalog;
        ApiUrl.API_TIME_DOMAIN = catalog;
        // setup() takes the activity through create, start and resume, so its startup work is
        // queued on the main looper.
        final Activity splash = Robolectric.buildActivity(BridaDorSplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The lambda stores the started intent in a one-element array because a lambda cannot
        // assign a local variable.
        Host.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
        System.out.println("splash opened " + next[0].getComponent().getShortClassName());

        // The index activity is built from the splash's intent, so it receives the same extras.
        KuaiHelperIndexActivity index = Robolectric.buildActivity(KuaiHelperIndexActivity.class, next[0]).setup().get();
        RecyclerView list = index.findViewById(R.id.kyx_helper_listview);
        // More than one adapter item and more than one child are required, because row 0 is not
        // printed as a game below.
        Host.waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1, 30000);
        System.out.println(((TextView) index.findViewById(R.id.kyx_idnex_connect_msg_small)).getText() + " | "
                + ((TextView) index.findViewById(R.id.kyx_idnex_connect_msg_big)).getText());
        if (list.getAdapter().getItemCount() <= 1) {
            System.out.println("no games listed (is the catalog replacement running at " + catalog + "?)");
        }
        // Walks laid-out children rather than adapter items, so only rows the RecyclerView
        // attached are printed; the h1000dp qualifier gives a tall screen so that more rows fit.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.kyx_app_title) + "  " + text(row, R.id.kyx_app_version) + "  "
                    + text(row, R.id.kyx_app_desc) + "  [" + text(row, R.id.kyx_index_opearte) + "]");
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
