package com.bridador.helper.modules.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bridador.helper.R;
import com.bridador.helper.modules.index.KuaiHelperIndexActivity;

public class BridaDorSplashActivity extends Activity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuai_app_splash);
        startIndexActivity();
    }

    private void startIndexActivity() {
        // Waits 2000 ms on a handler bound to the main thread, then opens the index screen.
        // finish() removes the splash so Back does not return to it. onDestroy drops the pending
        // task, so leaving the splash earlier opens nothing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(BridaDorSplashActivity.this, KuaiHelperIndexActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
