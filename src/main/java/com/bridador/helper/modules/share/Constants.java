/*
 * Holds the Weibo app key, the OAuth redirect address and the comma-separated permission scope
 * that WBShareActivity passes to WeiboAuth; the app key also goes to the share API factory.
 */
package com.bridador.helper.modules.share;

public interface Constants {
    /**
     * 微博开放平台的 APP_KEY
     */
    public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";

    /**
     * 授权回调页
     */
    public static final String REDIRECT_URL = "http://www.sina.com";

    /**
     * OAuth2.0 授权的 Scope，多个权限用逗号分隔。
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";
}
