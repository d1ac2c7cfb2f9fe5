/*
 * Stand-in for the Weibo SDK, which no registry serves: only the members the app calls.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
