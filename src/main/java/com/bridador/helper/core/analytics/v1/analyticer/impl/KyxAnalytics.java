/*
 * Records analytics events on a background thread pool, stamps each with a clock corrected by a
 * server time offset, and turns it into JSON through a parser. Under the realtime policy each
 * event is posted at once, while the batch policy appends it to a per-number file processor that
 * start and end later read and post. One lock guards the file processors, which are shared by
 * writers, flushes and post callbacks. start should run first, since it sets the default policy
 * used by the two-argument onEvent and loads the time offset; end clears the offset and flushes
 * again.
 */
package com.bridador.helper.core.analytics.v1.analyticer.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bridador.helper.core.analytics.v1.analyticer.Analyticer;
import com.bridador.helper.core.analytics.v1.domain.AnalyticsPolicy;
import com.bridador.helper.core.analytics.v1.domain.LogBean;
import com.bridador.helper.core.analytics.v1.parser.LogParser;
import com.bridador.helper.core.analytics.v1.parser.impl.JSONLogParser;
import com.bridador.helper.core.analytics.v1.processor.AnalyticsFileProcessor;
import com.bridador.helper.core.analytics.v1.processor.AnalyticsFileProcessorFactory;
import com.bridador.helper.core.analytics.v1.utils.FileUtils;
import com.bridador.helper.core.analytics.v1.utils.HttpPostManager;
import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.core.http.ResponseResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KyxAnalytics implements Analyticer {
	private static final String PREFS_TIME = "mzw_time";
	private static final String KEY_SERVERTIME = "serverTime";
	private static final String KEY_LOCALTIME = "localTime";

	/**
	 * Server time in milliseconds and the local clock reading taken when it was fetched; while
	 * either is zero, events keep the raw local time.
	 */
	private long networkStartTime;
	private long mobileStartTime;

	private static KyxAnalytics INSTANCE = null;

	/**
	 * Numbers whose file processors are created at construction and flushed by flushTempFile; a
	 * null array makes flushing do nothing.
	 */
	private String[] numbers;
	private String path;
	/**
	 * A cached pool starts threads as needed, so queued events may be processed concurrently and
	 * in any order.
	 */
	private ExecutorService SERVICE = null;
	private AnalyticsPolicy defaultPolicy;
	private LogParser parser = null;
	private AnalyticsFileProcessorFactory factory;

	private Object lock = new Object();

	/**
	 * A factory failure is printed and swallowed, leaving factory null, so later file operations
	 * throw and are caught by their own handlers.
	 */
	private KyxAnalytics(String path, String prefix, String[] numbers) {
		SERVICE = Executors.newCachedThreadPool();
		parser = new JSONLogParser();
		this.path = path;
		this.numbers = numbers;
		try {
			factory = AnalyticsFileProcessorFactory.getInstance(prefix);
			factory.initFileProcessor(numbers);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(final Context context, final LogBean bean) {
		// Uses the policy last passed to start.
		onEvent(context, bean, defaultPolicy);
	}

	/**
	 * Only the first call's path, prefix and numbers take effect; later calls return the existing
	 * instance and ignore their arguments.
	 */
	public static synchronized KyxAnalytics getInstance(String path,
			String prefix, String[] numbers) {
		if (INSTANCE == null) {
			INSTANCE = new KyxAnalytics(path, prefix, numbers);
		}
		return INSTANCE;
	}

	@Override
	public void onEvent(final Context context, final LogBean bean,
			final AnalyticsPolicy policy) {
		try {
			// Returns at once; timestamping, parsing and storing happen on a pool thread.
			SERVICE.execute(new ProcessThread(policy, bean, context));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private class ProcessThread implements Runnable {

		private AnalyticsPolicy policy;
		private LogBean logBean;
		private Context context;

		public ProcessThread(AnalyticsPolicy policy, LogBean logBean,
				Context context) {
			super();
			this.policy = policy;
			this.logBean = logBean;
			this.context = context;
		}

		private String parseContent() {
			String result = null;
			try {
				long time = System.currentTimeMillis();
				// Shifts local elapsed time onto the server clock, e.g. server start 1,000,000 ms,
				// local start 400,000 ms, now 405,000 ms gives 5,000 + 1,000,000 = 1,005,000.
				if (networkStartTime > 0 && mobileStartTime > 0) {
					time = System.currentTimeMillis() - mobileStartTime;
					time += networkStartTime;
				}
				logBean.setTime(time);
				result = parser.parse(logBean);

			} catch (Throwable e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void run() {
			try {
				String content = parseContent();
				// A null or empty result, such as after a parse failure, drops the event.
				if (!TextUtils.isEmpty(content)) {
					// Policy values other than these two are ignored.
					switch (policy) {
					case REALTIME:
						Log.i("kyx_analytic_realtime", "policy:realtime,json:"
								+ content);
						// The JSON goes straight to uploadFile with append true, so a failed post
						// writes it into the batch file instead.
						saveNewFile(context, logBean.getNumber(), content);
						break;
					case BATCH_LAUNCH_STOP:
						Log.i("kyx_analytic", "policy:batch,json:" + content);
						appendFile(context, logBean.getNumber(), content);
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void start(final Context context, AnalyticsPolicy policy) {
		try {
			// Set before the tasks are queued so events submitted afterwards use this policy.
			defaultPolicy = policy;
			SERVICE.execute(new GetTimeThread(context));
			// Posts files left over from an earlier session; runs alongside the time fetch rather
			// than after it.
			SERVICE.execute(new Runnable() {
				@Override
				public void run() {
					try {
						flushTempFile(context);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void end(final Context context) {
		SERVICE.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Until the next start reloads the offset, parseContent falls back to the raw
					// local clock.
					networkStartTime = 0;
					mobileStartTime = 0;
					synchronized (lock) {
						flushTempFile(context);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 插入文件
	 * 
	 * @param context
	 * @param number
	 * @param json
	 */
	private void appendFile(Context context, String number, String json) {
		// When storage is not mounted the event is not stored.
		if (FileUtils.isSDCardMounted())
			try {
				synchronized (lock) {
					AnalyticsFileProcessor fileProcessor = factory
							.getFileProcessor(number);
					if (null != fileProcessor) {
						fileProcessor.write(json);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}

	// 刷新所有缓存文件
	private void flushTempFile(Context context) {
		synchronized (lock) {
			if (FileUtils.isSDCardMounted()) {
				for (int i = 0; numbers != null && i < numbers.length; i++) {
					try {
						AnalyticsFileProcessor fileProcessor = factory
								.getFileProcessor(numbers[i]);
						// Closed before uploadFile reads it; append false means a successful post
						// deletes the file and a failed one leaves it in place.
						fileProcessor.close();
						uploadFile(context, fileProcessor, numbers[i], null,
								false);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 实时发送时保存为一条日志文件
	 * 
	 * @param context
	 * @param number
	 * @param json
	 */
	private void saveNewFile(Context context, String number, String json) {
		try {
			uploadFile(context, factory.getFileProcessor(number), number, json,
					true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传日志文件
	 * 
	 * @param fileProcessor
	 * @param number
	 */
	private void uploadFile(Context context,
			final AnalyticsFileProcessor fileProcessor, final String number,
			String json, final boolean append) {
		// A non-empty json is a realtime event; otherwise the cached file is read, and an empty
		// file returns without posting.
		String content = json;
		// 没有实时日志时读取缓存文件内容
		if (TextUtils.isEmpty(content)) {
			content = fileProcessor.read();
			if (TextUtils.isEmpty(content)) {
				return;
			}
		}
		Log.i("mzw_logger_send", "send:" + number);
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("content", content);
		mapParams.put("number", String.valueOf(number));
		// The number is sent both as a query parameter and as a form field.
		HttpPostManager.getInstance().post(path + "?number=" + number,
				mapParams, new PostListener(fileProcessor, content, append,
						number));
	}

	/**
	 * Carries the processor, sent content, append flag and number from uploadFile into the
	 * asynchronous result handlers.
	 */
	private class PostListener implements HttpPostManager.PostListener {
		private AnalyticsFileProcessor fileProcessor;
		private String json;
		private boolean append;
		private String number;

		public PostListener(AnalyticsFileProcessor fileProcessor, String json,
				boolean append, String number) {
			super();
			this.fileProcessor = fileProcessor;
			this.json = json;
			this.append = append;
			this.number = number;
		}

		public void onComplete(ResponseResult result) {
			boolean error = false;
			try {
				// Only code 1 counts as success. It deletes the file after a flush, and only while
				// the file still holds just what was sent; a realtime send leaves the batch file.
				// Any other code or an exception leaves it for a later flush.
				if (result.getCode() == 1) {
					Log.i("kyx_analytic", "onSuccess:" + number);
					synchronized (lock) {
						if (!append && null != fileProcessor && json.equals(fileProcessor.read()))
							fileProcessor.delete();
					}
				} else {
					error = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = true;
			}

			// Only a failed realtime send is written into the batch file for the next flush; a
			// failed flush leaves its file untouched.
			if (error && append) {
				Log.i("kyx_analytic", "onError complete:" + number);
				fileProcessor.write(json);
			}
		}

		public void onPrepare() {
			Log.i("kyx_analytic", "onPrepare:");
		}

		public void onError(int errorCode, Throwable t, Object extra) {
			Log.i("kyx_analytic", "onError:" + errorCode + ",number:" + number);
			try {
				// Same rule as onComplete: a realtime event that fails to post is kept in the
				// batch file.
				if (append) {
					fileProcessor.write(json);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private class GetTimeThread implements Runnable {

		private Context context;

		public GetTimeThread(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void run() {
			initTime(context);
			// Drops the Context reference once the offset is loaded.
			context = null;
		}

		/**
		 * 初始化启动时间
		 */
		private void initTime(Context context) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_TIME, Context.MODE_PRIVATE);
			networkStartTime = sp.getLong(KEY_SERVERTIME, 0);
			mobileStartTime = sp.getLong(KEY_LOCALTIME, 0);

			// The stored pair is reused across launches; the server is asked only when either
			// value is missing, and nothing is saved if it returns 0.
			if (networkStartTime == 0 || mobileStartTime == 0) {

				networkStartTime = getServerTime();
				if (networkStartTime > 0) {
					// The server reports seconds, e.g. 1,000 becomes 1,000,000 ms, matching the
					// milliseconds of currentTimeMillis.
					networkStartTime *= 1000; // 转为毫秒
					mobileStartTime = System.currentTimeMillis();

					SharedPreferences.Editor editor = sp.edit();
					editor.putLong(KEY_SERVERTIME, networkStartTime);
					editor.putLong(KEY_LOCALTIME, mobileStartTime);
					editor.commit();
				}
			}
		}

		/**
		 * 从服务器获取时间（单位为秒）
		 * 
		 * @return
		 */
		private long getServerTime() {
			HttpURLConnection conn = null;
			BufferedReader br = null;

			try {
				// Expects the first line of the response to be an integer; a missing or
				// non-numeric line makes Long.valueOf throw, which ends in a return of 0.
				URL url = new URL(ApiUrl.API_TIME_DOMAIN + "/time.php");
				conn = (HttpURLConnection) url.openConnection();
				// Both connect and read wait at most 10 seconds.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(10000);

				InputStream is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				String data = br.readLine();
				return Long.valueOf(data);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {

				if (br != null) {
					try {
						br.close();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}

				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}

			}

			// 0 signals failure, so initTime keeps the offset unset and saves nothing.
			return 0;
		}
	}

}
