/*
 * Reasons a download check can refuse a download; DownloadCheckerImpl returns three of them.
 */
package com.bridador.helper.core.manager.checker;

public enum CheckErrorStatus
{
    NETWORK_DISABLE, NETWORK_GPRS, SDCARD_UNMOUNTED, SDCARD_UNENOUGH, REQUIRED_GOOGLEPLAY, REQUIRED_ACCOUNT_GOOGLE, REQUIRED_BACKGROUNDDATA
}
