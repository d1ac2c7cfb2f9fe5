/*
 * Turns a download error code into the id of a string resource, which a Context can resolve to a
 * message. Several codes share one message. The switch case labels are the constants from
 * DownloaderConstants, so those constants must stay compile-time values.
 */
package com.bridador.helper.core.download.utils;

import com.bridador.helper.R;
import com.bridador.helper.core.download.domain.DownloaderConstants;

public class DownloadTools {
	
	/**
     * Maps a download error code to the string resource describing it.
     * @param errorCode
     * @return
     */
	public static int getErrorStringId(int errorCode) {
		int id;
		
		// For example, -3002 (NETWORK_STATUS_500) matches its case and yields
		// mzw_download_error_network. ENTITY_NULL, CONN_ERROR, STATUS_OTHER and NOT_HOST yield the
		// same id.
		switch (errorCode) {
		case DownloaderConstants.ERROR_CODE_LOCAL_SDCARD_UNMOUNTED:
			id = R.string.mzw_download_error_sdcard_notfound;
			break;
		case DownloaderConstants.ERROR_CODE_LOCAL_SDCARD_NOTSPACE:
			id = R.string.mzw_download_error_sdcard_notenough;
			break;
		case DownloaderConstants.ERROR_CODE_LOCAL_FILENOTFOUND:
			id = R.string.mzw_download_error_sdcard_filenotfound;
			break;
		case DownloaderConstants.ERROR_CODE_LOCAL_MKDIRS:
			id = R.string.mzw_download_error_sdcard_mkdirs;
			break;
		case DownloaderConstants.ERROR_CODE_LOCAL_SAVEPATHNULL:
			id = R.string.mzw_download_error_other;
			break;
		case DownloaderConstants.ERROR_CODE_LOCAL_VCODE:
			id = R.string.mzw_download_error_vcode_empty;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_ENTITY_NULL:
			id = R.string.mzw_download_error_network;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_CONN_ERROR:
			id = R.string.mzw_download_error_network;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_NO_LENGTH:
			id = R.string.mzw_download_error_nolength;
			break;
		// This network-band code maps to the save-failure message, not to the network one.
		case DownloaderConstants.ERROR_CODE_NETWORK_IO_ERROR:
			id = R.string.mzw_download_error_sdcard_save;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_STATUS_OTHER:
			id = R.string.mzw_download_error_network;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_STATUS_300:
			id = R.string.mzw_download_error_resource_error;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_STATUS_400:
			id = R.string.mzw_download_error_404;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_STATUS_500:
			id = R.string.mzw_download_error_network;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_TIMEOUT:
			id = R.string.mzw_download_error_timeout;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_NOT_FULL:
			id = R.string.mzw_download_error_not_full;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_NOT_HOST:
			id = R.string.mzw_download_error_network;
			break;
		case DownloaderConstants.ERROR_CODE_NETWORK_OTHER:
			id = R.string.mzw_download_error_other;
			break;
		// Every code without a case lands here and gets the generic message, including
		// NETWORK_DISABLE, CONN_STOP, CREATE_TASKBEAN, SEEK_INDEX, IO_EXCEPTION and non-error
		// values such as 0.
		default:
			id = R.string.mzw_download_error_other;
			break;
		}

		return id;
	}

}
