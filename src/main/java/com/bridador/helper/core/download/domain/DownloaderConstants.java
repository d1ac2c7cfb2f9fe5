/*
 * Shared numbers and codes for the download code: buffer and gap sizes, retry and thread counts,
 * timeouts, status and process states, and error codes, plus two string keys. Error codes fall
 * into two bands, -3001 to -3014 for network failures and -4001 to -4009 for local storage
 * failures. DownloadTools maps each band's codes to message resources. Every state and error code
 * is negative except STATUS_NONE, which is 0.
 */
package com.bridador.helper.core.download.domain;

/**
 * Sizes are in bytes: SIZE_BUFFER is 2 * 1024 = 2048 and SIZE_GAP is 8 * 1024 = 8192. Both
 * timeouts are 5 * 60 * 1000 = 300000 ms, five minutes each. STATUS_ and PROCESS_ values overlap:
 * STATUS_STARTED and PROCESS_STARTING are both -1, and STATUS_ERROR and PROCESS_STOPING are both
 * -3. A value therefore only has meaning once its family is known. Error codes must stay distinct,
 * because DownloadTools switches on them and duplicate case labels will not compile.
 */
public interface DownloaderConstants {

	/**
	 * buffer size
	 */
	public static final int SIZE_BUFFER = 2 * 1024;

	/**
	 * gap size
	 */
	public static final int SIZE_GAP = 8 * 1024;

	/**
	 * retry count
	 */
	public static final int COUNT_RETRY = 5;

	/**
	 * connect timeout in millis second
	 */
	public static final int TIMEOUT_CONNECT = 5 * 60 * 1000;

	/**
	 * read timeout in millis second
	 */
	public static final int TIMEOUT_READ = 5 * 60 * 1000;

	/**
	 * download thread count
	 */
	public static final int COUNT_THREAD = 10;

	/**
	 * no status
	 */
	public static final int STATUS_NONE = 0;

	/**
	 * download started status
	 */
	public static final int STATUS_STARTED = -1;

	/**
	 * download error status
	 */
	public static final int STATUS_ERROR = -3;

	/**
	 * starting
	 */
	public static final int PROCESS_STARTING = -1;

	/**
	 * started
	 */
	public static final int PROCESS_STARTED = -2;

	/**
	 * stoping
	 */
	public static final int PROCESS_STOPING = -3;

	/**
	 * stoped
	 */
	public static final int PROCESS_STOPED = -4;

	/**
	 * canceling
	 */
	public static final int PROCESS_CANCELING = -5;

	/**
	 * canceled
	 */
	public static final int PROCESS_CANCELED = -6;

	/**
	 * progress
	 */
	public static final int PROCESS_PROGRESS = -7;

	/**
	 * error
	 */
	public static final int PROCESS_ERROR = -8;

	/**
	 * complete
	 */
	public static final int PROCESS_COMPLETE = -9;

	/**
	 * wait
	 */
	public static final int PROCESS_WAIT = -10;

	/**
	 * drive changed
	 */
	public static final int PROCESS_DRIVECHANGED = -11;

	/**
	 * ERROR_CODE_NETWORK_STATUS_400
	 */
	public static final int ERROR_CODE_NETWORK_STATUS_400 = -3001;

	/**
	 * ERROR_CODE_NETWORK_STATUS_500
	 */
	public static final int ERROR_CODE_NETWORK_STATUS_500 = -3002;

	/**
	 * ERROR_CODE_NETWORK_STATUS_300
	 */
	public static final int ERROR_CODE_NETWORK_STATUS_300 = -3003;

	/**
	 * ERROR_CODE_NETWORK_STATUS_OTHER
	 */
	public static final int ERROR_CODE_NETWORK_STATUS_OTHER = -3004;

	/**
	 * ERROR_CODE_NETWORK_ENTITY_NULL
	 */
	public static final int ERROR_CODE_NETWORK_ENTITY_NULL = -3005;

	/**
	 * ERROR_CODE_NETWORK_NO_LENGTH
	 */
	public static final int ERROR_CODE_NETWORK_NO_LENGTH = -3006;

	/**
	 * ERROR_CODE_NETWORK_CONN_ERROR
	 */
	public static final int ERROR_CODE_NETWORK_CONN_ERROR = -3007;

	/**
	 * ERROR_CODE_NETWORK_IO_ERROR
	 */
	public static final int ERROR_CODE_NETWORK_IO_ERROR = -3008;

	/**
	 * ERROR_CODE_NETWORK_NOT_FULL
	 */
	public static final int ERROR_CODE_NETWORK_NOT_FULL = -3009;

	/**
	 * ERROR_CODE_NETWORK_TIMEOUT
	 */
	public static final int ERROR_CODE_NETWORK_TIMEOUT = -3010;

	/**
	 * ERROR_CODE_NETWORK_NOT_HOST
	 */
	public static final int ERROR_CODE_NETWORK_NOT_HOST = -3011;

	/**
	 * ERROR_CODE_NETWORK_DISABLE
	 */
	public static final int ERROR_CODE_NETWORK_DISABLE = -3012;

	/**
	 * ERROR_CODE_NETWORK_OTHER
	 */
	public static final int ERROR_CODE_NETWORK_OTHER = -3013;

	/**
	 * ERROR_CODE_NETWORK_CONN_STOP
	 */
	public static final int ERROR_CODE_NETWORK_CONN_STOP = -3014;

	/**
	 * ERROR_CODE_LOCAL_SDCARD_UNMOUNTED
	 */
	public static final int ERROR_CODE_LOCAL_SDCARD_UNMOUNTED = -4001;

	/**
	 * ERROR_CODE_LOCAL_SDCARD_NOTSPACE
	 */
	public static final int ERROR_CODE_LOCAL_SDCARD_NOTSPACE = -4002;

	/**
	 * ERROR_CODE_LOCAL_SAVEPATHNULL
	 */
	public static final int ERROR_CODE_LOCAL_SAVEPATHNULL = -4003;

	/**
	 * ERROR_CODE_LOCAL_MKDIRS
	 */
	public static final int ERROR_CODE_LOCAL_MKDIRS = -4004;

	/**
	 * ERROR_CODE_LOCAL_FILENOTFOUND
	 */
	public static final int ERROR_CODE_LOCAL_FILENOTFOUND = -4005;

	/**
	 * ERROR_CODE_LOCAL_CREATE_TASKBEAN
	 */
	public static final int ERROR_CODE_LOCAL_CREATE_TASKBEAN = -4006;

	/**
	 * ERROR_CODE_LOCAL_SEEK_INDEX
	 */
	public static final int ERROR_CODE_LOCAL_SEEK_INDEX = -4007;

	/**
	 * ERROR_CODE_LOCAL_IO_EXCEPTION
	 */
	public static final int ERROR_CODE_LOCAL_IO_EXCEPTION = -4008;

	/**
	 * ERROR_CODE_LOCAL_VCODE
	 */
	public static final int ERROR_CODE_LOCAL_VCODE = -4009;

	/**
	 * DATA_KEY_PROGRESS
	 */
	public static final String DATA_KEY_PROGRESS = "progress";

	/**
	 * Like DATA_KEY_PROGRESS, this is a compile-time constant, so callers inline its value and
	 * must be recompiled if it changes.
	 */
	public static final String DATA_KEY_LEN = "len";

}
