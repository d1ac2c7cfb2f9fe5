/*
 * Stand-in for the Umeng feedback SDK, which no registry serves: only the members the app calls.
 * It opens no feedback screen; it logs that one was asked for.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Log.i("FeedbackAgent", "startFeedbackActivity from " + context.getClass().getSimpleName());
    }
}
