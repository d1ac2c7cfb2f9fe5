/*
 * Hosts the analytics engine as a started service. onCreate builds a KyxAnalytics instance from
 * the statistics endpoint, the package name and the ROOT-prefixed AnalyticsType values, with a
 * batch-on-launch-and-stop policy. Each start intent then carries an operation code from
 * LogServiceConstants, which chooses between starting the engine, ending it, or sending one
 * LogBean event. Callers reach it only through intents, because onBind returns null.
 */
package com.bridador.helper.modules.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bridador.helper.core.analytics.v1.analyticer.Analyticer;
import com.bridador.helper.core.analytics.v1.analyticer.impl.KyxAnalytics;
import com.bridador.helper.core.analytics.v1.domain.AnalyticsPolicy;
import com.bridador.helper.core.analytics.v1.domain.LogBean;
import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.modules.statistics.AnalyticsType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LogService extends Service {

    private Analyticer engine;
    private AnalyticsPolicy policy;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            policy = AnalyticsPolicy.BATCH_LAUNCH_STOP;
            engine = KyxAnalytics.getInstance(ApiUrl.API_STATISTICS(), getPackageName(), getNumbers());
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    private String[] getNumbers() {
        String[] params = new String[0];
        try {
            // Reflection reads the public fields of AnalyticsType. get(null) works only for static
            // fields, and a ROOT field that is not a String would throw, be caught below and leave
            // the empty array in place.
            Field[] fields = AnalyticsType.class.getFields();
            List<String> nums = new ArrayList<>();
            for (int i = 0; fields != null && i < fields.length; i++) {
                // only the ROOT* constants
                if (fields[i].getName().startsWith("ROOT")) {
                    nums.add((String) fields[i].get(null));
                }
            }
            params = nums.toArray(new String[]{});
        }catch (Throwable e){
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LogService", "onStartCommand = " + flags);
        try {
            // A missing extra reads as 0, which matches none of the negative operation codes, so
            // the intent is ignored.
            int operation = intent.getIntExtra(LogServiceConstants.EXTRA_OPERATION, 0);
            if (operation == LogServiceConstants.EXTRA_OPERATION_START) {
                engine.start(this, policy);
            } else if (operation == LogServiceConstants.EXTRA_OPERATION_END) {
                engine.end(this);
            } else if (operation == LogServiceConstants.EXTRA_OPERATION_SEND) {
                LogBean item = (LogBean) intent.getSerializableExtra(LogServiceConstants.EXTRA_LOGBEAN);
                // If no policy extra was sent, or it cannot be read, the two-argument onEvent is
                // used instead.
                AnalyticsPolicy p = null;
                try {
                    p = (AnalyticsPolicy) intent.getSerializableExtra(LogServiceConstants.EXTRA_POLICY);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (p != null) {
                    engine.onEvent(this, item, p);
                } else {
                    engine.onEvent(this, item);
                }
                Log.i("mzw_send_ana", "log event " + engine);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
