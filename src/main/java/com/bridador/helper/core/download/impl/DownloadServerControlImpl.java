/*
 * Runs one download on a worker thread and reports each state change to the listener on the main
 * thread. start() spawns a thread running download(). That thread may resolve a redirect, then
 * builds the parts, measures each one remotely, resumes each from its local size, renames finished
 * temp files and posts completion. stop() and cancel() only set a volatile command, which the
 * worker checks between reads. Failures surface as DownloadException codes, with one switch to the
 * fallback address for single-file tasks.
 */
package com.bridador.helper.core.download.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridador.helper.core.download.Downloader;
import com.bridador.helper.core.download.FileDownloadListener;
import com.bridador.helper.core.download.domain.DownloaderConstants;
import com.bridador.helper.core.manager.ManagerBean;
import com.bridador.helper.core.manager.command.ListenerCommand;
import com.bridador.helper.modules.domain.FilePath;
import com.bridador.helper.modules.domain.GameItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务：在自己的线程上按 Range 断点续传，回调按顺序投递到主线程。没有文件列表的游戏下载到保存路径；
 * 有文件列表的逐个下载到 path + fileName，apk（类型 1）先写为 fileName.temp，完整后再改名。
 */
public class DownloadServerControlImpl implements Downloader<ManagerBean>, DownloaderConstants {

	/**
	 * Values of command; 0 means keep running, and any non-zero value makes checkCommand throw.
	 */
	private static final int STOP = 1;
	private static final int CANCEL = 2;

	private final ManagerBean bean;
	/**
	 * Bound to the main looper, so every listener call runs on the main thread in the order it was
	 * posted.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FileDownloadListener<ManagerBean> listener;
	private String url;
	private String defaultUrl;
	private String savePath;
	private int driveType;
	/**
	 * Minimum milliseconds between progress callbacks.
	 */
	private long updateRate = 1000;
	/**
	 * The worker writes these lengths; getters read them from other threads.
	 */
	private volatile long contentLength;
	private volatile long currentLength;
	private volatile int errorCode;
	private volatile boolean running;
	/**
	 * Set from any thread, read by the worker in checkCommand.
	 */
	private volatile int command;

	public DownloadServerControlImpl(ManagerBean bean) {
		this.bean = bean;
	}

	/**
	 * 百度网盘的地址为 -2，其它为 -1
	 */
	public static int getDriveType(String url) {
		return url != null && (url.contains("pan.baidu.com") || url.contains("baidupcs.com")) ? -2 : -1;
	}

