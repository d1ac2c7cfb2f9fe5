/*
 * Tracks every download the app knows about and drives the downloads themselves. `init` loads
 * saved items from a database on a worker thread, then posts a command that sorts them into the
 * in-progress, finished and not-installed collections and groups game items by storage root.
 * Public requests such as start, stop, cancel and delete become `Runnable` commands on a
 * six-thread pool, and listener work is posted through the instance's `Handler`. A started bean
 * waits in a queue and moves into the running list only while that list is below the limiter's
 * cap. The inner `DownloadListener` takes downloader callbacks, persists changes and fans them out
 * to the registered wrap listeners; its stop, cancel, error and complete callbacks schedule
 * `RunWaitItemsCommand` to refill the freed slot. `lock` guards the wait queue and the running
 * list, while the record maps are touched without it.
 */
package com.bridador.helper.core.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.bridador.helper.core.download.Downloader;
import com.bridador.helper.core.download.FileDownloadListener;
import com.bridador.helper.core.download.domain.Downloadable;
import com.bridador.helper.core.download.domain.DownloaderConstants;
import com.bridador.helper.core.http.utils.HttpUtils;
import com.bridador.helper.core.manager.checker.CheckErrorStatus;
import com.bridador.helper.core.manager.checker.DownloadChecker;
import com.bridador.helper.core.manager.command.InitDataBaseCommand;
import com.bridador.helper.core.manager.command.ListenerCommand;
import com.bridador.helper.core.manager.command.ToastCommand;
import com.bridador.helper.core.manager.creator.SavePathCreator;
import com.bridador.helper.core.manager.creator.SavePathCreatorFactory;
import com.bridador.helper.core.manager.creator.SavePathCreatorImpl;
import com.bridador.helper.core.manager.databases.DatabaseLoadListener;
import com.bridador.helper.core.manager.databases.DatabaseProvider;
import com.bridador.helper.core.manager.domain.DownloadOptions;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.bridador.helper.core.manager.listener.DownloadManagerListener;
import com.bridador.helper.core.manager.listener.DownloadWraperListener;
import com.bridador.helper.modules.domain.FilePath;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.domain.GameItemComparator;
import com.bridador.helper.modules.utils.KyxUtils;
import com.bridador.helper.modules.utils.MobileUtils;
import com.bridador.helper.modules.utils.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DownloadManager 核心实现类
 */
public class DownloadManagerImpl implements DownloadManager {
	/**
	 * States of the database load. isInited() is true for INITED only, and StartCommand waits
	 * while INITING.
	 */
	private static final int UNINIT = 0;
	private static final int INITING = -1;
	private static final int INITED = -2;
	
	/**
	 * Whole-number format applied by `calculateProgress` to speeds shown in K.
	 */
	private static final DecimalFormat df_k_speed = new DecimalFormat("0");
	/**
	 * Format with at most one decimal place, applied by `calculateProgress` to speeds shown in M.
	 */
	private static final DecimalFormat df_m_speed = new DecimalFormat("#.#");
	
	/**
	 * Chooses a `Downloader` implementation from the downloader version stored on each item.
	 */
	private DownloaderFactory factory;
	
	/**
	 * Singleton set once by `getInstance`; the `Context` passed on that first call is the one
	 * kept.
	 */
	private static DownloadManagerImpl INSTANCE = null;
	
	/**
	 * Stamped onto each new item as its downloader version, and passed to `getPathCreator` when
	 * the first save path is built.
	 */
	private int VERSION = 7;
	
	private Context context;
	/**
	 * Holds `UNINIT`, `INITING` or `INITED`; it is atomic so `init` can claim the load with a
	 * single compare-and-set.
	 */
	private AtomicInteger initStatus = new AtomicInteger(UNINIT);
	/**
	 * Monitor for `waitTasks` and `runningTasks`; `addWaitTask`, `removeWaitItems`,
	 * `getRunningItem` and the queue commands all hold it.
	 */
	private Object lock;
	/**
	 * A `HashSet`, so registering a listener that is already present has no effect; every fan-out
	 * loop below iterates it.
	 */
	private Set<DownloadWraperListener> wrapListeners;
	private static final String TAG = DownloadManagerImpl.class.getSimpleName();
	
	/**
	 * Keyed by item, so lookups rely on the item's `equals`/`hashCode`; insertion order fixes the
	 * positions used by `getDownloadBeanByIndex`.
	 */
	private LinkedHashMap<Downloadable, ManagerBean> downloadRecords;//正在下载的任务
	/**
	 * Finished items; only beans of type 1 count for `isHistoryItem`, while beans added by
	 * `addHistory` are type 0.
	 */
	private LinkedHashMap<Downloadable, ManagerBean> historyRecords;//已下载的任务
	/**
	 * FIFO of beans waiting for a running slot; `RunWaitItemsCommand` polls it from the head.
	 */
	private Queue<ManagerBean> waitTasks;
	/**
	 * Finished PSP/NES items, kept here instead of in `historyRecords`.
	 */
	private LinkedList<ManagerBean> noInstallRecords;//未安装的任务
	/**
	 * Beans whose task has been started, in start order; `StopLimitCommand` removes from the head,
	 * so the oldest starts are stopped first.
	 */
	private LinkedList<ManagerBean> runningTasks;
	/**
	 * Maps a storage root prefix, as computed by `getGameItemStorageRootPath`, to the game items
	 * stored under it.
	 */
	private LinkedHashMap<String, LinkedList<GameItem>> groupMap;//已下载页按分组键保存的所有游戏对象
	
	private Handler handler;
	/**
	 * With six threads, two commands submitted one after another may run at the same time or in
	 * either order.
	 */
	private ExecutorService executor;
	private DatabaseProvider<Downloadable> provider;
	private DownloadLimiter limiter;
	private DownloadListener downloadListener;
	/**
	 * Minimum gap in milliseconds between progress-text refreshes in `calculateProgress`; it is
	 * also passed to each task.
	 */
	private long updateRate = 1500L;
	/**
	 * Base folder for new save paths; changing it affects only beans created afterwards.
	 */
	private String downloadBasePath;
	private SavePathCreator pathCreator;
	private DownloadChecker checker;
	private DownloadOptions options;
	/**
	 * Root for OBB data used only when an item installs its data to the SD card and gives no root
	 * path of its own.
	 */
	private String mObbExternalPath;
	
	/**
	 * Beans whose last error was a network error; `onError` adds them and `onPrepare` removes
	 * them.
	 */
	private List<ManagerBean> netErrorTask;

	/**
	 * Builds only empty collections and helpers; nothing is loaded until `init` runs.
	 */
	private DownloadManagerImpl(Context context) {
		this.context = context;
		lock = new Object();
		wrapListeners = new HashSet<DownloadWraperListener>();
		factory = DownloaderFactory.getInstance();
		handler = new Handler();
		downloadRecords = new LinkedHashMap<Downloadable, ManagerBean>();//正在下载
		historyRecords = new LinkedHashMap<Downloadable, ManagerBean>();//已下载
		noInstallRecords = new LinkedList<ManagerBean>();//未安装分组
		groupMap = new LinkedHashMap<String, LinkedList<GameItem>>();//游戏分组
		waitTasks = new LinkedList<ManagerBean>();
		runningTasks = new LinkedList<ManagerBean>();
		executor = Executors.newFixedThreadPool(6);
		downloadListener = new DownloadListener();
		netErrorTask = new ArrayList<ManagerBean>();
		// The synchronized wrapper locks each single call, but anyone iterating the list from
		// `getNetErrorTask` must synchronize on the list themselves.
		netErrorTask = Collections.synchronizedList(netErrorTask);
	}
	
	/**
	 * The creator is cached on the first call, so the version passed later is ignored.
	 */
	private SavePathCreator getPathCreator(int version) {
		if (pathCreator == null) {
			pathCreator = SavePathCreatorFactory.getInstance().getSavePathCreator(version);
		}
		return pathCreator;
	}
	
