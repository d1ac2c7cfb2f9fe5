/*
 * Stand-in for the Weibo SDK, which no registry serves: only the members the app calls.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    /**
     * Keeps no argument, unlike the SDK.
     */
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
