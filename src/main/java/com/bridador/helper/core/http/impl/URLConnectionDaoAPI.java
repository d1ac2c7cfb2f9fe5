/*
 * Runs GET or POST requests on a shared three-thread pool and delivers results on the main thread.
 * execute() calls onPrepare on the caller's thread and loads the body. It then writes or reads the
 * cache file named by the URL's MD5 and parses the body by the listener's declared type. Finally
 * it posts exactly one of onError, onEmpty or onLoaded. A non-200 status is an error at once;
 * other IO failures fall back to the cache when the request allows it.
 */
package com.bridador.helper.core.http.impl;

import android.os.Handler;
import android.os.Looper;

import com.bridador.helper.core.http.DaoAPI;
import com.bridador.helper.core.http.DaoListener;
import com.bridador.helper.core.http.DaoRequest;
import com.bridador.helper.core.http.ResponseResult;
import com.bridador.helper.core.http.utils.HttpErrors;
import com.bridador.helper.core.security.SecurityUtils;
import com.bridador.helper.modules.utils.FileUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于 HttpURLConnection 的接口访问。请求在后台线程执行，回调在主线程；返回内容按监听者的类型参数用 Gson 解析，
 * 类型参数取不到时按 String 返回。
 */
public class URLConnectionDaoAPI implements DaoAPI {

	/**
	 * Static, so all instances share three workers; a fourth concurrent request waits in the
	 * queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final int TIMEOUT = 15000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Must be set before any cached request, because getCacheFile builds paths under it.
	 */
	private String cachePath;

	@Override
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	@Override
	public <T> void get(DaoRequest request, DaoListener<T> listener) {
		execute("GET", request, listener);
	}

	@Override
	public <T> void post(DaoRequest request, DaoListener<T> listener) {
		execute("POST", request, listener);
	}

	private <T> void execute(final String method, final DaoRequest request, final DaoListener<T> listener) {
		// Runs on the calling thread, before the request is queued.
		listener.onPrepare();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = load(method, request.getUrl());
					if (request.isCache()) {
						// The cache file is rewritten on every successful load.
						FileUtil.writeSting(body, false, getCacheFile(request.getUrl()), false);
					}
				} catch (HttpStatusException e) {
					post(listener, "onError", HttpErrors.ORTHER, request, null);
					return;
				} catch (IOException e) {
					// After a network failure with caching on, the last saved body is served; a
					// missing or unreadable file gives null and an IO error.
					body = request.isCache() ? readCache(request.getUrl()) : null;
					if (body == null) {
						post(listener, "onError", HttpErrors.IOEXCEPTION, request, null);
						return;
					}
				}
				Object result;
				try {
					Type type = getResultType(listener);
					// Gson failures are RuntimeExceptions and are reported as parse errors.
					result = type == String.class ? body : new Gson().fromJson(body, type);
				} catch (RuntimeException e) {
					post(listener, "onError", HttpErrors.PARSEEXCEPTION, request, null);
					return;
				}
				// Only a ResponseResult can be reported as empty; any other parsed result is
				// always delivered as loaded.
				if (result instanceof ResponseResult && (((ResponseResult<?>) result).getRows() == null
						|| ((ResponseResult<?>) result).getRows().isEmpty())) {
					post(listener, "onEmpty", 0, request, null);
				} else {
					post(listener, "onLoaded", 0, request, result);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T> void post(final DaoListener<T> listener, final String callback, final int code, final Object tag,
			final Object result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if ("onError".equals(callback)) {
					listener.onError(code, tag);
				} else if ("onEmpty".equals(callback)) {
					listener.onEmpty(tag);
				} else {
					listener.onPrepareLoaded(tag);
					listener.onLoaded((T) result, tag);
				}
			}
		});
	}

	/**
	 * 监听者实现 DaoListener 时给出的类型参数
	 */
	private static Type getResultType(Object listener) {
		// Walks the listener's class and its superclasses, checking each implemented interface and
		// the generic superclass for a parameterized DaoListener type.
		for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
			List<Type> types = new ArrayList<Type>(Arrays.asList(c.getGenericInterfaces()));
			types.add(c.getGenericSuperclass());
			for (Type t : types) {
				if (t instanceof ParameterizedType && DaoListener.class.isAssignableFrom((Class<?>) ((ParameterizedType) t).getRawType())) {
					Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
					// Type variables and wildcards are skipped, so new
					// DaoListener<ResponseResult<Game>>() gives ResponseResult<Game>, while a
					// generic or raw listener ends at String.
					if (arg instanceof Class || arg instanceof ParameterizedType) {
						return arg;
					}
				}
			}
		}
		return String.class;
	}

	private static String load(String method, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int code = connection.getResponseCode();
			// Any status other than 200 throws, including other 2xx codes.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException();
			}
			// The body is decoded as UTF-8, whatever charset the server declares.
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Closes the stream even when a read fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private String readCache(String url) {
		try {
			return FileUtil.read(getCacheFile(url));
		} catch (IOException e) {
			return null;
		}
	}

	private String getCacheFile(String url) {
		// The file name is the MD5 of the whole URL, so each distinct URL, query included, has its
		// own cache file.
		return new File(cachePath, SecurityUtils.getMd5(url, "UTF-8")).getPath();
	}

	/**
	 * A subclass of IOException, so load's signature covers it, and execute's catch order tells it
	 * apart.
	 */
	private static class HttpStatusException extends IOException {
	}
}