	/**
	 * Uses double-checked locking; once the instance exists, later calls return it and ignore
	 * their context.
	 */
	public static DownloadManagerImpl getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized(DownloadManagerImpl.class) {
				if (INSTANCE == null) {
					INSTANCE = new DownloadManagerImpl(context);
				}
			}
		}
		return INSTANCE;
	}
	
	@Override
	public void registerWrapListener(DownloadWraperListener listener) {
		wrapListeners.add(listener);
	}
	
	@Override
	public void unregisterWrapListener(DownloadWraperListener listener) {
		wrapListeners.remove(listener);
	}
	
	@Override
	public void unregisterAllListener() {
		wrapListeners.clear();
	}

	/**
	 * Starts with the checker enabled, so new items are validated first.
	 */
	@Override
	public synchronized void start(Downloadable item) {
		this.start(item, true);
	}
	
	/**
	 * Only queues a `StartCommand` and returns at once; `synchronized` orders the submissions, not
	 * the work those commands do.
	 */
	@Override
	public synchronized void start(Downloadable item, boolean check) {
		this.runSubThreadCommand(new StartCommand(item, check));
	}
	
	/**
	 * A running task stops through its downloader, which reports back through the listener
	 * callbacks. Otherwise the bean is taken out of the wait queue on a worker thread, with
	 * `onStoping` and `onStoped` posted around that removal.
	 */
	@Override
	public synchronized void stop(Downloadable item) {
		Log.i("mzw_download_manager", "stop:"+ item);
		ManagerBean bean = downloadRecords.get(item);
		Downloader<ManagerBean> task = bean == null ? null : bean.getTask();
		if (task != null && task.isRunning()) {
			Log.i("mzw_download_manager", "task stop:"+ item);
			task.stop();
		} else {
			this.runSubThreadCommand(new RemoveWaitItemCommand(item));
		}
	}
	
	/**
	 * For an in-progress item, the item is removed from the record map and its storage group. A
	 * type-0 bean is cancelled through its running task, or through `onCanceling` when idle;
	 * `onCanceling` schedules the database and file deletion and refills the slot. Any other bean
	 * type goes straight to `CancelCommand`. For any other item, the history and not-installed
	 * entries are removed, and each entry found has its row and files deleted on a worker thread.
	 */
	@Override
	public void cancel(Downloadable item) {
		if (downloadRecords.containsKey(item)) {
			ManagerBean bean = downloadRecords.remove(item);
			//删除分组存储列表中的该实体
			deleteStorageGroupGameItem((GameItem)item);
			int type = bean.getType();
			if (type == 0) {
				Downloader<ManagerBean> task = bean == null ? null : bean.getTask();
				if (task != null && task.isRunning()) {
					task.cancel();
				} else {
					downloadListener.onCanceling(bean);
				}
				downloadListener.onDataChanged();
			} else {
				downloadListener.onDataChanged();
				runSubThreadCommand(new CancelCommand(bean, true));
			}
		} else {
			// Returns null when the item exists only in the not-installed list.
			ManagerBean bean = historyRecords.remove(item);
			// Matches by app id or package name rather than by equality, so a related entry with
			// different fields is still found.
			ManagerBean mb = getNoInstallBean(item);
			if (mb != null) {
				noInstallRecords.remove(mb);
			}
			//删除分组存储列表中的该实体
			deleteStorageGroupGameItem((GameItem)item);
			if (bean != null) deleteHistory(bean, true);
			if (mb != null) deleteHistory(mb, true);
		}
	}

	/**
	 * Checks in-progress records before history, and returns `NULL` when neither has the item; the
	 * not-installed list is not consulted.
	 */
	@Override
	public DownloadStatus getStatus(Downloadable item) {
		ManagerBean bean = downloadRecords.get(item);
		if (bean == null) bean = historyRecords.get(item);
		return bean != null ? bean.getStatus() : DownloadStatus.NULL;
	}

	/**
	 * A null bean means nothing is removed from the running list first; free slots are simply
	 * refilled from the queue.
	 */
	@Override
	public void runWaitItems() {
		runSubThreadCommand(new RunWaitItemsCommand(null));
	}
	
	@Override
	public void stopAll() {
		runSubThreadCommand(new StopAllCommand());
	}
	
	/**
	 * The argument only picks which command runs; both commands read `limiter.getLimit()`. For
	 * example, with 3 running and an argument of 3, `>=` picks `StopLimitCommand`, which stops
	 * nothing if the limiter also returns 3.
	 */
	@Override
	public void changeLimit(int limit) {
		if (runningTasks.size() >= limit) {
			runSubThreadCommand(new StopLimitCommand());
		} else {
			runSubThreadCommand(new RunWaitItemsCommand(null));
		}
	}
	
	/**
	 * Closes the provider but leaves `initStatus` unchanged, so `init` will not load again on this
	 * instance.
	 */
	@Override
	public void release() {
		if (provider != null) {
			try {
				provider.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//下载管理Fragment已下载,正在下载,未安装分组保存的游戏的安装包,保存游戏的路径检测修复处理
	public void restoreDownloadable() {
		// Runs after the database load and rewrites stale paths on the in-memory items only;
		// nothing is written back to the provider here.
		downloadablePathCheck(historyRecords);
		downloadablePathCheck(downloadRecords);
		downloadablePathCheck(noInstallRecords);
	}
	
	//初始刷新下载管理Fragment分组保存所有游戏的Map
	public void refreshGroupMaps() {
		// Rebuilds every group from scratch, from history first and then downloads. Sorting each
		// group can also move installed items to the tail of their group, or move PSP/NES items
		// out into `noInstallRecords`.
		groupMap.clear();
		initGroupMapsByStorageKey(historyRecords);
		initGroupMapsByStorageKey(downloadRecords);
		Set<String> set = groupMap.keySet();//排序
		for(String key : set) sortGameItemGroupByStorageKey(key);
	}
	
	//已下载页按分组键保存的所有游戏对象数量/
	public int getCountByStorageKey(String key) {
		// Returns 0 for a key that has no group.
		return groupMap.get(key) == null ? 0 :groupMap.get(key).size();
	}
	
	/**
	 * Skips groups with no items, and puts roots that exist on disk ahead of missing ones. Because
	 * existing roots are prepended, they come out in reverse map order. For example, with A
	 * existing, B missing and C existing, the result is C, A, B.
	 */
	public List<String> getGroupStorageKeys() {
		 LinkedList<String> keys = new LinkedList<String>();
		 Set<Map.Entry<String, LinkedList<GameItem>>> entrySet = groupMap.entrySet();
		 for(Map.Entry<String, LinkedList<GameItem>> entry : entrySet) {
			 LinkedList<GameItem> value  = entry.getValue();
			 String key = entry.getKey();
			 if(value != null && value.size()> 0) {
				 if (StorageHelper.isPathExist(key)) {
					 //存在的路径放到首位
					 keys.addFirst(key);	 
				 } else {
					 //不存在的放到尾部
					 keys.addLast(key);
				 }
			 }
		 }
		 return keys;
	}
	
	/**
	 * Returns the live list held in `groupMap`, so changing it changes the group.
	 */
	public LinkedList<GameItem> getGameItemGroupByStorageKey(String key) {
		return groupMap.get(key);
	}
	
	//初始化分组Map 构造所有游戏路径列表
	public void initGroupMapsByStorageKey(LinkedHashMap<Downloadable, ManagerBean> map) {
		// Casts every item to `GameItem`, so the map must hold only game items.
		Set<Map.Entry<Downloadable, ManagerBean>> set = map.entrySet();
		Iterator<Map.Entry<Downloadable, ManagerBean>> iter = set.iterator();
		Map.Entry<Downloadable, ManagerBean> entry = null;
		while(iter.hasNext()) {
			entry = iter.next();
			ManagerBean mb = entry.getValue();
			GameItem item = (GameItem)mb.getItem();
			buildManagerStorageGroup(item);
		}
	}
	
	/**
	 * Items whose root is empty are never grouped, and an item already in its group is not added
	 * again.
	 */
	private void buildManagerStorageGroup(GameItem item) {
		String root = getGameItemStorageRootPath(item);
		if (!TextUtils.isEmpty(root)) {
			LinkedList<GameItem> groupList = groupMap.get(root);
			if (groupList == null) groupList = new LinkedList<GameItem>();
			if (!groupList.contains(item)) groupList.add(item);
			if (!groupList.isEmpty()) groupMap.put(root, groupList);
		}
	}

	//游戏文件存放路径依赖的标准存放根目录
	public String getGameItemStorageRootPath(GameItem item) {
		// Returns the path prefix before a marker segment, or "" when none can be found. For
		// OBB-style items, the first file entry of type 2 or 3 with a path gives the prefix before
		// `/Android`; an earlier type-4 entry instead uses the save path cut at `standardPath`.
		// For example, `/storage/sdcard1/Android/obb/pkg/` yields `/storage/sdcard1`. Other items
		// use the save path cut at `standardPath`.
		String standardPath = "/kuaiyouxi";
		String pathDefaultPath = "";
		if (isObbItem(item)) {
			List<FilePath> fileList = item.getFiles();
			for (FilePath filePath : fileList) {
				int type = filePath.getFileType();
				String path = filePath.getPath();
				if (type == 2 || type == 3) {
					if (path != null && !TextUtils.isEmpty(path)) {
						int index = path.indexOf("/Android");
						return index < 0 ? pathDefaultPath : path.substring(0, index);
					}
				} else if (type == 4) {
					String fp = item.getSavePath();
					if (fp == null) {
						return pathDefaultPath;
					} else {
						int index = fp.indexOf(standardPath);
						return index < 0 ? pathDefaultPath : fp.substring(0, index);
					}
				}
			}
		} else {
			String path = item.getSavePath();
			// A null save path becomes index -1, so the method returns "".
			int index = (path == null) ? -1 : path.indexOf(standardPath);
			return index < 0 ? pathDefaultPath : path.substring(0, index);
		}
		// Reached by OBB-style items whose file entries are all type 1 or have empty paths.
		return pathDefaultPath;
	}
	
	//返回游戏对象是否有obb内存卡数据包
	private boolean isObbItem(GameItem item) {
		 // True whenever a file list exists and the file type is not `apk`. A null file type also
		 // counts, because `equalsIgnoreCase(null)` is false.
		 List<FilePath> fileList = item.getFiles();
		 return fileList != null && !"apk".equalsIgnoreCase(item.getFileType());
	}
	
	//删除在分组集合相对应的全路径保存的List中的实体
	public void deleteStorageGroupGameItem(GameItem item) {
		// The root is recomputed from the item's current paths, so removal only finds the item if
		// those paths still give the root it was grouped under.
		String root = getGameItemStorageRootPath(item);
		if (!TextUtils.isEmpty(root)) {
			LinkedList<GameItem> items = getGameItemGroupByStorageKey(root);
			if (items != null) items.remove(item);
		}
	}
	
	//分组游戏名称排序/
	public List<GameItem> sortGameItemGroupByStorageKey(String key) {
		// Sorts with `GameItemComparator`, then removes installed games, re-appending only those
		// with a newer version code. It also moves finished PSP/NES games into `noInstallRecords`.
		// The same live list is returned, or null for an unknown key.
		LinkedList<GameItem> itemGroup = getGameItemGroupByStorageKey(key);
		if (itemGroup != null) {
			Collections.sort(itemGroup, new GameItemComparator());
			Iterator<GameItem> it = itemGroup.iterator();
			LinkedList<GameItem> temp = new LinkedList<GameItem>();
			while(it.hasNext()) {
				GameItem game =  it.next();
				if (ApplicationStore.getInstance().packageExist(game.getPackagename())) {
					it.remove();
					if (isUpdateGameItem(game)) {
						temp.add(game);
					}
				} else {
					if (game.getType() == -2 && (KyxUtils.isPspGameType(game.getFileType()) || game.getFileType().contains("nes"))) {
						//已下载的PSP/NES游戏移入未安装分组
						noInstallRecords.add(new ManagerBean(1, DownloadStatus.DOWNLOADED, game));
						it.remove();
					}
				}
			}
			// Update candidates go to the tail in their sorted order, after all games that are not
			// installed.
			itemGroup.addAll(temp);
			return itemGroup;
		}
		return null;
	}
	
	//校验严谨的,恢复的包路径还原/对未安装分组
	public void downloadablePathCheck(LinkedList<ManagerBean> noInstallRecords) {
		// The parameter shadows the field of the same name. Items that have a file list are
		// repaired entry by entry, and all others by their save path.
		for (ManagerBean mb : noInstallRecords) {
			GameItem item = (GameItem)mb.getItem();
			List<FilePath> fileList = item.getFiles();
			if (fileList != null) {
				replacePathHandler(item, true);
			} else {
				replacePathHandler(item, false);
			}
		}
	}
	
	//校验严谨的,恢复的包路径还原
	public void downloadablePathCheck(LinkedHashMap<Downloadable, ManagerBean> map) {
		// Applies the same repair as the list overload to each bean in the map.
		Set<Map.Entry<Downloadable, ManagerBean>> set = map.entrySet();
		Iterator<Map.Entry<Downloadable, ManagerBean>> iter = set.iterator();
		Map.Entry<Downloadable, ManagerBean> entry = null;
		while(iter.hasNext()) {
			entry = iter.next();
			ManagerBean mb = entry.getValue();
			GameItem item = (GameItem)mb.getItem();
			List<FilePath> fileList = item.getFiles();
			if (fileList != null) {
				replacePathHandler(item, true);
			} else {
				replacePathHandler(item, false);
			}
		}
	}
	
	/**
	 * Only paths that no longer exist are rewritten. Type-1 entries are relocated by their tail
	 * from the standard folder, type-2 and type-3 entries by their tail from `/Android`, and an
	 * item without files by its save path. A path stays unchanged when no storage volume holds a
	 * matching file.
	 */
	private void replacePathHandler(GameItem item, boolean isObb) {
		if (isObb) {
			List<FilePath> fileList = item.getFiles();
			for (FilePath filePath : fileList) {
				int type = filePath.getFileType();
				String path = filePath.getPath();
				if (type == 1 && !TextUtils.isEmpty(path)) {
					if (new File(path).exists()) {
						String replaceStr = "/kuaiyouxi";
						int index = path.indexOf(replaceStr);
						if (index < 0) continue;
						//不处理
					} else {
						String resultPath = storagePathMatching(path, "/kuaiyouxi");
						if (!TextUtils.isEmpty(resultPath)) {
							filePath.setPath(resultPath);
						}
					}
				}
				if (type == 2 || type == 3) {
					if (path != null && !TextUtils.isEmpty(path)) {
						if (new File(path).exists()) {
							String replaceStr = "/Android";
							int index = path.indexOf(replaceStr);
							if (index < 0) continue;
							//不进行处理
						} else {
							String resultPath = storagePathMatching(path, "/Android");
							if (!TextUtils.isEmpty(resultPath)) {
								filePath.setPath(resultPath);
							}
						}
					}
				}
			}
		} else {
			String savePath = item.getSavePath();
			if (!TextUtils.isEmpty(savePath)) {
				if (!new File(savePath).exists()) {
					String resultPath = storagePathMatching(savePath, "/kuaiyouxi");
					if (!TextUtils.isEmpty(resultPath)) {
						item.setSavePath(resultPath);
					}
				}
			}
		}
	}
	
	/**
	 * Keeps the tail of `savePath` from the first `typePath` and tries it under each storage
	 * volume, returning the first one that exists. It returns null when the marker is absent or no
	 * volume matches. For example, `/mnt/old/Android/obb/p/` is tried as `<volume>/Android/obb/p/`
	 * on each volume.
	 */
	private String storagePathMatching(String savePath , String typePath) {
		String newPath = null;
		List<StorageHelper.StorageVolume> storageList = StorageHelper.getAllStorages(true);
		String storagePath  = null;//存在的路径
		int savePathStartIndex  = 0;
		for(StorageHelper.StorageVolume volume : storageList) {
			storagePath  = volume.file.getAbsolutePath();//循环试每一个可用的储存地址是否存在该文件
			savePathStartIndex = savePath.indexOf(typePath);
			if (savePathStartIndex < 0) {
				newPath = null;
				return newPath;
			}
			// Reassigning `savePath` to its tail means later loop passes find the marker at index
			// 0 and keep the same tail.
			savePath = savePath.substring(savePathStartIndex, savePath.length());
			newPath = storagePath+savePath;
			if (new File(newPath).exists()) {
				return newPath;
			}
		}
		return null;
	}
	
	@Override
	public int getRunningCount() {
		return runningTasks.size();
	}

	@Override
	public int getHistoryCount() {
		return historyRecords.size();
	}

	@Override
	public int getDownloadCount() {
		return downloadRecords.size();
	}
	
	@Override
	public boolean isDownloadItem(Downloadable item) {
		return downloadRecords.containsKey(item);
	}

	/**
	 * Requires type 1, so beans loaded from the database or moved over by `onComplete` count, and
	 * those from `addHistory` do not.
	 */
	@Override
	public boolean isHistoryItem(Downloadable item) {
		ManagerBean bean = historyRecords.get(item);
		return bean != null && bean.getType() == 1;
	}
	
	@Override
	public boolean isExists(Downloadable item) {
		return isDownloadItem(item) || isHistoryItem(item);
	}
	
	@Override
	public int getVersion() {
		return VERSION;
	}
	
	private void runMainThreadCommand(Runnable runnable) {
		handler.post(runnable);
	}
	
	private void runSubThreadCommand(Runnable runnable) {
		executor.execute(runnable);
	}
	
	@Override
	public void init(DatabaseProvider provider, DownloadChecker checker, DownloadOptions options) {
		// Later calls are ignored unless the state is UNINIT. The state is INITING from here until
		// the load ends. The database loads on a worker thread, and the records appear only after
		// InitSuccessCommand runs on the main thread.
		if (initStatus.compareAndSet(UNINIT, INITING)) {
			this.provider = provider;
			this.checker = checker;
			this.downloadBasePath = options.downloadBasePath;
			this.limiter = options.limiter;
			this.options = options;
			// `InitDBListener` posts `InitSuccessCommand` when the load succeeds, and resets the
			// state when it fails.
			this.runSubThreadCommand(new InitDataBaseCommand(provider, context, new InitDBListener(options.managerListener), "kuaiyouxi_downloads.db"));
		}
	}
	
	private String getDownloadBasePath() {
		return downloadBasePath;
	}
	
	/**
	 * Compares canonical paths, so `..` segments are resolved before checking. The target must
	 * equal the base or start with the base plus a separator. For example, with base `/a/b`,
	 * `/a/b/../c` becomes `/a/c` and fails, and `/a/bc` fails because the prefix is `/a/b/`.
	 */
	private static void checkInsideFolder(String folder, String target) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String path = new File(target).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("invalid save path: " + target);
		}
	}
	
	@Override
	public boolean isInited() {
		return initStatus.get() == INITED;
	}

	/**
	 * True only when the package is installed and the item's version code is higher than the
	 * installed one.
	 */
	private boolean isUpdateGameItem(GameItem gameItem) {
		return ApplicationStore.getInstance().packageExist(gameItem.getPackagename()) &&
				gameItem.getVersioncode() > MobileUtils.getPackageVersionCode(context, gameItem.getPackagename());
	}
	
	/**
	 * Beans already waiting or running, by `equals`, are skipped. An enqueued bean gets an
	 * `onPrepare` posted, which clears its error and records its start time.
	 */
	private void addWaitTask(ManagerBean bean) {
		synchronized(lock) {
			if (!waitTasks.contains(bean) && !runningTasks.contains(bean)) {
				bean.setStatus(DownloadStatus.WAIT);
				waitTasks.offer(bean);
				this.runMainThreadCommand(new ListenerCommand(downloadListener, "onPrepare", bean));
			}
		}
	}
	
	/**
	 * Marks the bean `CANCLE` even if it was not in the queue.
	 */
	private void removeWaitItems(ManagerBean bean) {
		synchronized(lock) {
			waitTasks.remove(bean);
			bean.setStatus(DownloadStatus.CANCLE);
		}
	}
	
	/**
	 * `setPackage` limits the intent to this app, and the action is the package name followed by
	 * `_start`.
	 */
	private void notifyDownload() {
		Intent intent = new Intent(context.getPackageName() + "_start");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	
	/**
	 * The in-memory removal happens at once; the database row and the package files are deleted
	 * later on a worker thread.
	 */
	@Override
	public void deleteInstallPack(ManagerBean bean) {
		try {
			historyRecords.remove(bean.getItem());
			//删除分组存储列表中的该实体
			deleteStorageGroupGameItem((GameItem)bean.getItem());
			downloadListener.onDataChanged();
			runSubThreadCommand(new DeleteInstallPackCommand(bean));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * In apk mode, only type-1 and type-4 entries are touched: the named file and `<package>.apk`
	 * in the same folder are deleted. Otherwise every file is deleted, and when a delete fails its
	 * `.temp` sibling is tried instead. An item without files deletes its save path. Any
	 * `Throwable` is caught and printed.
	 */
	private void deleteFiles(Downloadable item, boolean apk) {
		try {
			List<FilePath> files = null;
			if (item instanceof GameItem)  files = ((GameItem)item).getFiles();
			if (files != null && !files.isEmpty()) {
				File file = null;
				for (FilePath filePath : files) {
					file = new File(filePath.getPath() +File.separator +filePath.getFileName());
					if (apk) {
						if (filePath.getFileType() == 1 || filePath.getFileType() == 4)  {
							file.delete();
							File apkFile = new File(filePath.getPath() +File.separator + filePath.getPackageName() +".apk");
							apkFile.delete();
						}
					} else {
						boolean success = file.delete();
						if (!success) {
							File temp = new File(file.getAbsolutePath() + ".temp");
							temp.delete();
						}
					}
				}
			} else {
				String path = item.getSavePath();
				File file = new File(path);
				file.delete();
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the caller's thread and stamps the operate time before writing, when asked to.
	 */
	private void createOrupdateDb(boolean create, Downloadable item, boolean updateOperationTime) {
		if (updateOperationTime) item.setOperateTime(System.currentTimeMillis());
		if (create) provider.save(item);
		else provider.update(item);
	}
	
	public LinkedList<ManagerBean> getNoInstallRecords() {
		return noInstallRecords;
	}
	
	/**
	 * Returns the first not-installed bean with the same app id or a case-insensitive equal
	 * package name.
	 */
	public ManagerBean getNoInstallBean(Downloadable item) {
		 GameItem item2 = (GameItem)item;
		 for (Iterator<ManagerBean> iterator= noInstallRecords.iterator();iterator.hasNext();) {
			ManagerBean bean = iterator.next();
			GameItem game = (GameItem)bean.getItem();
			if (game.getAppid() == item2.getAppid() || game.getPackagename().equalsIgnoreCase(item2.getPackagename())) {
				return bean;
			}
		}
		return null;
	}

	public int getNoInstallCount() {
		return noInstallRecords.size();
	}
	
	/**
	 * Not-installed items are not included.
	 */
	@Override
	public int getCount() {
		return getDownloadCount() + getHistoryCount();
	}
	
	@Override
	public ManagerBean getDownloadBean(Downloadable item) {
		return downloadRecords.get(item);
	}
	
	//下载中管理列表逻辑
	@Override
	public ManagerBean getDownloadBeanByIndex(int pos) {
		// Walks the entries in insertion order and returns null for a position that is out of
		// range, including a negative one.
		int index = 0;
		for (Iterator<ManagerBean> iterator = downloadRecords.values().iterator();iterator.hasNext();) {
			ManagerBean bean = iterator.next();
			if (index++ == pos) {
				return bean;
			}
		}
		return null;
	}
	
	//已下载管理列表逻辑
	@Override
	public ManagerBean getHistoryBeanByIndex(int pos) {
		// Walks history in insertion order, with the same out-of-range behaviour as the
		// in-progress lookup.
		int index = 0;
		for (Iterator<ManagerBean> iterator = historyRecords.values().iterator(); iterator.hasNext();) {
			ManagerBean bean = iterator.next();
			if (index++ == pos) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * Does the same as `deleteHistory(bean, true)`.
	 */
	@Override
	public void deleteHistory(ManagerBean bean) {
		try {
			historyRecords.remove(bean.getItem());
			//删除分组存储列表中的该实体
			deleteStorageGroupGameItem((GameItem)bean.getItem());
			noInstallRecords.remove(bean);
			downloadListener.onDataChanged();
			runSubThreadCommand(new DeleteHistoryCommand(bean, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public ManagerBean getHistoryBean(Downloadable item) {
		return historyRecords.get(item);
	}

	/**
	 * Returns null only when nothing is running; an index past the end of a non-empty list throws
	 * `IndexOutOfBoundsException`.
	 */
	@Override
	public ManagerBean getRunningItem(int index) {
		synchronized(lock) {
			ManagerBean bean = null;
			if (runningTasks.size() > 0) {
				bean = runningTasks.get(index);
			}
			return bean;
		}
	}
	
	@Override
	public void changeDownloadPath(String downloadBasePath) {
		this.downloadBasePath = downloadBasePath;
	}

	/**
	 * Uses an exact, case-sensitive comparison; a failure while scanning is printed and the method
	 * answers false.
	 */
	@Override
	public boolean haveHistoryItem(String packageName) {
		try {
			for (Iterator<ManagerBean> iterator = historyRecords.values().iterator(); iterator.hasNext();) {
				ManagerBean bean = iterator.next();
				Downloadable item = bean.getItem();
				if (item.getPackagename().equals(packageName)) return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the first history bean, in insertion order, whose package name matches exactly.
	 */
	@Override
	public ManagerBean getHistoryItem(String packageName) {
		try {
			for (Iterator<ManagerBean> iterator = historyRecords.values().iterator(); iterator.hasNext();) {
				ManagerBean bean = iterator.next();
				Downloadable item = bean.getItem();
				if (item.getPackagename().equals(packageName)) return bean;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the shared synchronized list itself, not a copy.
	 */
	@Override
	public List<ManagerBean> getNetErrorTask() {
		return netErrorTask;
	}

	/**
	 * Saves a new row and adds a type-0 `NULL` bean, but only when the item is not already
	 * present. Listeners are notified either way.
	 */
	@Override
	public void addHistory(Downloadable item) {
		try {
			if (!historyRecords.containsKey(item)) {
				createOrupdateDb(true, item, true);
				historyRecords.put(item, new ManagerBean(0, DownloadStatus.NULL, item));
			}
			downloadListener.onDataChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sums all groups, empty ones included.
	 */
	public int getGroupMapsCount() {
		int count = 0;
		Set<String> set = groupMap.keySet();
		for(String key : set) {
			count += groupMap.get(key).size();
		}
		return count;
	}

	//将已下载记录中对应包名的游戏加入分组
	public void addGroupMapItem(String packageName){
		// Adds the item to its group without re-sorting that group.
		ManagerBean mb = getHistoryItem(packageName);
		if (mb != null) {
			GameItem item = (GameItem)mb.getItem();
			buildManagerStorageGroup(item);
		}
	}
	
	/**
	 * The new rate throttles `calculateProgress` at once; tasks receive it when they are next
	 * started through `initTask`.
	 */
	@Override
	public void setUpdateRate(long updateRate) {
		this.updateRate = updateRate;
	}

	@Override
	public void setVersion(int version) {
		this.VERSION = version;
	}
	
	public DownloadOptions getOptions() {
		return options;
	}

	/**
	 * Removes the bean from memory right away; the database row, and the files when `deleteFile`
	 * is set, are deleted on a worker thread.
	 */
	@Override
	public void deleteHistory(ManagerBean bean,boolean deleteFile) {
		try {
			historyRecords.remove(bean.getItem());
			//删除分组存储列表中的该实体
			deleteStorageGroupGameItem((GameItem)bean.getItem());
			noInstallRecords.remove(bean);
			downloadListener.onDataChanged();
			runSubThreadCommand(new DeleteHistoryCommand(bean, deleteFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Should be set before starting items that install OBB data to the SD card without a root
	 * path, since `createBean` concatenates it as is.
	 */
	@Override
	public void setObbExternalPath(String path) {
		this.mObbExternalPath = path;
	}
	
	/**
	 * Adds or restarts one item on a worker thread. Its `DownloadManagerListener` methods rerun
	 * the whole start once the database is ready, or show a toast if the load fails.
	 */
	private class StartCommand implements Runnable, DownloadManagerListener {
		private Downloadable item;
		private boolean check;
		
		public StartCommand(Downloadable item, boolean check) {
			this.item = item;
			this.check = check;
		}
		
		@Override
		public void run() {
			// INITING and INITED both pass here. Without init the start fails at
			// once with -8000, which is at or below -7000, so onError only logs it.
			if (initStatus.get() != UNINIT) {
				// Polls every 2 s while holding one of the pool's six threads. A failed load
				// resets the state to `UNINIT`, which ends the loop, and `initTask` then runs
				// against empty records.
				while(initStatus.get() == INITING) {
					try {
						Thread.sleep(2000L);
						Log.d("mzw_download", "sleep 2000");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.d("mzw_download", "init Task start");
				initTask();
			} else {
				try {
					runMainThreadCommand(new ListenerCommand(downloadListener, "onError", -8000, -1, "uninit db", new ManagerBean(0, DownloadStatus.ERROR, item)));
					Log.d("mzw_download", "db sucess!");
				} catch (Throwable e) {
					e.printStackTrace();
					Log.d("mzw_download", "db fail!");
				}
			}
		}

		/**
		 * Handles three cases. A new item is checked, given a bean and a saved row, and posted
		 * into the records. A known bean without a task must pass a network check, is flagged as a
		 * restart and has its row updated. A bean that already has a task is network-checked and
		 * flagged as a restart. The first two cases then get a new task. All three end queued with
		 * the service started. Any failure is reported as -7004, which `onError` only logs.
		 */
		private void initTask() {
			ManagerBean bean = null;
			item.setOperateTime(System.currentTimeMillis());
			try {
				bean = downloadRecords.get(item);
				Downloader<ManagerBean> task = bean == null ? null : bean.getTask();
				if (task == null) {
					if (bean == null) {
						if (check && checker != null) {
							CheckErrorStatus status = checker.check(context, item, DownloadManagerImpl.this);
							if (status != null) {
								showErrorMessage(status);
								return;
							}
						}
						bean = createBean();
						createOrupdateDb(true, item, true);
						// The record is added later on the `Handler` thread while this thread goes
						// on to queue the bean, so the bean can be waiting before it shows up in
						// `downloadRecords`.
						runMainThreadCommand(new AddDownloadItemCommand(bean));
					} else {
						if (!HttpUtils.isNetworkEnable(context)) {
							runMainThreadCommand(new ListenerCommand(downloadListener, "onError", 
									DownloaderConstants.ERROR_CODE_NETWORK_CONN_ERROR, -1, "no network", bean));
							return;
						}
						bean.setRestart(true);
						createOrupdateDb(false, item, true);
					}
					task = createTask(bean);
					bean.setTask(task);
				} else {
					if (!HttpUtils.isNetworkEnable(context)) {
						runMainThreadCommand(new ListenerCommand(downloadListener, "onError", 
								DownloaderConstants.ERROR_CODE_NETWORK_CONN_ERROR, -1, "no network", bean));
						return;
					}
					bean.setRestart(true);
				}
				Log.d("mzw_download", "Task Loaded:" +task.toString());
				task.setUpdateRate(updateRate);
				addWaitTask(bean);
				notifyDownload();
				Log.d("mzw_download", "service start!");
			} catch (Throwable ex) {
				ex.printStackTrace();
				if (bean == null) bean = new ManagerBean(0, DownloadStatus.ERROR, item);
				runMainThreadCommand(new ListenerCommand(downloadListener, "onError", -7004, -1, ex.getMessage(), bean));
			}
		}
		
		/**
		 * A known content length, one above 0, is passed to the task; an unknown one is left for
		 * the task to find.
		 */
		private Downloader<ManagerBean> createTask(ManagerBean bean) {
			int version = (int) bean.getItem().getDownloaderVersion();
			Downloader<ManagerBean> task = factory.getDownloader(version, bean);
			task.setUrl(bean.getItem().getDownloadPath());
			task.setDefaultUrl(bean.getItem().getDefaultDownloadPath());
			task.setDriveType(bean.getItem().getDriveType());
			task.setSavePath(bean.getItem().getSavePath());
			task.setListener(downloadListener);
			long contentLength = bean.getItem().getContentlength();
			if (contentLength > 0) task.setContentLength(contentLength);
			return task;
		}
		
		/**
		 * Fills in a missing file type from the URL suffix and chooses the save path. NES games go
		 * to base + title + `.nes`, so the base must end with a separator: `/sd/g/` with title
		 * `Foo` gives `/sd/g/Foo.nes`. A title such as `../x` that escapes the base is rejected.
		 * The item is then marked in progress with a fresh session id, and its file entries get
		 * their folders.
		 */
		private ManagerBean createBean() throws Exception {
			String url = item.getDownloadPath();
			String fileType = "";
			if (!TextUtils.isEmpty(url)) {
				// the save path's suffix without its dot; "" when the file name has none
				String suffix = SavePathCreatorImpl.getSuffix(url);
				fileType = suffix.isEmpty() ? "" : suffix.substring(1);
			}
			if (item instanceof GameItem && TextUtils.isEmpty(item.getFileType())) {
				((GameItem)item).setFileType(fileType);
			}
			String basePath = getDownloadBasePath();
			String path = getPathCreator(getVersion()).getSavePath(basePath, item);
			if (item.getFileType().equalsIgnoreCase("nes")) {
				GameItem item2 = (GameItem)item;
				String nesPath = basePath + item2.getTitle() + ".nes";
				checkInsideFolder(basePath, nesPath);
				item.setSavePath(nesPath);
			} else {
			item.setSavePath(path);
			}
			item.setDownloaderVersion(getVersion());
			// Type -1 is what `InitSuccessCommand` reads back as an in-progress record on the next
			// load.
			item.setType(-1);
			item.setSession(UUID.randomUUID().toString());
			ManagerBean bean = new ManagerBean(0, DownloadStatus.STOPED, item);
			if (item instanceof GameItem) {
				List<FilePath> paths = ((GameItem)item).getFiles();
				if (paths != null && !paths.isEmpty()) {
					for (FilePath filePath : paths) {
						// `path` is trimmed at the last occurrence of the package name so the
						// package folder is not doubled. For example, `/sd/dl/com.a/` becomes
						// `/sd/dl/`, and the entry's folder becomes `/sd/dl/com.a/`. The trimmed
						// `path` carries over to later entries.
						if (filePath.getFileType() == 1 || filePath.getFileType() == 4) {
							if (path.contains(filePath.getPackageName())) {
								int n = path.lastIndexOf(filePath.getPackageName());
								path = path.substring(0, n);
							}
							String packagePath = path + filePath.getPackageName() + File.separator;
							checkInsideFolder(path, packagePath);
							filePath.setPath(packagePath);
							// For a type-4 entry, the item's save path becomes that entry's file
							// inside its package folder.
							if(filePath.getFileType() == 4) {
								String file = filePath.getPath() + filePath.getFileName();
								checkInsideFolder(filePath.getPath(), file);
								item.setSavePath(file);
							}
						} else if (filePath.getFileType() == 2 || filePath.getFileType() == 3) {
							GameItem gameItem = (GameItem)item;
							// The default OBB root is on primary external storage; SD-card
							// installs use the item's own root, or else `mObbExternalPath`.
							String obbPath = Environment.getExternalStorageDirectory().getAbsolutePath()
									+File.separator+"Android/obb";
							if(gameItem.isDatainstallsdcard()) {
								if (!TextUtils.isEmpty(gameItem.getDataRootPath())) {
									//运用扩展卡环境
									obbPath = gameItem.getDataRootPath()+File.separator+"Android/obb";
								} else {
									obbPath = mObbExternalPath+File.separator+"Android/obb";
								}
							}
							String packageObbPath = obbPath + File.separator +filePath.getPackageName() + File.separator;
							checkInsideFolder(obbPath, packageObbPath);
							filePath.setPath(packageObbPath);
						}
					}
				}
			}
			return bean;
		}
		
		/**
		 * Each listed status is reported as error -6000, carrying the status ordinal, which
		 * `onError` marks and forwards to listeners. For any other status the start is still
		 * abandoned, but nothing is reported.
		 */
		private void showErrorMessage(CheckErrorStatus status) {
			switch(status) {
				case NETWORK_DISABLE:
				case NETWORK_GPRS:
				case SDCARD_UNMOUNTED:
				case SDCARD_UNENOUGH:
				case REQUIRED_GOOGLEPLAY:
				case REQUIRED_ACCOUNT_GOOGLE:
				case REQUIRED_BACKGROUNDDATA: {
					runMainThreadCommand(new ListenerCommand(downloadListener, "onError", -6000, status.ordinal(), new String(), new ManagerBean(0, DownloadStatus.ERROR, item)));
					break;
				}
				default:
					break;
			}
		}

		/**
		 * Reruns the whole start on the thread that delivers this call.
		 */
		@Override
		public void onDatabaseInited() {
			run();
		}

		@Override
		public void onDatabaseInitedError() {
			runMainThreadCommand(new ToastCommand(context, "init error"));
		}
	}
	
	private class InitDBListener implements DatabaseLoadListener {
		private DownloadManagerListener managerListener;
		
		public InitDBListener(DownloadManagerListener managerListener) {
			this.managerListener = managerListener;
		}
		/**
		 * Hands the loaded rows to the `Handler` thread, so the collections are filled there.
		 */
		@Override
		public void onLoaded(List<Downloadable> datas) {
			DownloadManagerImpl.this.runMainThreadCommand(new InitSuccessCommand(datas, this.managerListener));
		}

		@Override
		public void onError() {
			// Resetting to UNINIT lets init be called once more.
			initStatus.set(UNINIT);
			managerListener.onDatabaseInitedError();
		}
	}
	
	private class InitSuccessCommand implements Runnable {
		private List<Downloadable> datas;
		private DownloadManagerListener managerListener;
		
		public InitSuccessCommand(List<Downloadable> datas, DownloadManagerListener managerListener) {
			this.datas = datas;
			this.managerListener = managerListener;
		}
		
		/**
		 * Rows of type -1 become stopped in-progress beans. Rows of type -2 become finished beans,
		 * stored in the not-installed list for PSP/NES or in history otherwise. Rows of any other
		 * type are dropped. Paths and groups are rebuilt before `INITED` is set, so a start
		 * waiting on the state sees complete records.
		 */
		@Override
		public void run() {
			for (int i = 0; datas != null && i < datas.size(); i++) {
				Downloadable item = datas.get(i);
				if (item.getType() == -1) {
					Log.d(TAG, "downloadRecords:time:"+item.getOperateTime());
					ManagerBean bean = new ManagerBean(0, DownloadStatus.STOPED, item);
					downloadRecords.put(item, bean);
					downloadListener.onDataChanged();
				} else if (item.getType() == -2) {
					if (KyxUtils.isPspGameType(item.getFileType()) || item.getFileType().contains("nes")) {
						noInstallRecords.add(new ManagerBean(1, DownloadStatus.DOWNLOADED, item));
					} else {
						Log.d(TAG, "historyRecords:time:"+item.getOperateTime());
						historyRecords.put(item, new ManagerBean(1, DownloadStatus.DOWNLOADED, item));
						downloadListener.onDataChanged();
					}
				}
			}
			restoreDownloadable();
			refreshGroupMaps();
			initStatus.set(INITED);
			managerListener.onDatabaseInited();
		}
	}
	
	/**
	 * Runs on the `Handler` thread, adds the new bean to the records, and groups and re-sorts its
	 * storage root. A failure is reported as -7000 directly, which `onError` only logs.
	 */
	private class AddDownloadItemCommand implements Runnable  {
		private ManagerBean bean;
		
		public AddDownloadItemCommand(ManagerBean bean) {
			this.bean = bean;
		}
		
		@Override
		public void run() {
			try {
				downloadRecords.put(bean.getItem(), bean);
				GameItem item = (GameItem)bean.getItem();
				buildManagerStorageGroup(item);//下载管理
				String key = getGameItemStorageRootPath(item);
				if (!TextUtils.isEmpty(key)) sortGameItemGroupByStorageKey(key);
				downloadListener.onDataChanged();
			} catch(Exception e) {
				e.printStackTrace();
				downloadListener.onError(-7000, -1, e.getMessage(), bean);
			}
		}
	}
	
	/**
	 * Both posted callbacks schedule `RunWaitItemsCommand` for this bean, so the slot is refilled
	 * after the bean leaves the queue.
	 */
	private class RemoveWaitItemCommand implements Runnable {
		private Downloadable item;
		
		public RemoveWaitItemCommand(Downloadable item) {
			this.item = item;
		}
		
		@Override
		public void run() {
			ManagerBean bean = downloadRecords.get(item);
			if (bean != null) {
				runMainThreadCommand(new ListenerCommand(downloadListener, "onStoping", bean));
				removeWaitItems(bean);
				runMainThreadCommand(new ListenerCommand(downloadListener, "onStoped", bean));
			}
		}
	}
	
	/**
	 * Empties the queue without changing the status of the queued beans or calling any callback.
	 * Running tasks are told to stop, and their own callbacks report it.
	 */
	private class StopAllCommand implements Runnable {
		@Override
		public void run() {
			try {
				synchronized(lock) {
					while(waitTasks.size() > 0) {
						waitTasks.poll();
					}
					if (runningTasks.size() > 0) {
						for (ManagerBean bean : runningTasks) {
							Downloader<ManagerBean> task = bean.getTask();
							if (task != null) {
								task.stop();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class RunWaitItemsCommand implements Runnable {
		private ManagerBean bean;
		
		public RunWaitItemsCommand(ManagerBean bean) {
			this.bean = bean;
		}
		
		/**
		 * Drops the finished bean from the running list, then starts queued beans until the limit
		 * is reached, reading the limit again on each pass. For example, with a limit of 2, A
		 * running and B and C queued, B starts and C keeps waiting. A queued bean that is already
		 * running is polled and dropped.
		 */
		@Override
		public void run() {
			try {
				synchronized(lock) {
					if (bean != null) runningTasks.remove(bean);
					int limit = limiter.getLimit();
					while(runningTasks.size() < limit) {
						ManagerBean bean = waitTasks.poll();
						if (bean == null) {
							Log.d("mzw_download", "bean:null");
							break;
						}
						if (!runningTasks.contains(bean)) {
							Log.d("mzw_download", "bean:" +bean.toString());
							bean.setStatus(DownloadStatus.STARTED);
							runningTasks.add(bean);
							try {
								Downloadable item = bean.getItem();
								item.setOperateTime(System.currentTimeMillis());
								// A failed database update is printed and does not stop the start.
								provider.update(item);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							Downloader<ManagerBean> task = bean.getTask();
							String savePath = bean.getItem().getSavePath();
							if (!TextUtils.isEmpty(savePath)) {
								// Reapplies the save path, since path repair may have changed it
								// after the task was built.
								task.setSavePath(savePath);
							}
							task.start();
						}
						limit = limiter.getLimit();
					}
					downloadListener.onDataChanged();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Always deletes the database row. When `runListenerMethod` is set, it also dequeues the bean,
	 * posts `onCanceled` and deletes the files. Failures are posted as -7005, which `onError` only
	 * logs.
	 */
	private class CancelCommand implements Runnable {
		private ManagerBean bean;
		private boolean runListenerMethod;
		
		public CancelCommand(ManagerBean bean, boolean runListener) {
			this.bean = bean;
			this.runListenerMethod = runListener;
		}
		
		@Override
		public void run() {
			Downloadable deleteItem = null;
			try {
				deleteItem = bean.getItem();
				provider.delete(deleteItem);
				if (runListenerMethod) {
					removeWaitItems(bean);
					runMainThreadCommand(new ListenerCommand(downloadListener, "onCanceled", bean));
					deleteFiles(deleteItem, false);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					runMainThreadCommand(new ListenerCommand(downloadListener, "onError", -7005, -1, e.getMessage(), new ManagerBean(0, DownloadStatus.ERROR, deleteItem)));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Stops the oldest running beans and requeues them at the tail until the count fits the limit.
	 * For example, with a limit of 1 and A then B running, A is stopped and queued again.
	 */
	private class StopLimitCommand implements Runnable {
		@Override
		public void run() {
			try {
				synchronized(lock) {
					int limit = limiter.getLimit();
					while(runningTasks.size() > limit) {
						ManagerBean bean = runningTasks.poll();
						if (bean != null) {
							bean.getTask().stop();
							addWaitTask(bean);
						} else {
							break;
						}
						limit = limiter.getLimit();
					}
				}
			} catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * `flag` decides whether the item's files are deleted along with its row.
	 */
	private class DeleteHistoryCommand implements Runnable {
		private ManagerBean bean;
		private boolean flag;
		
		public DeleteHistoryCommand(ManagerBean bean, boolean flag) {
			this.bean = bean;
			this.flag = flag;
		}
		
		@Override
		public void run() {
			try{
				provider.delete(bean.getItem());
				if(flag) {
					deleteFiles(bean.getItem(), false);	
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes the row, then only the package files (type 1 and 4 entries and `<package>.apk`).
	 */
	private class DeleteInstallPackCommand implements Runnable {
		private ManagerBean bean;
		
		public DeleteInstallPackCommand(ManagerBean bean) {
			this.bean = bean;
		}
		
		@Override
		public void run() {
			try{
				provider.delete(bean.getItem());
				deleteFiles(bean.getItem(), true);
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Receives the downloaders' callbacks, and is also called directly by the manager.
	 * `changeStatus` and `onDataChanged` let a listener's exception propagate, while the progress,
	 * error, drive, URL and code fan-outs catch and print per listener.
	 */
	private class DownloadListener implements FileDownloadListener<ManagerBean> {
		
		private void changeStatus(int id, ManagerBean bean) {
			for (DownloadWraperListener listener : wrapListeners) {
				listener.onChangeStatus(id, bean);
			}
		}
		
		public void onDataChanged() {
			for (DownloadWraperListener listener : wrapListeners) {
				listener.onDataChanged();
			}
		}
		
		/**
		 * Adds the time since the recorded start to the use time read fresh from the database,
		 * then writes it back and mirrors it onto the in-memory item. The start is reset to 0, so
		 * a second end call adds nothing. For example, a start at 10 000 and an end at 70 000 adds
		 * 60 000 ms.
		 */
		public void reportDownloadEnd(ManagerBean data) {
			try {
				long downloadStartTime = data.getDownloadStartTime();
				if (downloadStartTime > 0) {
					long time = System.currentTimeMillis() - downloadStartTime;
					data.setDownloadStartTime(0L);
					if (time > 0) {
						Downloadable memItem = data.getItem();
						Downloadable item = provider.query(memItem.getKey());
						if (item != null) {
							item.setDownloadUseTime(item.getDownloadUseTime() + time);
							memItem.setDownloadUseTime(item.getDownloadUseTime());
							createOrupdateDb(false, item, false);
							Log.i("mzw_download_usetime", "usetim:"+item.getDownloadUseTime());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Clears any earlier error and drops the bean from the network-error list. The start time
		 * it sets is overwritten again by `onStarted`.
		 */
		@Override
		public void onPrepare(ManagerBean data) {
			if (netErrorTask.contains(data)) Log.d("jht", "remove:"+netErrorTask.remove(data));
			data.setErrorCode(0);
			data.setErrorMsg(null);
			data.setStatus(DownloadStatus.WAIT);
			data.setDownloadStartTime(System.currentTimeMillis());
			changeStatus(DownloaderConstants.PROCESS_WAIT, data);
		}

		/**
		 * Zeroes the sampling fields so the next `calculateProgress` call seeds a fresh sample.
		 */
		@Override
		public void onStarting(ManagerBean data) {
			data.setPreviousLen(0L);
			data.setPreviousTime(0L);
			data.setPreviousLen(0L);
			data.setPreviousProgress(0L);
			data.setPreviousPercentText("");
			data.setPreviousSizeText("");
			data.setStatus(DownloadStatus.STARTING);
			changeStatus(DownloaderConstants.PROCESS_STARTING, data);
		}
		
		/**
		 * Restarting the clock here means time spent waiting in the queue is not counted as
		 * download time.
		 */
		@Override
		public void onStarted(ManagerBean data) {
			data.setDownloadStartTime(System.currentTimeMillis());
			data.setStatus(DownloadStatus.STARTED);
			changeStatus(DownloaderConstants.PROCESS_STARTED, data);
		}
		
		/**
		 * Persists the length so a later `createTask` can pass it to the new task.
		 */
		@Override
		public void onLoadContentLength(long contentLength, ManagerBean data) {
			try {
				Downloadable item = data.getItem();
				item.setContentlength(contentLength);
				createOrupdateDb(false, item, false);
			}  catch(Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * Marks the bean stopped and frees its running slot.
		 */
		@Override
		public void onStoping(ManagerBean data) {
			data.setStatus(DownloadStatus.STOPED);
			changeStatus(DownloaderConstants.PROCESS_STOPING, data);
			runSubThreadCommand(new RunWaitItemsCommand(data));
		}
		
		/**
		 * Records the elapsed time and takes the bean out of the wait queue, which marks it
		 * `CANCLE`.
		 */
		@Override
		public void onStopPrepare(ManagerBean data) {
			reportDownloadEnd(data);
			removeWaitItems(data);
		}

		@Override
		public void onStoped(ManagerBean data) {
			changeStatus(DownloaderConstants.PROCESS_STOPED, data);
			runSubThreadCommand(new RunWaitItemsCommand(data));
		}
		
		@Override
		public void onErrorPrepare(ManagerBean data) {
			reportDownloadEnd(data);
		}
		
		/**
		 * Only recomputes the cached texts; `onProgress` forwards them.
		 */
		@Override
		public void onProgressPrepare(long progress, long len, ManagerBean data) {
			calculateProgress(data, progress, len);
		}
		
		@Override
		public void onProgress(long progress, long len, ManagerBean data) {
			for (DownloadWraperListener listener : wrapListeners) {
				try {
					listener.onProgress(data, progress, len, data.getPreviousSizeText(), data.getPreviousPercentText());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Schedules the row and file deletion together with the slot refill; the two may run in
		 * either order.
		 */
		@Override
		public void onCanceling(ManagerBean data) {
			changeStatus(DownloaderConstants.PROCESS_CANCELING, data);
			runSubThreadCommand(new CancelCommand(data, true));
			runSubThreadCommand(new RunWaitItemsCommand(data));
		}
		
		@Override
		public void onCancelPrepare(ManagerBean data) {
			reportDownloadEnd(data);
		}
		
		@Override
		public void onCanceled(ManagerBean data) {
			changeStatus(DownloaderConstants.PROCESS_CANCELED, data);
		}

		@Override
		public void onError(Integer errorCode, Integer status, String ex, ManagerBean data) {
			Log.d("jht", "errorCode:"+errorCode);
			// CONN_ERROR is the code initTask raises when there is no network. Beans recorded here are
			// removed again in onPrepare.
			if (errorCode == DownloaderConstants.ERROR_CODE_NETWORK_TIMEOUT || errorCode == DownloaderConstants.ERROR_CODE_NETWORK_NOT_HOST
					|| errorCode == DownloaderConstants.ERROR_CODE_NETWORK_CONN_ERROR) netErrorTask.add(data);
			// Codes at or below -7000, which covers the manager's own -7000, -7004, -7005 and
			// -8000, leave the bean untouched and notify no one. The -6000 code from the checker
			// passes.
			if (errorCode > -7000) {
				data.setErrorMsg(ex == null ? "" : ex);
				data.setStatus(DownloadStatus.ERROR);
				data.setErrorCode(errorCode);
				for (DownloadWraperListener listener : wrapListeners) {
					try {
						listener.onError(data.getItem().getDownloaderVersion(), errorCode, status, data);
					} catch(Throwable e) {
						e.printStackTrace();
					}
				}
				runSubThreadCommand(new RunWaitItemsCommand(data));
			}
		}
		
		/**
		 * Type -2 makes the next database load treat the item as finished.
		 */
		@Override
		public void onCompletePrepare(ManagerBean data) {
			Log.i("mzw_downloader", "onCompletePrepare");
			reportDownloadEnd(data);
			try {
				Downloadable item = data.getItem();
				item.setType(-2);
				createOrupdateDb(false, item, true);
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * Moves the item out of the in-progress records and into history unless it is PSP or NES,
		 * then clears the sampling fields and refills the slot. Once type -2 is set, re-sorting
		 * the group also moves a PSP/NES item into the not-installed list.
		 */
		@Override
		public void onComplete(ManagerBean data) {
			Log.i("mzw_downloader", "onComplete");
			data.setTask(null);
			data.setErrorCode(0);
			Downloadable item = data.getItem();
			downloadRecords.remove(item);
			//刷新对应分组的列表
			GameItem gameItem = (GameItem)item;
			sortGameItemGroupByStorageKey(getGameItemStorageRootPath(gameItem));
			if (!historyRecords.containsKey(data) && !KyxUtils.isPspGameType(item.getFileType()) && !item.getFileType().contains("nes")) {
				data.setType(1);
				historyRecords.put(data.getItem(), data);
			}
			data.setStatus(DownloadStatus.DOWNLOADED);
			downloadListener.onDataChanged();
			data.setPreviousLen(0L);
			data.setPreviousPercentText("");
			data.setPreviousProgress(0L);
			data.setPreviousSizeText("");
			data.setPreviousTime(0L);
			changeStatus(DownloaderConstants.PROCESS_COMPLETE, data);
			runSubThreadCommand(new RunWaitItemsCommand(data));
		}
		
		/**
		 * The first call only seeds the sample; later calls update the texts once more than
		 * `updateRate` ms have passed. The percent is truncated, and text above 100 is capped at
		 * `100%`. For speed, a size like `1.23 MB` becomes `1.23 M/s`; the text is split at the
		 * character before `/` into `1.23 ` and `M/s`, then formatted as `1.2M/s`.
		 */
		@SuppressLint("DefaultLocale") 
		private void calculateProgress(ManagerBean data, long progress, long len) {
			try {
				if (data.getPreviousTime() == 0) {
					data.setPreviousTime(System.currentTimeMillis());
					data.setPreviousProgress(progress);
					data.setPreviousLen(len);
				} else {
					long time = System.currentTimeMillis();
					time = time - data.getPreviousTime();
					if (time > updateRate) {
						int percent = (int)((double)progress / len * 100);
						String percentText =  percent > 100 ? "100%" : new StringBuilder().append(percent).append("%").toString();
						String progressText = Formatter.formatFileSize(context, progress);
						String currentLoaded = new StringBuilder().append(progressText).append("/").append(Formatter.formatFileSize(context, len)).toString();
						//网速:本次与上次进度之差
						long nowSpeed = progress - data.getPreviousProgress();
						String speed = new StringBuilder().append(Formatter.formatFileSize(context, nowSpeed)).append("/s").toString().toLowerCase().replace("b", "");
						speed = speed.replace("k", "K");
						speed = speed.replace("m", "M");
						String suffix = speed.substring(speed.lastIndexOf("/") - 1);
						String speedValue = speed.substring(0, speed.lastIndexOf("/") - 1);
						if(speed.contains("M")) {
							speed = df_m_speed.format(Double.valueOf(speedValue)) + suffix;
						} else {
							speed = df_k_speed.format(Double.valueOf(speedValue)) + suffix;
						}
						data.setPreviousTime(System.currentTimeMillis());
						data.setPreviousProgress(progress);
						data.setPreviousPercentText(percentText);
						data.setPreviousSpeedText(speed);
						data.setPreviousSpeed(nowSpeed);
						data.setPreviousLen(len);
						data.setCurrentLoaded(currentLoaded);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Forwards drive changes to every listener, printing any listener's exception.
		 */
		@Override
		public void onDriveChange(ManagerBean data) {
			for (DownloadWraperListener listener : wrapListeners) {
				try {
					listener.onDriveChanged(data);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Saves the item before telling listeners about the loaded URL; a failed save is printed
		 * and listeners are still notified.
		 */
		@Override
		public void onUrlLoaded(ManagerBean data, String url) {
			try {
				Downloadable item = data.getItem();
				createOrupdateDb(false, item, false);
			}  catch(Throwable e) {
				e.printStackTrace();
			}
			for (DownloadWraperListener listener : wrapListeners) {
				try {
					listener.onUrlLoaded(data);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Every listener receives the same `StringBuilder`, so each one sees what earlier
		 * listeners wrote into it.
		 */
		@Override
		public void onShowVCode(String vcode, StringBuilder result) {
			for (DownloadWraperListener listener : wrapListeners) {
				try {
					listener.onVCodeCall(vcode, result);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