	@Override
	public synchronized void start() {
		// The method is synchronized so two callers cannot both see running as false; the command
		// and errorCode resets let a task that was stopped or failed be started again.
		if (running) {
			return;
		}
		running = true;
		command = 0;
		errorCode = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, "download-" + bean.getItem().getKey()).start();
	}

	@Override
	public void stop() {
		// Only sets the flag; the worker stops at its next checkCommand, before a buffer read or a
		// retry, and then posts the stop callbacks.
		command = STOP;
	}

	@Override
	public void cancel() {
		command = CANCEL;
	}

	/**
	 * The listener is captured when the call is posted, and ListenerCommand looks up the method by
	 * name and argument count when it runs.
	 */
	private void post(String method, Object... args) {
		handler.post(new ListenerCommand(listener, method, args));
	}

	private void download() {
		post("onStarting", bean);
		post("onStarted", bean);
		// Allows at most one fallback switch for each run of download().
		boolean driveChanged = false;
		// The body runs once, or twice when it continues after switching to the fallback address.
		while (true) {
			try {
				if (bean.needLoadUrl()) {
					loadRealUrl();
				}
				List<Part> parts = getParts();
				long total = 0;
				long current = 0;
				for (Part part : parts) {
					part.length = getRemoteLength(part.url);
					// A local file longer than the remote one cannot be a prefix of it, so it is
					// deleted and fetched again from zero.
					if (part.file.length() > part.length) {
						part.file.delete();
					}
					total += part.length;
					// Bytes already on disk count as progress, so 40 of 100 bytes present gives
					// currentLength 40 before anything is read.
					current += part.file.length();
				}
				contentLength = total;
				currentLength = current;
				post("onLoadContentLength", total, bean);
				for (Part part : parts) {
					transfer(part);
				}
				for (Part part : parts) {
					// Single-file parts and non-apk files are written straight to their target, so
					// only .temp files are renamed, and only after every part is complete.
					if (!part.file.equals(part.target) && !part.file.renameTo(part.target)) {
						throw new DownloadException(ERROR_CODE_LOCAL_IO_EXCEPTION, -1, "rename " + part.file);
					}
				}
				// running is cleared before the completion callbacks are posted, so start() does
				// not refuse a listener that restarts the task from onComplete.
				running = false;
				post("onCompletePrepare", bean);
				post("onComplete", bean);
			} catch (StopException e) {
				running = false;
				// command tells whether stop or cancel raised the StopException.
				if (command == CANCEL) {
					post("onCancelPrepare", bean);
					post("onCanceling", bean);
				} else {
					post("onStopPrepare", bean);
					post("onStoping", bean);
					post("onStoped", bean);
				}
			} catch (DownloadException e) {
				// 主地址失败时换到备用地址重试一次
				if (!driveChanged && e.code > ERROR_CODE_LOCAL_SDCARD_UNMOUNTED && !TextUtils.isEmpty(defaultUrl)
						&& !defaultUrl.equals(url) && getFiles() == null) {
					// The switch applies only to error codes above the sdcard-unmounted one, only
					// when a different fallback exists, and only for tasks without a file list,
					// because list parts carry their own URLs.
					driveChanged = true;
					url = defaultUrl;
					post("onDriveChange", bean);
					continue;
				}
				running = false;
				// Kept so that isError and getErrorCode report the failure after the thread ends.
				errorCode = e.code;
				post("onErrorPrepare", bean);
				post("onError", e.code, e.status, e.getMessage(), bean);
			}
			// Every path reaches this return except the fallback continue.
			return;
		}
	}

	/**
	 * 解析真实下载地址：地址跳转时取跳转后的地址
	 */
	private void loadRealUrl() throws DownloadException {
		// Redirects are not followed here so that the Location header can be read; the one-byte
		// range keeps the response body tiny.
		HttpURLConnection connection = connect(url, "bytes=0-0", false);
		int code = getResponseCode(connection);
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		// Only one hop is taken; later connections follow any further redirects themselves.
		if (code / 100 == 3 && location != null) {
			url = location;
		}
		// The address is stored and announced even when there was no redirect.
		bean.setRealurl(url);
		post("onUrlLoaded", bean, url);
	}

	private ArrayList<FilePath> getFiles() {
		ArrayList<FilePath> files = bean.getItem() instanceof GameItem ? ((GameItem) bean.getItem()).getFiles() : null;
		// An empty list counts as no list, so the task takes the single-file path.
		return files == null || files.isEmpty() ? null : files;
	}

	private List<Part> getParts() throws DownloadException {
		List<Part> parts = new ArrayList<Part>();
		ArrayList<FilePath> files = getFiles();
		if (files == null) {
			if (TextUtils.isEmpty(savePath)) {
				throw new DownloadException(ERROR_CODE_LOCAL_SAVEPATHNULL, -1, "save path is empty");
			}
			// For a single-file download the target and the written file are the same, so the file
			// is never renamed.
			parts.add(new Part(url, new File(savePath), new File(savePath)));
		} else {
			for (FilePath filePath : files) {
				File target = new File(filePath.getPath(), filePath.getFileName());
				// Type 1 files are written under a .temp name; for example, game.apk becomes
				// game.apk.temp, so an incomplete file never sits under its real name.
				File file = filePath.getFileType() == 1 ? new File(target.getPath() + ".temp") : target;
				parts.add(new Part(filePath.getUrl(), target, file));
			}
		}
		// Parent directories are created before any transfer, so a directory failure ends the task
		// before it downloads anything.
		for (Part part : parts) {
			File dir = part.file.getParentFile();
			if (!dir.exists() && !dir.mkdirs()) {
				throw new DownloadException(ERROR_CODE_LOCAL_MKDIRS, -1, "mkdirs " + dir);
			}
		}
		return parts;
	}

	/**
	 * 文件总长度，由 Content-Range 的总长度或 Content-Length 得出
	 */
	private long getRemoteLength(String fileUrl) throws DownloadException {
		// Requests one byte with redirects followed; a 206 reply carries the full size after the
		// slash in Content-Range.
		HttpURLConnection connection = connect(fileUrl, "bytes=0-0", true);
		int code = getResponseCode(connection);
		String range = connection.getHeaderField("Content-Range");
		long length = connection.getContentLengthLong();
		connection.disconnect();
		// For example, Content-Range bytes 0-0/52428800 gives 52428800; a server that ignores
		// Range answers 200, and its Content-Length is used instead.
		if (code == HttpURLConnection.HTTP_PARTIAL && range != null && range.contains("/")) {
			length = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
		} else if (code != HttpURLConnection.HTTP_OK) {
			throw statusError(code);
		}
		// getContentLengthLong returns -1 when no length was sent, and resuming needs a known
		// size.
		if (length < 0) {
			throw new DownloadException(ERROR_CODE_NETWORK_NO_LENGTH, code, "no length: " + fileUrl);
		}
		return length;
	}

	/**
	 * 从本地已有的长度续传一个文件，网络出错时最多重试 COUNT_RETRY 次
	 */
	private void transfer(Part part) throws DownloadException, StopException {
		// Each pass is one attempt; the loop ends when the file reaches the remote length.
		for (int retry = 1; part.file.length() < part.length; retry++) {
			checkCommand();
			long from = part.file.length();
			// Requests from the current size to the end, for example bytes=40- when 40 bytes are
			// on disk.
			HttpURLConnection connection = connect(part.url, "bytes=" + from + "-", true);
			try {
				int code = getResponseCode(connection);
				// A 200 reply means the server ignored Range and is sending the whole file, so the
				// bytes already counted are subtracted and the file is rewritten from zero.
				if (code == HttpURLConnection.HTTP_OK) {
					currentLength -= from;
					from = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw statusError(code);
				}
				// Appends only when resuming from a non-zero offset.
				OutputStream out = openOutput(part.file, from > 0);
				try {
					copy(connection, out, part);
				} finally {
					closeQuietly(out);
				}
				// A stream that ends early becomes a network error, so the retry path below
				// handles it.
				if (part.file.length() < part.length) {
					throw new DownloadException(ERROR_CODE_NETWORK_NOT_FULL, code, "not full: " + part.url);
				}
			} catch (DownloadException e) {
				boolean network = e.code == ERROR_CODE_NETWORK_IO_ERROR || e.code == ERROR_CODE_NETWORK_NOT_FULL
						|| e.code == ERROR_CODE_NETWORK_TIMEOUT;
				// Status errors and local errors fail at once; network errors fail only on the
				// COUNT_RETRY-th attempt.
				if (!network || retry >= COUNT_RETRY) {
					throw e;
				}
			} finally {
				// The connection is closed on success, on error and on stop alike.
				connection.disconnect();
			}
		}
	}

	private void copy(HttpURLConnection connection, OutputStream out, Part part) throws DownloadException, StopException {
		byte[] buffer = new byte[SIZE_BUFFER];
		// Starting at 0 makes the first buffer post progress right away.
		long lastProgress = 0;
		InputStream in = null;
		try {
			in = connection.getInputStream();
			while (true) {
				// Checked before each read, so stop and cancel take effect within one buffer or
				// one read timeout.
				checkCommand();
				int len;
				try {
					len = in.read(buffer);
				} catch (SocketTimeoutException e) {
					throw new DownloadException(ERROR_CODE_NETWORK_TIMEOUT, -1, e.toString());
				} catch (IOException e) {
					throw new DownloadException(ERROR_CODE_NETWORK_IO_ERROR, -1, e.toString());
				}
				if (len == -1) {
					return;
				}
				try {
					out.write(buffer, 0, len);
				} catch (IOException e) {
					throw new DownloadException(ERROR_CODE_LOCAL_IO_EXCEPTION, -1, e.toString());
				}
				currentLength += len;
				long now = System.currentTimeMillis();
				// Throttles the callbacks; with updateRate 1000, further reads within the same
				// second post nothing.
				if (now - lastProgress >= updateRate) {
					lastProgress = now;
					post("onProgressPrepare", currentLength, contentLength, bean);
					post("onProgress", currentLength, contentLength, bean);
				}
			}
		} catch (IOException e) {
			throw new DownloadException(ERROR_CODE_NETWORK_IO_ERROR, -1, e.toString());
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Throws instead of returning, so a stop unwinds straight out of copy, transfer and download.
	 */
	private void checkCommand() throws StopException {
		if (command != 0) {
			throw new StopException();
		}
	}

	private static OutputStream openOutput(File file, boolean append) throws DownloadException {
		try {
			return new FileOutputStream(file, append);
		} catch (FileNotFoundException e) {
			throw new DownloadException(ERROR_CODE_LOCAL_FILENOTFOUND, -1, e.toString());
		}
	}

	/**
	 * Nothing is sent yet; the connection opens at getResponseCode, which maps any failure to a
	 * code.
	 */
	private static HttpURLConnection connect(String fileUrl, String range, boolean followRedirects) throws DownloadException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_CONNECT);
			connection.setReadTimeout(TIMEOUT_READ);
			connection.setInstanceFollowRedirects(followRedirects);
			connection.setRequestProperty("Range", range);
			return connection;
		} catch (IOException e) {
			throw new DownloadException(ERROR_CODE_NETWORK_CONN_ERROR, -1, e.toString());
		}
	}

	/**
	 * The specific IOException subtypes are caught before the general one so that each maps to its
	 * own code.
	 */
	private static int getResponseCode(HttpURLConnection connection) throws DownloadException {
		try {
			return connection.getResponseCode();
		} catch (UnknownHostException e) {
			throw new DownloadException(ERROR_CODE_NETWORK_NOT_HOST, -1, e.toString());
		} catch (SocketTimeoutException e) {
			throw new DownloadException(ERROR_CODE_NETWORK_TIMEOUT, -1, e.toString());
		} catch (ConnectException e) {
			throw new DownloadException(ERROR_CODE_NETWORK_CONN_ERROR, -1, e.toString());
		} catch (IOException e) {
			throw new DownloadException(ERROR_CODE_NETWORK_IO_ERROR, -1, e.toString());
		}
	}

	private static DownloadException statusError(int code) {
		// Groups by hundreds; for example, 404 maps to the 400 code and 503 to the 500 code, while
		// 1xx and unexpected 2xx codes fall to STATUS_OTHER.
		int error = code / 100 == 4 ? ERROR_CODE_NETWORK_STATUS_400 : code / 100 == 5 ? ERROR_CODE_NETWORK_STATUS_500
				: code / 100 == 3 ? ERROR_CODE_NETWORK_STATUS_300 : ERROR_CODE_NETWORK_STATUS_OTHER;
		return new DownloadException(error, code, "http status " + code);
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSavePath(String path) {
		this.savePath = path;
	}

	@Override
	public long getContentLength() {
		return contentLength;
	}

	@Override
	public long getCurrrentLength() {
		return currentLength;
	}

	@Override
	public int getDriveType() {
		return driveType;
	}

	@Override
	public void setDriveType(int type) {
		this.driveType = type;
	}

	/**
	 * The worker overwrites this once it has measured the parts.
	 */
	@Override
	public void setContentLength(long length) {
		this.contentLength = length;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public boolean isError() {
		// True after a failed run until the next start() resets errorCode.
		return errorCode != 0;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setUpdateRate(long rate) {
		this.updateRate = rate;
	}

	@Override
	public void setDefaultUrl(String defaultUrl) {
		this.defaultUrl = defaultUrl;
	}

	@Override
	public String getDefaultUrl() {
		return defaultUrl;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public void setListener(FileDownloadListener<ManagerBean> listener) {
		this.listener = listener;
	}

	/**
	 * 一个要下载的文件：file 为写入中的文件，完成后改名为 target
	 */
	private static class Part {
		final String url;
		final File target;
		final File file;
		/**
		 * Remote size, which download() fills in before the transfer starts.
		 */
		long length;

		Part(String url, File target, File file) {
			this.url = url;
			this.target = target;
			this.file = file;
		}
	}

	/**
	 * code is one of the ERROR_CODE constants; status is the HTTP status, or -1 when there was
	 * none.
	 */
	private static class DownloadException extends Exception {
		final int code;
		final int status;

		DownloadException(int code, int status, String message) {
			super(message);
			this.code = code;
			this.status = status;
		}
	}

	/**
	 * Carries no data; command tells stop apart from cancel.
	 */
	private static class StopException extends Exception {
	}
}
