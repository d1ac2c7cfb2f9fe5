/*
 * Home screen that fetches a game list from a server, shows it in a RecyclerView, and lets the
 * user download each game and install it onto a device reached by IP over Wi-Fi. onCreate wires
 * things in order: it reconnects to the stored device IP, starts a Timer that retries that
 * connection, registers download and install listeners on the singleton managers and two broadcast
 * receivers, then builds the views, requests the list, builds the device-picker overlay and shows
 * the Wi-Fi state. Download and install callbacks copy progress and status into the matching
 * adapter row through getRefreshPosition and repaint only rows on screen. Shared preferences hold
 * the connected IP and a connected flag; ConnectDeviceListener writes them and the install button
 * reads them. onDestroy undoes each registration and cancels the Timer.
 */
package com.bridador.helper.modules.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridador.helper.HelperApplication;
import com.bridador.helper.R;
import com.bridador.helper.core.dir.Dir;
import com.bridador.helper.core.dir.DirManager;
import com.bridador.helper.core.download.utils.DownloadTools;
import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.core.http.DaoListener;
import com.bridador.helper.core.http.DaoRequest;
import com.bridador.helper.core.http.ResponseResult;
import com.bridador.helper.core.http.impl.URLConnectionDaoAPI;
import com.bridador.helper.core.http.utils.HttpErrors;
import com.bridador.helper.core.http.utils.HttpUtils;
import com.bridador.helper.core.install.InstallListener;
import com.bridador.helper.core.install.domain.Mainifest;
import com.bridador.helper.core.manager.DownloadManagerImpl;
import com.bridador.helper.core.manager.InstallManagerImpl;
import com.bridador.helper.core.manager.ManagerBean;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.bridador.helper.core.manager.listener.DownloadWraperListener;
import com.bridador.helper.modules.base.BaseActivity;
import com.bridador.helper.modules.detail.KuaiHelperDetailActivity;
import com.bridador.helper.modules.domain.DownloadPaths;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.scan.KyxConnectionDeviceimpl;
import com.bridador.helper.modules.scan.KyxDeviceInfo;
import com.bridador.helper.modules.scan.ScanDeviceActivity;
import com.bridador.helper.modules.scan.ScanDeviceListener;
import com.bridador.helper.modules.service.KyxService;
import com.bridador.helper.modules.utils.KyxUtils;
import com.bridador.helper.modules.utils.LogUtil;
import com.bridador.helper.modules.utils.MobileUtils;
import com.bridador.helper.modules.utils.SettingSharedPreferences;
import com.bridador.helper.modules.utils.ToastUtils;
import com.bridador.helper.modules.utils.UmengStatistics;
import com.bridador.helper.modules.utils.ViewUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KuaiHelperIndexActivity extends BaseActivity {
	/**
	 * 刷新数据
	 */
	public static final String REFRESH_ACTION = "query_db_complete_refresh_index";
	/**
	 * Singleton fetched in onCreate; notifyRecylerAdapter repaints the list only once this manager
	 * reports isInited.
	 */
	private DownloadManagerImpl downloadManagerImpl;
	private RecyclerView recyclerView;
	/**
	 * Built at field initialisation with this activity; getRefreshPosition reads its visible
	 * range, so it must stay the manager set on recyclerView in initViews.
	 */
	LinearLayoutManager layoutManager = new LinearLayoutManager(this);
	/**
	 * Clears the double-back exit flag. exit() posts message 0 here after 2000 ms, and any what
	 * other than 9 resets isExit, so a second BACK must come within that window to close the app.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 9) {
				isExit = false;
			}
		}
	};
	/**
	 * Handles the "kyx_helper_refresh_connect" action registered in registerBroadcast by
	 * reconnecting to the stored IP as the selected device, the same work the Timer task does.
	 */
	private BroadcastReceiver refreshConnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ip = SettingSharedPreferences.getInstance().getString(
					SettingSharedPreferences.CONNECT_IP);
			refreshConnectDevice(ip, true);
		}

	};
	private URLConnectionDaoAPI dao;
	private IndexRecylerAdapter recycleAdapter;
	private View mErrorInclude, mEmptyInclude, mLoadEmpty;
	private View errorLayout, networkErrorLayout;
	private Button connectBtn;
	private ImageView kyxLoading;
	private AnimationDrawable loadAnim;
	private ListView dialogLv;
	private TextView wifiTv, connectDeviceName;
	/**
	 * Total reported by the server in the last successful list response.
	 */
	private int total = 0;
	private View dialogTopv, dialogBottomv;
	private RelativeLayout noWifiRl;
	private Button settingWifi, errorBtn;
	private View dialogContent, connect_layout;
	private Context mContext;
	private final int operate_connect = 0x01;
	private BroadcastReceiver dbRefreshIndexDataReceiver;
	private ImageView refreshImg;
	private LinearLayout refreshButton;
	private ConnectDeviceAdapter connectDeviceAdapter;
	private boolean isfirst = true;
	private ConnectDeviceListener connectListener;
	/**
	 * Request code for the detail screen; onActivityResult acts only on results carrying this
	 * code.
	 */
	public final int DETAIL_RESULT_CODE = 2015417;
	private View rootView;
	/**
	 * Drives the periodic reconnect task; created in onCreate and cancelled in onDestroy.
	 */
	private Timer timer;

	public IndexRecylerAdapter getRecycleAdapter() {
		return recycleAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The root is inflated by hand so that initViews and initDialogView can look up children
		// on it after setContentView.
		rootView = View.inflate(mContext, R.layout.activity_index_layout, null);
		setContentView(rootView);
		connectListener = new ConnectDeviceListener();
		String ip = SettingSharedPreferences.getInstance().getString(
				SettingSharedPreferences.CONNECT_IP);
		// connectListener must already exist because it is passed into the connection call;
		// nothing happens off Wi-Fi or with no stored IP.
		refreshConnectDevice(ip, true);
		timer = new Timer();
		// The first reconnect runs after 20 s, then every 10 s, on the Timer's own thread; results
		// reach the UI only through runOnUiThread in ConnectDeviceListener. onDestroy cancels it.
		timer.schedule(task, 20000, 10 * 1000);
		downloadManagerImpl = DownloadManagerImpl.getInstance(mContext);
		// Both listeners are removed again in onDestroy; each is an inner instance holding this
		// activity.
		downloadManagerImpl.registerWrapListener(downloadListener);
		InstallManagerImpl.getInstance(this).registerListener(installListener);
		// 注册数据库刷新广播接收器
		registDBRefreshIndexBroadCastReveiver();
		initViews();
		// Must follow initViews: the request's onPrepare, onLoaded and onError callbacks touch
		// kyxLoading, loadAnim and the error layouts that initViews looks up.
		loadData();
		initDialogView();
		// Needs wifiTv from initViews; off Wi-Fi it also clears the stored connected flag.
		refreshWifi();
		registerBroadcast();
	}

	private void initViews() {
		mErrorInclude = rootView.findViewById(R.id.kyx_error_layout);
		mEmptyInclude = rootView.findViewById(R.id.kyx_empty_layout);

		networkErrorLayout = rootView.findViewById(R.id.kyx_network_error);
		errorLayout = rootView.findViewById(R.id.kyx_loading_error);
		errorBtn = (Button) rootView.findViewById(R.id.kyx_network_error_brn);
		errorBtn.setOnClickListener(onClickListener);

		mLoadEmpty = rootView.findViewById(R.id.kyx_loading_empty_1);

		// The loading view's background must be an AnimationDrawable or this cast fails; the
		// animation runs until onLoaded stops it.
		kyxLoading = (ImageView) findViewById(R.id.kyx_loading);
		loadAnim = (AnimationDrawable) kyxLoading.getBackground();
		loadAnim.start();
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.kyx_helper_listview);

		connectBtn = (Button) rootView.findViewById(R.id.kyx_idnex_connect_btn);
		// Stores the operation value on the button under the kyx_opearte_id key; the click handler
		// below dispatches on the view id.
		connectBtn.setTag(R.string.kyx_opearte_id, operate_connect);
		connectBtn.setOnClickListener(onClickListener);

		recycleAdapter = new IndexRecylerAdapter(mContext);
		recycleAdapter
				.setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener);
		recycleAdapter.setInstallBtnClickListener(onClickListener);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(recycleAdapter);
		// Without a null animator, each notifyItemChanged fired by the progress callbacks would
		// run the default change animation on the row.
		recyclerView.setItemAnimator(null);
		wifiTv = (TextView) findViewById(R.id.kyx_idnex_connect_msg_small);
		connectDeviceName = (TextView) findViewById(R.id.kyx_idnex_connect_msg_big);
		connect_layout = rootView.findViewById(R.id.kyx_index_connect_dialog);
		connect_layout.setOnClickListener(onClickListener);
	}

	private void loadData() {
		// A fresh dao per call, so the retry button on the network error view simply repeats this
		// whole request.
		dao = new URLConnectionDaoAPI();
		dao.setCachePath(DirManager.getInstance().getPath(Dir.CACHE_SERVERS));
		DaoRequest req = new DaoRequest();
		// The query string is the default GET parameters HttpUtils builds for this same endpoint,
		// joined with "?"; the response may be served from the CACHE_SERVERS cache because
		// setCache is on.
		String url = ApiUrl.api_51kuaiapp_list()
				+ "?"
				+ HttpUtils.createDefaultGetUrl(this,
						ApiUrl.api_51kuaiapp_list());
		req.setUrl(url);
		req.setCache(true);
		dao.get(req, categoryListener);
	}

	/**
	 * 下载
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row install buttons arrive through setInstallBtnClickListener; downAndInstall
			// expects them to carry the kyx_index_opearte id and their GameItem as the view tag.
			int operation = v.getId();
			switch (operation) {
			case R.id.kyx_idnex_connect_btn:
				// 显示连接dialog界面
				showDialog();
				break;
			case R.id.kyx_index_opearte:
				// 后台操作安装游戏
				downAndInstall(v);
				break;
			case R.id.kyx_index_connect_dialog:
				showDialog();
				break;
			case R.id.kyx_network_error_brn:
				loadData();
			}
		}

		/**
		 * 1、判断是否已连接 2、没有连接则提示连接wifi 3、已下载则安装 4、否则下载游戏
		 */
		private void downAndInstall(View v) {
			// The flag is set when ConnectDeviceListener confirms a selected IP and cleared on
			// connection error or when Wi-Fi is lost; while it is false the tap only shows a
			// toast.
			boolean isconnect = SettingSharedPreferences.getInstance()
					.getBoolean(SettingSharedPreferences.IS_CONNECT_IP, false);
			if (isconnect) {
				GameItem mGameItem = (GameItem) v.getTag();
				if (mGameItem != null) {
					ManagerBean bean = downloadManagerImpl
							.getHistoryBean(mGameItem);
					// The download history bean decides the path: a finished download goes
					// straight to the installer, otherwise a new download starts.
					if (KyxUtils.isAppDown(bean)) { // 已经下载完成
						InstallManagerImpl
								.getInstance(getApplicationContext()).install(
										bean);
					} else if (mGameItem != null) { // 没有下载，下载游戏
						DownloadPaths[] downloadPaths = mGameItem
								.getDownloadPaths();
						if (downloadPaths != null && downloadPaths.length != 0) {
							// Only the first download path is used. downloadGameItem is the same
							// object as mGameItem, so the URL, drive id, backup URL and parse flag
							// are written onto the list row's own item before the download starts.
							DownloadPaths downloadPath = downloadPaths[0];
							if (downloadPath != null) {
								GameItem downloadGameItem = mGameItem;
								downloadGameItem
										.setApkpath(downloadPath.getUrl());
								downloadGameItem.setDriveType(downloadPath
										.getId());
								downloadGameItem.setDefaultDownloadPath(downloadPath.getBackup());
								downloadGameItem.setNeedLoadUrl(downloadPath.isParse());
								downloadManagerImpl.start(mGameItem);
								UmengStatistics.gameDownload(
										KuaiHelperIndexActivity.this, mGameItem);
							}
						}
					}
				}
			} else {
				ToastUtils.toastShow(
						mContext,
						mContext.getString(R.string.index_dialog_connect_wifi_t));
			}
		}
	};

	private IndexRecylerAdapter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener = new IndexRecylerAdapter.OnRecyclerViewItemClickListener() {

		@Override
		public void onItemClick(View view, GameItem mGameItem) {
			if (mGameItem != null) {
				Intent intent = new Intent(KuaiHelperIndexActivity.this,
						KuaiHelperDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("mGameItem", mGameItem);
				intent.putExtras(bundle);
				// The item travels as a Parcelable under "mGameItem"; changes made on the detail
				// screen come back through onActivityResult.
				startActivityForResult(intent, DETAIL_RESULT_CODE);
			}
		}
	};

	private DaoListener<ResponseResult<GameItem>> categoryListener = new DaoListener<ResponseResult<GameItem>>() {

		@Override
		public void onPrepare() {
			// The spinner is shown and both the error and empty overlays hidden before every
			// request, including retries.
			kyxLoading.setVisibility(View.VISIBLE);
			mErrorInclude.setVisibility(View.GONE);
			mEmptyInclude.setVisibility(View.GONE);
		}

		@Override
		public void onPrepareLoaded(Object tag) {
		}

		@Override
		public void onLoaded(ResponseResult<GameItem> result, Object tag) {
			// Only the frame animation stops here; the spinner view is hidden by
			// notifyRecylerAdapter, which waits until the download manager is initialised.
			loadAnim.stop();
			total = result.getTotal();
			recycleAdapter.setDatas(result.getRows());
			notifyRecylerAdapter();
			return;
		}

		@Override
		public void onError(int errorCode, Object tag) {
			kyxLoading.setVisibility(View.GONE);
			mErrorInclude.setVisibility(View.VISIBLE);
			mErrorInclude.setFocusable(true);
			mErrorInclude.setFocusableInTouchMode(true);
			// An IO error with the network off shows the network error layout with its retry
			// button; with the network on, both sub-layouts keep their current visibility.
			if (errorCode == HttpErrors.IOEXCEPTION) { // 网络异常
				boolean isNetworkEnable = MobileUtils.isNetworkEnable(mContext);
				if (!isNetworkEnable) {
					networkErrorLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}
			} else {
				// A failed reload keeps rows already shown; the loading error view appears only
				// for an empty list (the count includes the header row).
				if (recycleAdapter != null && recycleAdapter.getItemCount() <= 1) {
					errorLayout.setVisibility(View.VISIBLE);
					networkErrorLayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onEmpty(Object tag) {
			// An empty response shows the empty overlay and leaves any existing adapter rows
			// unchanged.
			kyxLoading.setVisibility(View.GONE);
			mEmptyInclude.setVisibility(View.VISIBLE);
			mLoadEmpty.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Called both from onLoaded and from the REFRESH_ACTION receiver, so the full repaint happens
	 * on whichever call finds the list set and the download manager initialised.
	 */
	public void notifyRecylerAdapter() {
		if (downloadManagerImpl != null && downloadManagerImpl.isInited()
				&& recycleAdapter != null) {
			kyxLoading.setVisibility(View.GONE);
			recycleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 注册广播，数据库查询完成后刷新列表。
	 */
	private void registDBRefreshIndexBroadCastReveiver() {
		// Rebuilt on each registration; onDestroy unregisters the instance held in this field.
		dbRefreshIndexDataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				notifyRecylerAdapter();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REFRESH_ACTION);
		registerReceiver(dbRefreshIndexDataReceiver, intentFilter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Receives DownloadManagerImpl events. Progress and status events update the matching row
	 * directly; error toasts are posted with runOnUiThread.
	 */
	private DownloadWraperListener downloadListener = new DownloadWraperListener() {

		@Override
		public void onDriveChanged(ManagerBean bean) {
			LogUtil.d("onDriveChanged");
			
		}

		@Override
		public void onUrlLoaded(ManagerBean bean) {
			LogUtil.d("onUrlLoaded");
		}

		@Override
		public void onVCodeCall(String VCodePath, StringBuilder vcode) {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
			LogUtil.d("onVCodeCall");
		}

		@Override
		public void onDataChanged() {
			LogUtil.d("onDataChanged");
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}

		@Override
		public void onProgress(ManagerBean bean, long progressValue, long len,
				String speed, String percent) {
			long time = System.currentTimeMillis();
			// Throttles row updates to one per second, measured against the bean's update time,
			// which the install progress callback stamps. Example: 512 of 2048 bytes gives (512 /
			// 2048) * 100 = 25. Zero progress over zero length gives NaN, which casts to 0 and is
			// skipped by the check below.
			if ((time - bean.getUpdateTime()) > 1000) { // 1秒刷新一次
				int progress = (int) (((double) bean.getPreviousProgress() / bean
						.getPreviousLen()) * 100);
				if (progress > 0) {
					LogUtil.i(progress + "");
					GameItem item = (GameItem) bean.getItem();
					item.setProgress(progress);
					item.setCurrentSize(bean.getPreviousProgress());
					item.setSpeed(bean.getPreviousSpeedText());
					// Copies progress, size and speed onto the row and returns its adapter
					// position, or -1 if the row is off screen, so hidden rows are updated in data
					// only.
					int refreshPosition = getRefreshPosition(item,
							bean.getStatus(), true);
					if (refreshPosition != -1) {
						recycleAdapter.notifyItemChanged(refreshPosition);
					}
				}
			}

		}

		@Override
		public void onError(long downloadVersion, final int errorCode,
				int status, ManagerBean bean) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The error code is mapped to a string resource by DownloadTools before the
					// toast is shown.
					String errorStr = mContext.getResources().getString(
							DownloadTools.getErrorStringId(errorCode));
					ToastUtils.toastShow(mContext, errorStr);
				}
			});
		}

		@Override
		public void onChangeStatus(int result, ManagerBean bean) {
			// Starting and started show a "download begun" toast and refresh the row; downloaded
			// and waiting only refresh the row; any other status is ignored here.
			if (bean.getStatus() == DownloadStatus.STARTING
					|| bean.getStatus() == DownloadStatus.STARTED) {
				ToastUtils.toastShow(
						mContext,
						((GameItem) bean.getItem()).getTitle()
								+ " "
								+ mContext.getResources().getString(
										R.string.kyx_down_bengin));
				GameItem item = (GameItem) bean.getItem();
				int refreshPosition = getRefreshPosition(item,
						bean.getStatus(), true);
				if (refreshPosition != -1) {
					recycleAdapter.notifyItemChanged(refreshPosition);
				}
			}
			if (bean.getStatus() == DownloadStatus.DOWNLOADED) {
				GameItem item = (GameItem) bean.getItem();
				int refreshPosition = getRefreshPosition(item,
						bean.getStatus(), true);
				if (refreshPosition != -1) {
					recycleAdapter.notifyItemChanged(refreshPosition);
				}
			}
			if (bean.getStatus() == DownloadStatus.WAIT) {
				GameItem item = (GameItem) bean.getItem();
				int refreshPosition = getRefreshPosition(item,
						bean.getStatus(), true);
				if (refreshPosition != -1) {
					recycleAdapter.notifyItemChanged(refreshPosition);
				}
			}
		}
	};

	/**
	 * Receives InstallManagerImpl events for beans installed from this screen; most callbacks only
	 * log.
	 */
	private InstallListener<ManagerBean> installListener = new InstallListener<ManagerBean>() {
		@Override
		public void onSuccess(ManagerBean data, Boolean showTips) {
			LogUtil.d("InstallListener onSuccess");
			ToastUtils.toastShow(
					mContext,
					((GameItem) data.getItem()).getTitle()
							+ mContext.getString(R.string.kyx_down_complete));
			// The row is marked INSTALL_SUCCESS so it stops showing install progress.
			int refreshPosition = getRefreshPosition((GameItem) data.getItem(),
					DownloadStatus.INSTALL_SUCCESS, true);
			if (refreshPosition != -1) {
				recycleAdapter.notifyItemChanged(refreshPosition);
			}
		}

		@Override
		public void onLoadAttributes(ManagerBean bean, Mainifest main,
				String packageName) {
			LogUtil.d(" InstallListener onLoadAttributes");
		}

		@Override
		public void onPrepare(Boolean useRoot, ManagerBean data) {
			// Marks the bean as verifying; verifyComplete clears the mark and sets the item to 100
			// percent.
			data.setVerify(true);

		}

		@Override
		public void onError(Integer ret, Throwable t, ManagerBean bean) {
			LogUtil.d(" InstallListener onError");
			String installFail = mContext
					.getString(R.string.kyx_install_fail);
			// The install-fail toast always shows first; a return code of 2022 then adds the
			// connect-exception message, and any other code shows install-fail again.
			ToastUtils.toastShow(mContext, installFail);
			String connectFailMsg = mContext
					.getString(R.string.kyx_connect_exception);
			if (ret == 2022) {
				ToastUtils.toastShow(mContext, connectFailMsg);
			} else if (ret == 2022) {
				ToastUtils.toastShow(mContext, connectFailMsg);
			} else {
				ToastUtils.toastShow(mContext, installFail);
			}
			// The row is refreshed with INSTALL_SUCCESS, the same status the success callback and
			// a detail-screen cancel use.
			int refreshPosition = getRefreshPosition((GameItem) bean.getItem(),
					DownloadStatus.INSTALL_SUCCESS, true);
			if (refreshPosition != -1) {
				recycleAdapter.notifyItemChanged(refreshPosition);
			}
		}

		@Override
		public void onCancel(ManagerBean data) {
			LogUtil.d(" InstallListener onCancel");
		}

		@Override
		public void notifyData() {
			LogUtil.d(" InstallListener notifyData");
		}

		@Override
		public void onLaunchSystemInstall(ManagerBean data) {
			LogUtil.d(" InstallListener onLaunchSystemInstall");
		}

		@Override
		public void onProgress(Long totalProgress, Long totalSize,
				Long currentItemProgress, Long currentItemSize,
				ManagerBean data) {
			LogUtil.d(" InstallListener onProgress");
			// Stamping the update time here also resets the one-second throttle in the download
			// progress callback, since both read the same bean field.
			data.setUpdateTime(System.currentTimeMillis());
			int progress = (int) (((double) data.getPreviousProgress() / data
					.getPreviousLen()) * 100);
			GameItem item = (GameItem) data.getItem();
			item.setProgress(progress);
			item.setCurrentIntallSize(data.getPreviousProgress());
			// Passes false as the download flag, unlike the download callbacks, and records the
			// installed size rather than the downloaded size.
			int refreshPosition = getRefreshPosition(item, data.getStatus(),
					false);
			if (refreshPosition != -1) {
				recycleAdapter.notifyItemChanged(refreshPosition);
			}
		}

		@Override
		public void onInstallApk(ManagerBean data) {
			LogUtil.d(" InstallListener onInstallApk");
		}

		@Override
		public boolean continueProcess() {
			LogUtil.d(" InstallListener continueProcess");
			return false;
		}

		@Override
		public void verifyComplete(ManagerBean data) {
			data.setVerify(false);
			GameItem item = (GameItem) data.getItem();
			// Setting the item's progress to 100 does not trigger a repaint; the row picks it up
			// on its next refresh.
			item.setProgress(100);
		}

		@Override
		public void onConfirmDataPath(String path, ManagerBean data,
				String packageName) {
			LogUtil.d(" InstallListener onConfirmDataPath");

		}

	};

	/**
	 * 刷新回退的item位置
	 */
	private int getRefreshPosition(GameItem item,
			DownloadStatus downloadStatus, boolean isdownload) {
		// Scans every row and copies progress, sizes, speed, status and the download flag from
		// item onto each row equal to it; with duplicates, the last match sets the position. Data
		// index and adapter position differ by one, because the adapter has a leading header row.
		// Example: a match at data index 3 while adapter positions 0 to 5 are visible returns 4; a
		// match outside the range returns -1, and callers then skip notifyItemChanged.
		int firstPos = layoutManager.findFirstVisibleItemPosition();
		int lastPos = layoutManager.findLastVisibleItemPosition();
		int position = -1;
		List<GameItem> datas = recycleAdapter.getDatas();
		for (int index = 0; index < datas.size(); index++) {
			GameItem gameItem = datas.get(index);
			if (item.equals(gameItem)) {
				position = index;
				gameItem.setProgress(item.getProgress());
				gameItem.setCurrentSize(item.getCurrentSize());
				gameItem.setSpeed(item.getSpeed());
				gameItem.setRefresh(true);
				gameItem.setDownload(isdownload);
				gameItem.setStatus(downloadStatus);
				gameItem.setCurrentIntallSize(item.getCurrentIntallSize());
			}
		}
		if (position >= firstPos && position <= lastPos) {
			position = position + 1;
		} else {
			position = -1;
		}
		return position;
	}

	/**
	 * The transparent strips above and below the overlay close it; the settings button opens the
	 * system settings screen and closes the overlay.
	 */
	private View.OnClickListener onDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.index_dialog_top_v:
				dialogContent.setVisibility(View.GONE);
				break;
			case R.id.index_dialog_bottom_v:
				dialogContent.setVisibility(View.GONE);
				break;
			case R.id.index_dialog_setting_wifi_btn:
				startActivityForResult(new Intent(
						android.provider.Settings.ACTION_SETTINGS), 33333);
				dialogContent.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private void initDialogView() {
		settingWifi = (Button) findViewById(R.id.index_dialog_setting_wifi_btn);
		noWifiRl = (RelativeLayout) findViewById(R.id.index_dialog_no_wifi_rl);
		dialogContent = findViewById(R.id.index_dialog_content);
		dialogTopv = findViewById(R.id.index_dialog_top_v);
		dialogBottomv = findViewById(R.id.index_dialog_bottom_v);
		dialogTopv.setOnClickListener(onDialogClickListener);
		dialogBottomv.setOnClickListener(onDialogClickListener);
		dialogLv = (ListView) findViewById(R.id.index_dialog_lv);
		settingWifi.setOnClickListener(onDialogClickListener);
		// 添加到终点头
		View head = View.inflate(KuaiHelperIndexActivity.this,
				R.layout.activity_index_dialog_head, null);
		refreshImg = (ImageView) head.findViewById(R.id.kyx_connect_refresh_img);
		refreshButton = (LinearLayout) head
				.findViewById(R.id.kyx_connect_head);
		View foot = View.inflate(KuaiHelperIndexActivity.this,
				R.layout.activity_index_dialog_foot, null);
		// Header and footer are inflated outside the normal hierarchy, so they are rescaled by
		// hand like the rest of the layout.
		ViewUtils.relayoutViewHierarchy(head, ViewUtils.SCALE);
		ViewUtils.relayoutViewHierarchy(foot, ViewUtils.SCALE);
		dialogLv.addHeaderView(head);
		dialogLv.addFooterView(foot);
		connectDeviceAdapter = new ConnectDeviceAdapter(
				KuaiHelperIndexActivity.this);
		dialogLv.setAdapter(connectDeviceAdapter);
		dialogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row can only be tapped while the overlay is open, so this showDialog call
				// closes it.
				if (position != 0) { // 头部刷新
					showDialog();
					if (position == dialogLv.getCount() - 1) {// 底部进入扫描设备界面
						goConnectActivity();
					} else {
						KyxDeviceInfo deviceInfo = connectDeviceAdapter
								.getItem(position - 1);
						if (deviceInfo != null) {
							// Connecting as the selected device means a successful reply stores
							// this IP and marks the app connected.
							refreshConnectDevice(deviceInfo.getIp(), true);
						}
					}
				}
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spin lasts a fixed second, however long the device list takes to refresh.
				startAnim();
				connectDeviceAdapter.notifyAdapter();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stopAnim();
					}
				}, 1 * 1000);
			}
		});
	}

	private void goConnectActivity() {
		Intent intent = new Intent(KuaiHelperIndexActivity.this,
				ScanDeviceActivity.class);
		startActivity(intent);
	}

	/**
	 * Toggles the overlay. When it opens on Wi-Fi, the device list is shown and refreshed;
	 * otherwise a no-Wi-Fi panel with a settings button is shown instead.
	 */
	private void showDialog() {
		if (dialogContent.getVisibility() == View.VISIBLE) {
			dialogContent.setVisibility(View.GONE);
		} else {
			dialogContent.setVisibility(View.VISIBLE);
			if (MobileUtils.isWifi(this)) {
				dialogLv.setVisibility(View.VISIBLE);
				connectDeviceAdapter.notifyAdapter();
				noWifiRl.setVisibility(View.GONE);
			} else {
				dialogLv.setVisibility(View.GONE);
				noWifiRl.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Connection results may arrive off the UI thread, including from the Timer, so every callback
	 * switches to the UI thread before touching preferences or views.
	 */
	private class ConnectDeviceListener implements
			ScanDeviceListener<KyxDeviceInfo> {
		@Override
		public void onsuccess(final KyxDeviceInfo data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A reply for a selected IP makes it the connected device; any other reply
					// only adds the device to the application-wide list. Every call in this class
					// asks for a selected IP.
					if (data.isSettingIp()) {
						SettingSharedPreferences.getInstance().setBoolean(
								SettingSharedPreferences.IS_CONNECT_IP, true);
						SettingSharedPreferences.getInstance().setString(
								SettingSharedPreferences.CONNECT_IP, data.getIp());
						refreshWifi();
						refreshConnectStatus();
					} else {
						HelperApplication.addDevice(data);
					}
					connectDeviceAdapter.notifyAdapter();
				}
			});
		}

		@Override
		public void onerror(final int errorCode, final String ip) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only ERROR_1 drops the connection and removes the device from the list;
					// other error codes change nothing.
					if (errorCode == KyxConnectionDeviceimpl.ERROR_1) {
						SettingSharedPreferences.getInstance().setBoolean(
								SettingSharedPreferences.IS_CONNECT_IP, false);
						refreshWifi();
						refreshConnectStatus();
						HelperApplication.removeDevice(ip);
						connectDeviceAdapter.notifyAdapter();
					}
				}
			});
		}
	}

	/**
	 * Does nothing off Wi-Fi or with an empty IP. It is also called on the Timer thread, which is
	 * why the listener callbacks post back to the UI thread.
	 */
	private void refreshConnectDevice(String ip, boolean isSettingIp) {
		if (MobileUtils.isWifi(this) && !TextUtils.isEmpty(ip)) {
			KyxConnectionDeviceimpl.connectDevice(ip, connectListener,
					isSettingIp, true);
		}
	}

	private void refreshWifi() {
		// Leaving Wi-Fi clears the connected flag, so install taps are refused until a device
		// answers again.
		if (MobileUtils.isWifi(this)) {
			wifiTv.setText(getString(R.string.index_wifi_tip,
					MobileUtils.getSSID(this)));
		} else {
			SettingSharedPreferences.getInstance().setBoolean(
					SettingSharedPreferences.IS_CONNECT_IP, false);
			wifiTv.setText(getString(R.string.index_wifi_no_tip));
		}
	}

	private void refreshConnectStatus() {
		boolean isconnect = SettingSharedPreferences.getInstance()
				.getBoolean(SettingSharedPreferences.IS_CONNECT_IP, false);
		if (isconnect) {
			String ip = SettingSharedPreferences.getInstance().getString(
					SettingSharedPreferences.CONNECT_IP);
			if (!TextUtils.isEmpty(ip)) {
				// The device name comes from the application-wide list by IP; an unknown IP shows
				// the label with an empty name.
				KyxDeviceInfo deviceInfo = HelperApplication
						.getKyxDeviceInfo(ip);
				connectDeviceName
						.setText(getString(R.string.index_connect_t,
								deviceInfo != null ? deviceInfo
										.getDevicename() : ""));
			}
		} else {
			connectDeviceName
					.setText(getString(R.string.index_dialog_connect_wifi_t));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Extras are checked in the order stop, cancel, installwait: stop takes the item from the
		// download bean found for the returned game, cancel marks the row INSTALL_SUCCESS and
		// installwait marks it INSTALL_WAIT; with none of them set, nothing is refreshed.
		if (requestCode == DETAIL_RESULT_CODE) {
			if (requestCode == DETAIL_RESULT_CODE) {
				if (data != null) {
					boolean cancel = data.getBooleanExtra("cancel", false);
					boolean stop = data.getBooleanExtra("stop", false);
					boolean installWait = data.getBooleanExtra("installwait",
							false);
					GameItem mGameItem = data
							.getParcelableExtra("mGameItem");
					if (recycleAdapter != null) {
						int refreshPosition = -1;
						if (stop) {
							ManagerBean downBean = KyxUtils.getDownBean(
									downloadManagerImpl, mGameItem);
							GameItem item = (GameItem) downBean.getItem();
							refreshPosition = getRefreshPosition(item,
									DownloadStatus.STOPED, true);
						} else {
							if (cancel) {
								refreshPosition = getRefreshPosition(mGameItem,
										DownloadStatus.INSTALL_SUCCESS, true);
							} else {
								if (installWait) {
									refreshPosition = getRefreshPosition(
											mGameItem,
											DownloadStatus.INSTALL_WAIT, true);
								}
							}
						}
						if (refreshPosition != -1) {
							recycleAdapter.notifyItemChanged(refreshPosition);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialogContent.getVisibility() == View.VISIBLE) {
				dialogContent.setVisibility(View.GONE);
			} else {
				exit();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private boolean isExit = false;
	private boolean kill;

	/**
	 * The first press shows a hint and arms isExit for two seconds. A second press within that
	 * time finishes the activity, then either ends the process when no KyxService instance exists
	 * or asks the running service to stop all its work.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			ToastUtils.toastShow(mContext,
					mContext.getString(R.string.kyx_click_exit));
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			kill = true;
			finish();
			if (KyxService.INSTANCE == null) {
				System.exit(0);
				Process.killProcess(Process.myPid());
			} else {
				KyxService.INSTANCE.stopAll();
			}
		}
	}

	private void startAnim() {
		// Rotates the refresh icon about its centre, one full turn per second, restarting up to
		// 10000 times; the refresh button's handler clears it after a second.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(10000);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		refreshImg.startAnimation(rotateAnimation);
	}

	private void stopAnim() {
		refreshImg.clearAnimation();
	}

	/**
	 * Runs on the Timer thread, first after 20 s and then every 10 s, repeating the reconnect to
	 * the stored IP.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			String ip = SettingSharedPreferences.getInstance().getString(
					SettingSharedPreferences.CONNECT_IP);
			refreshConnectDevice(ip, true);
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcast() and with what onCreate registers and schedules.
		unregisterReceiver(refreshConnectReceiver);
		unregisterReceiver(dbRefreshIndexDataReceiver);
		// Cancelling the timer stops further reconnect attempts after the activity is gone.
		timer.cancel();
		// Unregistering keeps the singleton managers from calling back into a destroyed activity.
		downloadManagerImpl.unregisterWrapListener(downloadListener);
		InstallManagerImpl.getInstance(this).unregisterListener(installListener);
		super.onDestroy();
	}

	private void registerBroadcast() {
		IntentFilter refreshConnectFilter = new IntentFilter();
		// This action is what refreshConnectReceiver listens for; the receiver is unregistered in
		// onDestroy.
		refreshConnectFilter.addAction("kyx_helper_refresh_connect");
		registerReceiver(refreshConnectReceiver, refreshConnectFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids Menu.FIRST and Menu.FIRST + 1 are the values onMenuItemSelected switches on.
		MenuItem checkUpdateItem = menu.add(Menu.NONE, Menu.FIRST, 0, "检查更新");
		MenuItem feedbackItem = menu.add(Menu.NONE, Menu.FIRST + 1, 0, "用户反馈");
		checkUpdateItem.setShortcut('0', 'a');
		feedbackItem.setShortcut('1', 'r');
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case Menu.FIRST:
			// Records the check in statistics, then sets the listener the update agent reports its
			// result to.
			UmengStatistics.checkUpdate(getApplicationContext());
			UmengUpdateCallback();
			break;
		case Menu.FIRST + 1:
			FeedbackAgent agent = new FeedbackAgent(KuaiHelperIndexActivity.this);
			agent.startFeedbackActivity();
			break;
		}
		// Every item, handled or not, also goes through the default handling.
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * 友盟更新回调
	 */
	private void UmengUpdateCallback() {
		// Only status 1, meaning no update, and status 3, meaning timeout, show a toast; other
		// statuses are left to the update agent.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 1: // has no update
					ToastUtils.toastShow(KuaiHelperIndexActivity.this,
							"已经是最新版本");
					break;
				case 3: // timeout
					ToastUtils.toastShow(KuaiHelperIndexActivity.this,
							"检查更新超时，请重试。");
					break;
				}
			}
		});
	}
	
	
}
