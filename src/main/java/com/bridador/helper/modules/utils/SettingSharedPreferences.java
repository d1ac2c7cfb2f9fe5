/*
 * Keeps the helper's settings in a private preferences file named helper_preferences, reached
 * through one eagerly created shared instance. The preferences field stays null until init runs,
 * so init must come before the setters, getInstallDelete and getDownloadInstallPath. getString and
 * getBoolean return defaults instead.
 */
package com.bridador.helper.modules.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridador.helper.core.utils.GeneralUtils;

public class SettingSharedPreferences {

    private static final String INSTALLED_DELETE = "installed_delete";
    private static final String DOWNLOAD_INSTALL_PATH = "download_install_path";

    public static final String CONNECT_IP = "connect_ip";
    public static final String IS_CONNECT_IP = "is_connect";

    private static SettingSharedPreferences instance = new SettingSharedPreferences();
    private SharedPreferences preferences;

    private SettingSharedPreferences() {
    }

    public static SettingSharedPreferences getInstance() {
        return instance;
    }

    /**
     * Calling init again rebinds the instance to the same named file through the given context.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences("helper_preferences",
                Context.MODE_PRIVATE);
    }

    public void setBoolean(String key, Boolean value) {
        SharedPreferences.Editor settings = preferences.edit();
        // commit writes synchronously, so the value is stored once this returns.
        settings.putBoolean(key, value).commit();
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor settings = preferences.edit();
        settings.putString(key, value).commit();
    }

    public String getString(String key) {
        // Before init, this returns an empty string rather than reading.
        return preferences == null ? "" : preferences.getString(key, "");
    }

    public boolean getInstallDelete() {
        // An unset flag reads as true.
        return preferences.getBoolean(INSTALLED_DELETE, true);
    }

    public String getDownloadInstallPath() {
        // The default path is computed on every call, even when a stored value exists.
        return preferences.getString(DOWNLOAD_INSTALL_PATH, GeneralUtils.getExternalMemoryFile().getAbsolutePath());
    }

    public boolean getBoolean(String name, boolean defaut) {
        // Before init, the caller's default is returned.
        return preferences != null ? preferences.getBoolean(name, defaut) : defaut;
    }
}
