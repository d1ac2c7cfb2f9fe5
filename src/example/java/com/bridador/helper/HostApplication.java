/*
 * Puts the phone on Wi-Fi with storage mounted before HelperApplication.onCreate runs, so the
 * app's startup already sees a connected network.
 */
package com.bridador.helper;

/**
 * The app as the host starts it: the phone is on Wi-Fi (127.0.0.1) with its storage mounted
 * before the application's onCreate runs.
 */
public class HostApplication extends HelperApplication {

    @Override
    public void onCreate() {
        Host.phone(this, true);
        super.onCreate();
    }
}
