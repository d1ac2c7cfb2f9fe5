/*
 * Queues package installs and runs them one at a time. install hands an InstallCommand to a thread
 * pool; under lock, that command skips beans already queued or running, marks the bean WAIT,
 * enqueues it and triggers scheduling. startNext moves beans from waitTasks into runningTasks up
 * to LIMIT and posts an InstallThread to the handler, which runs an InstallTask that reports back
 * through ManagerListener. ManagerListener updates the bean's status, forwards each callback to
 * the registered listeners on the handler thread, and holds a wake lock from onPrepare until
 * success, error or cancel. Success, error and cancel go through notifyInstall, which frees the
 * running slot and schedules the next bean.
 */
package com.bridador.helper.core.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.bridador.helper.core.download.domain.Installable;
import com.bridador.helper.core.install.InstallListener;
import com.bridador.helper.core.install.InstallTask;
import com.bridador.helper.core.install.domain.Mainifest;
import com.bridador.helper.core.manager.command.ListenerCommand;
import com.bridador.helper.core.manager.domain.InstallStatus;
import com.bridador.helper.modules.domain.FilePath;
import com.bridador.helper.modules.domain.GameItem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallManagerImpl implements InstallManager {
	private ExecutorService executor;
	private static InstallManagerImpl INSTANCE = null;
	/**
	 * FIFO of beans marked WAIT; it is read and changed under lock, except in isWait.
	 */
	private Queue<ManagerBean> waitTasks = null;
	/**
	 * Beans whose install has been started; startNext keeps its size at or below LIMIT.
	 */
	private LinkedList<ManagerBean> runningTasks = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
	 * every posted listener call and InstallThread runs there.
	 */
	private Handler handler;
	private Context context;
	private PowerManager powerManager;

	/**
	 * Guards waitTasks and runningTasks so queueing, scheduling and stopping see them
	 * consistently.
	 */
	private Object lock;

	private static final String TAG = InstallManagerImpl.class.getSimpleName();
	/**
	 * A copy-on-write list lets notifyListener iterate while other threads register or unregister.
	 */
	private List<InstallListener<ManagerBean>> listeners;
	private InstallListener<Installable> installListener;
	private static final int LIMIT = 1;// 解包最大并发数
	private String mBasePath;

	public static synchronized InstallManagerImpl getInstance(Context context) {
		if (null != INSTANCE) {
			return INSTANCE;
		}
		INSTANCE = new InstallManagerImpl(context);
		return INSTANCE;
	}

	private InstallManagerImpl(Context context) {
		this.context = context;
		this.waitTasks = new LinkedList<ManagerBean>();
		this.runningTasks = new LinkedList<ManagerBean>();
		this.handler = new Handler();
		// The six pool threads run only the short commands (queue, stop, schedule); InstallThread
		// runs on the handler, and LIMIT still allows one install at a time.
		this.executor = Executors.newFixedThreadPool(6);
		this.lock = new Object();
		this.listeners = new CopyOnWriteArrayList<InstallListener<ManagerBean>>();
		this.installListener = new ManagerListener();
		this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	@Override
	public void registerListener(InstallListener<ManagerBean> listener) {
		// The contains check keeps a listener from being added twice and getting each callback
		// twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void unregisterListener(InstallListener<ManagerBean> listener) {
		listeners.remove(listener);
	}

	private class InstallCommand implements Runnable {
		private ManagerBean bean;

		public InstallCommand(ManagerBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			if (null != bean) {
				Log.i("mzw_installer", "onInstall wait lock");
				synchronized (lock) {
					Log.i("mzw_installer", "enter lock ");
					Log.i("mzw_installer", "if " + (runningTasks.contains(bean) || waitTasks.contains(bean)));
					// A repeat install call for a bean that is already queued or running is
					// ignored; this depends on ManagerBean equality.
					if (runningTasks.contains(bean) || waitTasks.contains(bean)) {
						return;
					}
					bean.setInstallStatus(InstallStatus.WAIT);
					Log.i("kyx_installer", "add to wait appid:" + ((GameItem) bean.getItem()).getAppid());
					waitTasks.offer(bean);
					installListener.notifyData();
				}

				// A null argument means nothing is removed from runningTasks; the call only starts
				// scheduling.
				notifyInstall(null);
			}
		}
	}

	private class InstallThread implements Runnable {
		private ManagerBean bean;

		public InstallThread(ManagerBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			try {
				String packageName = this.bean.getItem().getPackagename();
				// The save path is the default; for a GameItem, the first FilePath of type 1
				// replaces it, for example directory "/sdcard/g" and name "a.apk" give
				// "/sdcard/g/a.apk".
				String path = bean.getItem().getSavePath();
				if (this.bean.getItem() instanceof GameItem) {
					List<FilePath> paths = ((GameItem) this.bean.getItem()).getFiles();
					if (null != paths && !paths.isEmpty()) {
						for (FilePath filePath : paths) {
							// file type 1 is the apk file
							if (filePath.getFileType() == 1) {
								path = filePath.getPath() + File.separator + filePath.getFileName();
								break;
							}
						}
					}
				}

				InstallTask task = new InstallTask(context, bean, path, false, packageName,false);
				// The task is stored on the bean so StopCommand can stop it later.
				bean.setInstallTask(task);
				Log.i("mzw_installer", "execute");
				task.execute(installListener);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure here goes through onError with code 1034, so the bean is marked
				// ERROR, leaves runningTasks and the next bean can start.
				installListener.onError(1034, e, bean);
			}

		}
	}

	private class ManagerListener implements InstallListener<Installable> {

		/**
		 * Each listener gets its own ListenerCommand posted to the handler; a failure while
		 * posting to one listener is printed and the others still receive the call.
		 */
		private void notifyListener(String method, Object... args) {
			for (InstallListener<ManagerBean> listener : listeners) {
				try {
					runMainThreadCommand(new ListenerCommand(listener, method, args));
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		@Override
		public void onSuccess(Installable data, Boolean isSilentInstall) {
			((ManagerBean) data).setInstallStatus(InstallStatus.NULL);
			// The status is set to NULL before the slot is freed and before listeners hear of it,
			// so isRunning on this bean already returns false.
			notifyInstall(data);

			notifyListener("onSuccess", data, isSilentInstall);

			try {
				// Releases the wake lock acquired in onPrepare; onError and onCancel do the same.
				PowerManager.WakeLock wakeLock = ((ManagerBean) data).getWakeLock();
				if (null != wakeLock) {
					wakeLock.release();
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void onError(Integer code, Throwable exception, Installable data) {
			((ManagerBean) data).setInstallStatus(InstallStatus.ERROR);
			((ManagerBean) data).setErrorCode(code);
			notifyInstall(data);
			// A null code becomes 0 and the exception is always wrapped in a new Throwable, with a
			// plain "error" one when none is given, so listeners never receive null for either.
			notifyListener("onError", code == null ? 0 : code, exception == null ? new Throwable("error")
					: new Throwable(exception), data);

			try {
				PowerManager.WakeLock wakeLock = ((ManagerBean) data).getWakeLock();
				if (null != wakeLock) {
					wakeLock.release();
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}

		}

		@Override
		public void onProgress(Long progress, Long totalSize, Long currentItemSize, Long downloadSize, Installable data) {
			((ManagerBean) data).setInstallStatus(InstallStatus.UNPACKING);
			((ManagerBean) data).setPreviousLen(totalSize);
			((ManagerBean) data).setPreviousProgress(progress);
			String sizeText = android.text.format.Formatter.formatFileSize(context, progress) + "/"
					+ android.text.format.Formatter.formatFileSize(context, totalSize);
			// Example: 512 of 2048 gives 25. Values over 100 show as "100%". With totalSize 0, a
			// positive progress casts to Integer.MAX_VALUE ("100%") and 0/0 casts to 0.
			int currentProgress = (int) ((double) progress / totalSize * 100);
			String percent = currentProgress > 100 ? "100%" : (currentProgress + "%");
			((ManagerBean) data).setPreviousSizeText(sizeText);
			((ManagerBean) data).setPreviousPercentText(percent);

			notifyListener("onProgress", progress, totalSize, currentItemSize, downloadSize, data);

		}

		@Override
		public void verifyComplete(Installable data) {
			((ManagerBean) data).setInstallStatus(InstallStatus.UNPACKING);
			notifyListener("verifyComplete", data);
		}

		@Override
		public void onPrepare(Boolean isSilentInstall, Installable data) {
			((ManagerBean) data).setErrorCode(0);
			// A save path ending in ".apk" is marked INSTALLINGAPK; any other path is marked
			// VERIFYING.
			if (data.getItem().getSavePath().endsWith(".apk")) {
				((ManagerBean) data).setInstallStatus(InstallStatus.INSTALLINGAPK);
			} else {
				((ManagerBean) data).setInstallStatus(InstallStatus.VERIFYING);
			}

			notifyListener("onPrepare", isSilentInstall, data);

			try {
				// If the wake lock cannot be created or acquired, the error is printed and the
				// install goes on without it.
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, TAG);
				((ManagerBean) data).setWakeLock(wakeLock);
				wakeLock.acquire();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void onCancel(Installable data) {
			((ManagerBean) data).setInstallStatus(InstallStatus.NULL);
			notifyInstall(data);

			notifyListener("onCancel", data);
			try {
				PowerManager.WakeLock wakeLock = ((ManagerBean) data).getWakeLock();
				if (null != wakeLock) {
					wakeLock.release();
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void onLoadAttributes(Installable item, Mainifest mainifest, String path) {

			notifyListener("onLoadAttributes", item, mainifest, path);

		}

		@Override
		public boolean continueProcess() {
			// Always true, so this listener never asks the task to stop.
			return true;
		}

		@Override
		public void onInstallApk(Installable data) {
			((ManagerBean) data).setSilent(true);
			((ManagerBean) data).setInstallStatus(InstallStatus.INSTALLINGAPK);

			notifyListener("onInstallApk", data);

		}

		@Override
		public void notifyData() {
			notifyListener("notifyData");
		}

		@Override
		public void onLaunchSystemInstall(Installable data) {
			((ManagerBean) data).setSilent(false);

			notifyListener("onLaunchSystemInstall", data);
		}

		@Override
		public void onConfirmDataPath(String dataPath, Installable data, String packageName) {
			notifyListener("onConfirmDataPath", dataPath, data, packageName);
		}
	}

	@Override
	public void install(ManagerBean bean) {
		Log.i("mzw_installer", "onInstall");
		// Returns at once; the queue check and enqueue happen on a pool thread.
		runSubThreadCommand(new InstallCommand(bean));
	}

	private void runMainThreadCommand(Runnable runnable) {
		handler.post(runnable);
	}

	private void runSubThreadCommand(Runnable runnable) {
		executor.execute(runnable);
	}

	/**
	 * Scans the running processes for this pid and returns its name, or null if it is not listed.
	 */
	private String getProcessName() {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	private void notifyInstall(Installable bean) {
		if (null != bean) {
			Log.i("mzw_installer", "wait  running lock");
			synchronized (lock) {
				runningTasks.remove(bean);
			}
		}
		String processName = getProcessName();
		// In the process named after the package, scheduling is handed to the pool through
		// runWaitItems; in any other process, startNext runs directly on the calling thread.
		if (processName.equals(context.getPackageName())) {
			Log.i("mzw_installer", "start service");
			runWaitItems();
		} else {
			startNext();
		}
	}

	private void startNext() {
		Log.i("mzw_installer", "startnext wait lock");
		synchronized (lock) {
			// Example: with runningTasks empty and waitTasks [A, B], A is moved and posted, the
			// size reaches 1 and the loop ends, leaving B queued. A polled bean that is already
			// running is dropped from the queue.
			while (runningTasks.size() < LIMIT) {
				ManagerBean startBean = waitTasks.poll();
				if (null == startBean) {
					break;
				} else if (!runningTasks.contains(startBean)) {
					runningTasks.add(startBean);
					Log.i("kyx_installer", "run install appid:" + ((GameItem) startBean.getItem()).getAppid());
					// Posting to the handler means InstallTask.execute is called on the handler's
					// thread, not on the pool.
					runMainThreadCommand(new InstallThread(startBean));
				}
			}
		}
	}

	@Override
	public void stop(ManagerBean bean) {
		runSubThreadCommand(new StopCommand(bean));
	}

	private class StopCommand implements Runnable {
		private ManagerBean bean;

		public StopCommand(ManagerBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {

			synchronized (lock) {
				// A bean that is only waiting is removed and sent through onCancel, which frees
				// scheduling for the next bean. A running bean is removed and its task stopped,
				// with no onCancel call here. A bean found in neither list is left alone.
				int index = runningTasks.indexOf(bean);
				if (index == -1) {
					if (waitTasks.contains(bean)) {
						waitTasks.remove(bean);
						installListener.onCancel(bean);
					}
					return;
				} else {
					bean = runningTasks.remove(index);
				}
				InstallTask task = bean.getInstallTask();
				// The task is null if the InstallThread for this bean has not yet run.
				if (null != task) {
					task.stop();
				}
			}
		}
	}

	@Override
	public boolean isWait(ManagerBean bean) {
		Log.i("kyx_installer", "isWait:" + bean.getItem().getSavePath());
		// True if the bean is queued or its status is still WAIT.
		if (waitTasks.contains(bean)) {
			return true;
		}
		return bean.getInstallStatus() == InstallStatus.WAIT;
	}

	@Override
	public boolean isRunning(ManagerBean bean) {
		// Only the list lookup is done under lock; the status is then read from the stored bean,
		// and WAIT, ERROR and NULL count as not running.
		synchronized (lock) {
			int index = runningTasks.indexOf(bean);
			if (index == -1) {
				return false;
			}
			bean = runningTasks.get(index);
		}
		InstallStatus status = bean.getInstallStatus();
		Log.i("kyx_installer", "status:" + status);
		return status != InstallStatus.WAIT && status != InstallStatus.ERROR && status != InstallStatus.NULL;
	}

	private class RunWaitItemsCommand implements Runnable {
		@Override
		public void run() {
			try {
				Log.i("mzw_installer", "startnext");
				startNext();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public int getRunningCount() {
		return runningTasks.size();
	}

	@Override
	public void runWaitItems() {
		Log.i("mzw_installer", "run wait");
		runSubThreadCommand(new RunWaitItemsCommand());
	}

	@Override
	public ManagerBean[] getRunningBeans() {
		if (null != runningTasks) {
			synchronized (lock) {
				// The running beans are copied into a new array under lock, so the caller gets a
				// snapshot that later queue changes do not alter.
				List<ManagerBean> lists = runningTasks.subList(0, runningTasks.size());
				ManagerBean[] beans = new ManagerBean[lists.size()];
				for (int i = 0; i < lists.size(); i++) {
					beans[i] = lists.get(i);
				}
				return beans;
			}
		} else {
			return new ManagerBean[0];
		}

	}

	@Override
	public void setBasePath(String mBasePath) {
		this.mBasePath = mBasePath;
	}

	@Override
	public void notifyData() {
		// Sends a notifyData call to every registered listener through the handler.
		installListener.notifyData();
	}

	@Override
	public Mainifest parseGPK(ManagerBean managerBean) {
		return null;
	}

	@Override
	public Mainifest parseGPKBySMB(ManagerBean bean) {
		return null;
	}

}
