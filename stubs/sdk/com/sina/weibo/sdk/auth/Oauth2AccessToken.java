/*
 * Stand-in for the Weibo SDK, which no registry serves: only the members the app calls.
 * There is no sign-in here: no token is ever valid.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    /**
     * Ignores values; the SDK parses them.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return new Oauth2AccessToken();
    }

    public boolean isSessionValid() {
        return false;
    }
}
