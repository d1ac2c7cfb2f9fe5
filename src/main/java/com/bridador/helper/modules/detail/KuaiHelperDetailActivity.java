/*
 * Shows one game's details and lets the user download, pause, cancel and install it from a single
 * progress bar with a start/stop button and a delete button. onCreate registers listeners with the
 * shared download and install managers, reads the launching game from the intent, builds the views
 * and starts an asynchronous detail request. Its response, through mDeatilListener, fills
 * mGameItem; every later start, stop, cancel and install call acts on that item. Manager callbacks
 * then redraw the bar only for events whose item equals mGameItem, while onBackPressed reports the
 * stop, cancel or install-wait outcome to the caller.
 */
package com.bridador.helper.modules.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridador.helper.R;
import com.bridador.helper.core.dir.Dir;
import com.bridador.helper.core.dir.DirManager;
import com.bridador.helper.core.download.utils.DownloadTools;
import com.bridador.helper.core.http.ApiUrl;
import com.bridador.helper.core.http.DaoListener;
import com.bridador.helper.core.http.DaoRequest;
import com.bridador.helper.core.http.ResponseResult;
import com.bridador.helper.core.http.impl.URLConnectionDaoAPI;
import com.bridador.helper.core.http.utils.HttpUtils;
import com.bridador.helper.core.install.InstallListener;
import com.bridador.helper.core.install.domain.Mainifest;
import com.bridador.helper.core.manager.DownloadManagerImpl;
import com.bridador.helper.core.manager.InstallManagerImpl;
import com.bridador.helper.core.manager.ManagerBean;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.bridador.helper.core.manager.domain.InstallStatus;
import com.bridador.helper.core.manager.listener.DownloadWraperListener;
import com.bridador.helper.core.utils.GeneralUtils;
import com.bridador.helper.core.utils.ImageLoaderUtil;
import com.bridador.helper.modules.base.BaseActivity;
import com.bridador.helper.modules.domain.DownloadPaths;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.utils.KyxUtils;
import com.bridador.helper.modules.utils.LogUtil;
import com.bridador.helper.modules.utils.SettingSharedPreferences;
import com.bridador.helper.modules.utils.ToastUtils;
import com.bridador.helper.modules.utils.UmengStatistics;
import com.bridador.helper.modules.utils.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KuaiHelperDetailActivity extends BaseActivity {

    /**
     * Passed as the resultCode argument of setResult in onBackPressed, not as a request code.
     */
    public static final int DETAIL_RESULT_CODE = 2015417;
    private Context mContext;
    private View rootView;
    private TextView percentView;// 下载百分比
    private ProgressBar progressBar;// 下载进度
    private ImageView showAllBtn;// 展开简介按钮
    private ImageView downOperateBtn;// 开始或停止按钮
    private ImageView deleteBtn;// 删除按钮
    private ImageView appIconView;
    private TextView titleView;
    private TextView versionView;
    private TextView descView;// 游戏描述
    private TextView sizeAndDownView;
    private DownloadManagerImpl downloadManagerImpl;
    private HorizontalScrollView mScreenshotView;
    /**
     * These four values are stored under the R.string.kyx_opearte_id tag key, while
     * onClickListener picks its branch by view id.
     */
    private final int showDescOperation = 1;
    private final int startStopOperation = 2;
    private final int deleteOperation = 3;
    private final int progressOperation = 4;
    /**
     * Created anew by each loadDeatilData call and kept so the request can deliver to
     * mDeatilListener.
     */
    private URLConnectionDaoAPI dao;
    /**
     * The game passed in by the caller; it drives the first display and the install-state checks
     * before the detail response arrives.
     */
    private GameItem intentItem;
    private ImageView kyxLoading;

    private AnimationDrawable loadAnim;
    private LinearLayout container;
    /**
     * Stays null until mDeatilListener.onLoaded takes the first row of the detail response.
     */
    private GameItem mGameItem;// 私有化全局下载游戏对象
    /**
     * Set by the pause branch of doStartOrStop and cleared when the user restarts or deletes;
     * onBackPressed reports it.
     */
    private boolean stop;// 是否停止下载
    /**
     * Set only by cancel() and cleared by any new start; onBackPressed reports it together with
     * stop.
     */
    private boolean cancel = false;// 是否取消下载
    /**
     * While true, a WAIT status from the download manager does not reset the bar to zero; set
     * after a pause or on entering the STOPED state.
     */
    private boolean reDownload = false;// 是否重新下载
    /**
     * Plain tag values on downOperateBtn: DOWN_START means the button shows the start icon and a
     * click resumes, DOWN_STOPT means it shows the stop icon and a click pauses.
     */
    private final int DOWN_START = 1;// 开始
    private final int DOWN_STOPT = 0;// 状态停止
    private InstallManagerImpl installManagerImpl;
    /**
     * Collects each screenshot ImageView created by showScreenshot.
     */
    private Set<View> unbindViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so mContext is already set if anything during the base
        // setup reads it.
        mContext = this;
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_detail_layout, null);
        setContentView(rootView);
        // Both managers are obtained with getInstance, and the listeners registered here are
        // removed again in onDestroy.
        downloadManagerImpl = DownloadManagerImpl.getInstance(mContext);
        downloadManagerImpl.registerWrapListener(downloadListener);
        installManagerImpl = InstallManagerImpl.getInstance(this);
        installManagerImpl.registerListener(installListener);
        // Order matters: initViews reads intentItem, and loadDeatilData puts intentItem's appid
        // into the request.
        getIntentData();
        initViews();
        loadDeatilData();
        // Type 1 marks an install bean (getState treats only type 0 as a download), so this asks
        // the install manager whether this game is queued or installing.
        ManagerBean managerBean=new ManagerBean(1,DownloadStatus.DOWNLOADED,intentItem);
        if(installManagerImpl.isWait(managerBean)){
        	refreshProgress(0, "等待安装");
        }else if(installManagerImpl.isRunning(managerBean)){
        	ManagerBean bean = downloadManagerImpl.getHistoryBean(intentItem);
            // Progress is previousProgress over previousLen as a percentage; for example 512 of
            // 2048 gives 0.25 * 100 = 25.
            int progressInt = (int) ((bean.getPreviousProgress() * 1.0 / bean.getPreviousLen()) * 100);
        	refreshProgress(progressInt, "正在安装");
        }
    }

    /**
     * Reads the parcelable under key "mGameItem". When the extras or the item are missing, it only
     * shows a toast and intentItem stays null.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            ToastUtils.toastShow(mContext, mContext.getString(R.string.kyx_intent_datanull));
        } else {
            intentItem = bundle.getParcelable("mGameItem");
            if (intentItem == null) {
                ToastUtils.toastShow(mContext, mContext.getString(R.string.kyx_intent_datawrong));
            }
        }
    }

    private void initViews() {
        kyxLoading = (ImageView) findViewById(R.id.kyx_loading);
        // The loading animation runs until the detail response or its error arrives in
        // mDeatilListener.
        loadAnim = (AnimationDrawable) kyxLoading.getBackground();
        loadAnim.start();
        unbindViews = new HashSet<View>();

        appIconView = (ImageView) rootView.findViewById(R.id.kyx_detail_app_icon);
        titleView = (TextView) rootView.findViewById(R.id.kyx_app_title);
        versionView = (TextView) rootView.findViewById(R.id.kyx_app_version);
        sizeAndDownView = (TextView) rootView.findViewById(R.id.kyx_app_sizeanddown);
        descView = (TextView) rootView.findViewById(R.id.kyx_appdetail_desc);
        mScreenshotView = (HorizontalScrollView) rootView.findViewById(R.id.kyx_gamedetails_screenshots);
        progressBar = (ProgressBar) rootView.findViewById(R.id.kyx_detail_progressbar);
        showAllBtn = (ImageView) rootView.findViewById(R.id.kyx_detail_showall_btn);
        downOperateBtn = (ImageView) rootView.findViewById(R.id.kyx_detail_down_btn);
        // The untagged value read by doStartOrStop; DOWN_STOPT means the first click pauses.
        downOperateBtn.setTag(DOWN_STOPT);
        deleteBtn = (ImageView) rootView.findViewById(R.id.kyx_detail_delete_btn);
        percentView = (TextView) rootView.findViewById(R.id.kyx_detail_down_present);
        container = (LinearLayout) findViewById(R.id.kyx_gamedetails_img_content);

        showAllBtn.setTag(R.string.kyx_opearte_id, showDescOperation);
        // Starts as "close", so the first tap of showAllBtn takes the else branch in doShowDesc
        // and collapses the description to four lines.
        showAllBtn.setTag(R.string.showall, "close");
        downOperateBtn.setTag(R.string.kyx_opearte_id, startStopOperation);
        deleteBtn.setTag(R.string.kyx_opearte_id, deleteOperation);

        showAllBtn.setOnClickListener(onClickListener);
        downOperateBtn.setOnClickListener(onClickListener);
        deleteBtn.setOnClickListener(onClickListener);

        // The progress bar doubles as the download/install button; doInstallOrDown disables it and
        // later callbacks enable it again.
        progressBar.setTag(R.string.kyx_opearte_id, progressOperation);
        progressBar.setOnClickListener(onClickListener);
        if (intentItem != null) {
            String iconpath = intentItem.getIconpath();
            String title = intentItem.getTitle();
            String version = intentItem.getVersion();
            // A null size is shown as 0 bytes; formatFileSize turns the byte count into a readable
            // string.
            String size = Formatter.formatFileSize(mContext, intentItem.getSize() == null ? 0 : intentItem.getSize());
            String downloadsCount = "" + intentItem.getDownloadscount();
            returnText.setTextColor(mContext.getResources().getColor(R.color.kyx_666666));
            returnText.setText(title);
            if (!TextUtils.isEmpty(iconpath)) {
                ImageLoaderUtil.displayImage(appIconView, iconpath);
            }
            titleView.setText(title);
            versionView.setText("版本：" + version);
            sizeAndDownView.setText(size + "  |  " + downloadsCount + "  人下载");
            /** 获取下载对象，根据下载对象的状态和进度，来显示进度条的百分比和颜色 */
            ManagerBean downloadBean = downloadManagerImpl.getDownloadBean(intentItem);
            // A game already known to the download manager shows its saved progress; otherwise the
            // bar is full and shows the install text, inviting a first click.
            if (downloadBean != null) {
                GameItem downLoadItem = (GameItem) downloadBean.getItem();
                if (downLoadItem != null) {
                    refreshProgress(downLoadItem.getProgress(), mContext.getString(R.string.kyx_index_recyler_adpter_downloaded));
                }
            } else {
                showProgress(100, mContext.getString(R.string.kyx_index_recyler_adpter_install));
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch goes by view id; the operation constants stored as tags are not read here.
            int operation = v.getId();
            switch (operation) {
                case R.id.kyx_detail_showall_btn:
                    doShowDesc();
                    break;
                case R.id.kyx_detail_down_btn:
                    doStartOrStop(v);
                    break;
                case R.id.kyx_detail_progressbar:
                    // Clearing both flags before starting means onBackPressed reports no stop or
                    // cancel unless the user acts again.
                    cancel = false;
                    stop = false;
                    doInstallOrDown(v);
                    UmengStatistics.gameDownload(KuaiHelperDetailActivity.this, mGameItem);
                    
                    break;
                case R.id.kyx_detail_delete_btn:
                    stop = false;
                    reDownload = false;
                    // The buttons hide; they show again when the bar restarts the download, so the
                    // stop icon is tagged DOWN_STOPT and the next click stops it.
                    setStartStopBtn(downOperateBtn, downOperateBtn, R.drawable.kyx_detail_down_stop, DOWN_STOPT);
                    cancel();
                    break;
                default:
                    break;
            }

        }

        /**
         * 展示所有简介内容
         */
        private void doShowDesc() {
            // Toggles on the tag: "close" leads to four lines and tag "open"; "open" leads to up
            // to 1000 lines and tag "close", so taps alternate.
            String on_off = (String) showAllBtn.getTag(R.string.showall);
            if ("open".equals(on_off)) {
                showAllBtn.setImageResource(R.drawable.kyx_detail_showall_close);
                descView.setMaxLines(1000);
                showAllBtn.setTag(R.string.showall, "close");
            } else {
                showAllBtn.setImageResource(R.drawable.kyx_detail_showall_open);
                descView.setMaxLines(4);
                showAllBtn.setTag(R.string.showall, "open");
            }
        }

        /**
         * 开始。停止
         *
         * @param v
         */
        private void doStartOrStop(View v) {
            // The tag describes the icon now shown: DOWN_STOPT pauses mGameItem and swaps in the
            // start icon, DOWN_START resumes it and swaps in the stop icon.
            int flag = (Integer) v.getTag();
            ImageView startOrStopBtn = (ImageView) v;
            switch (flag) {
                case DOWN_STOPT:
                    // Marking reDownload keeps a later WAIT status from wiping the paused progress
                    // shown on the bar.
                    reDownload = true;
                    stop = true;
                    downloadManagerImpl.stop(mGameItem);
                    setStartStopBtn(v, startOrStopBtn, R.drawable.kyx_detail_down_start, DOWN_START);

                    break;
                case DOWN_START:
                    cancel = false;
                    stop = false;
                    downloadManagerImpl.start(mGameItem);
                    setStartStopBtn(v, startOrStopBtn, R.drawable.kyx_detail_down_stop, DOWN_STOPT);
                    break;
            }

        }

        /**
         * 取消下载
         */
        private void cancel() {
            // After cancelling, the bar returns to the full install state, both buttons hide and
            // the bar accepts clicks again so the download can start over.
            cancel = true;
            downloadManagerImpl.cancel(mGameItem);
            showProgress(100, mContext.getString(R.string.kyx_index_recyler_adpter_install));
            showBtnView(null, View.GONE);
            progressBar.setClickable(true);

        }

        /**
         * 安装或下载游戏
         *
         * @param view
         */
        private void doInstallOrDown(View view) {
            // Proceeds only when the IS_CONNECT_IP preference is true, with false as the default;
            // otherwise it only shows a toast.
            if (SettingSharedPreferences.getInstance().getBoolean(SettingSharedPreferences.IS_CONNECT_IP, false)) {
                // The bar stays unclickable until a DOWNLOADED status, an install success or
                // error, or a cancel makes it clickable again.
                view.setClickable(false);
                downOrInstall();
            } else {
                ToastUtils.toastShow(mContext, mContext.getString(R.string.index_dialog_connect_wifi_t));
            }

        }
    };
    private DownloadWraperListener downloadListener = new DownloadWraperListener() {

        @Override
        public void onVCodeCall(String callback, StringBuilder vcode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        	LogUtil.d("onVCodeCall");
            
        }

        @Override
        public void onUrlLoaded(ManagerBean bean) {
        	LogUtil.d("onUrlLoaded");
            
        }

        @Override
        public void onProgress(ManagerBean bean, long downloaded, long len, String speed, String percent) {
            long time = System.currentTimeMillis();
            // Redraws at most once per second after the bean's update time, and only for a
            // computed progress above zero.
            if (time - bean.getUpdateTime() > 1000) {
                // Uses the bean's stored counters rather than the callback's downloaded and len
                // arguments; 300 of 1200 gives 25.
                int progress = (int) ((bean.getPreviousProgress() * 1.0 / bean.getPreviousLen()) * 100);
                if (progress > 0) {
                    GameItem item = (GameItem) bean.getItem();
                    // Other games downloading at the same time share this listener, so their
                    // progress is ignored.
                    if (item != null && item.equals(mGameItem)) {
                        refreshProgress(progress, mContext.getString(R.string.kyx_index_recyler_adpter_downloaded));
                    }
                }
            }

        }

        @Override
        public void onError(long downloadVersion, int errorCode, int status, ManagerBean bean) {
            // The error code is mapped to a string resource by DownloadTools and shown on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorStr = mContext.getResources().getString(DownloadTools.getErrorStringId(errorCode));
                    ToastUtils.toastShow(mContext, errorStr);
                }
            });

        }

        @Override
        public void onDriveChanged(ManagerBean bean) {
        	LogUtil.d("onDriveChanged");
	        
            
        }

        @Override
        public void onDataChanged() {
        	LogUtil.d("onDataChanged");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        }

        @Override
        public void onChangeStatus(int id, ManagerBean bean) {
        	
        	// Start, cancel and stop toasts are shown for any item, not only this screen's game.
        	if (bean.getStatus() ==DownloadStatus.STARTING|| bean.getStatus() ==DownloadStatus.STARTED) {
                GameItem item = (GameItem) bean.getItem();
                ToastUtils.toastShow(mContext, item.getTitle() + " " + mContext.getResources().getString(R.string.kyx_down_bengin));
            }
            // A finished download for this game hides the buttons, resets the bar to 0 with the
            // wait-install text and lets the bar be tapped to install.
            if (bean.getStatus() == DownloadStatus.DOWNLOADED) {
                GameItem item = (GameItem) bean.getItem();
                if (item != null && item.equals(mGameItem)) {
                    progressBar.setClickable(true);
                    showBtnView(null, View.GONE);
                    showProgress(0, mContext.getResources().getString(R.string.kyx_install_wait));
                }
            }
            if (bean.getStatus() == DownloadStatus.WAIT) {
                GameItem item = (GameItem) bean.getItem();
                // Only this game's WAIT resets the bar.
                if (!reDownload && item != null && item.equals(mGameItem)) {
                    progressBar.setProgress(0);
                    percentView.setText(mContext.getResources().getString(R.string.kyx_down_wait));
                }
            }
            if (bean.getStatus() == DownloadStatus.CANCLE) {
                GameItem item = (GameItem) bean.getItem();
                ToastUtils.toastShow(mContext, item.getTitle() + " " + mContext.getResources().getString(R.string.kyx_down_cancel));

            }
            if (bean.getStatus() == DownloadStatus.STOPED) {
                GameItem item = (GameItem) bean.getItem();
                ToastUtils.toastShow(mContext, item.getTitle() + " " + mContext.getResources().getString(R.string.kyx_down_stopdown));
            }

        }

    };

    private InstallListener<ManagerBean> installListener = new InstallListener<ManagerBean>() {
        @Override
        public void onSuccess(ManagerBean bean, Boolean silent) {
        	LogUtil.d("InstallListener onSuccess");
            GameItem item = (GameItem) bean.getItem();
            if (item != null && item.equals(mGameItem)) {
                ToastUtils.toastShow(mContext, item.getTitle() + " " + mContext.getResources().getString(R.string.kyx_install_complete));
                showBtnView(null, View.GONE);
                showProgress(100, mContext.getResources().getString(R.string.kyx_index_recyler_adpter_install));
                progressBar.setClickable(true);
            }

        }

        @Override
        public void onError(Integer code, Throwable ex, ManagerBean bean) {
        	LogUtil.d(" InstallListener onError");
            // A generic install-failure toast always shows; code 2022 then adds a connection-error
            // toast and any other code another failure toast. The bar reset below is applied
            // whatever the bean's item.
            ToastUtils.toastShow(mContext, mContext.getResources().getString(R.string.kyx_install_fail));
            if (code == 2022) {
                ToastUtils.toastShow(mContext, mContext.getResources().getString(R.string.kyx_connect_exception));
            } else {
                ToastUtils.toastShow(mContext, mContext.getResources().getString(R.string.kyx_install_fail));
            }

            showProgress(100, mContext.getResources().getString(R.string.kyx_index_recyler_adpter_install));
            progressBar.setClickable(true);

        }

        @Override
        public void onProgress(Long progress, Long totalSize, Long currentItemSize,
                               Long currentItemLoadedLength, ManagerBean bean) {
        	LogUtil.d(" InstallListener onProgress");
            // Casting to double before dividing keeps the fraction; 750 of 1000 gives 75.
            int progressInt = (int) (((double) bean.getPreviousProgress() / bean.getPreviousLen()) * 100);
            GameItem item = (GameItem) bean.getItem();
            if (item.equals(mGameItem)) {
                refreshProgress(progressInt, mContext.getString(R.string.kyx_index_recyler_adpter_installed) + " ");

            }

        }

        @Override
        public void verifyComplete(ManagerBean data) {
            // Clears the verify flag set in onPrepare and marks the item's progress as 100.
            data.setVerify(false);
            ((GameItem) data.getItem()).setProgress(100);
        }

        @Override
        public void onPrepare(Boolean silent, ManagerBean bean) {
            // Set when installation is being prepared; verifyComplete clears it.
            bean.setVerify(true);

        }

        @Override
        public void onCancel(ManagerBean bean) {
        	LogUtil.d(" InstallListener onCancel");
            
        }

        @Override
        public void onLoadAttributes(ManagerBean bean, Mainifest mainifest
                , String packName) {
        	LogUtil.d(" InstallListener onLoadAttributes");
            
        }

        @Override
        public boolean continueProcess() {
        	LogUtil.d(" InstallListener continueProcess");
            // Returns false on every call.
            return false;
        }

        @Override
        public void onInstallApk(ManagerBean data) {
        	LogUtil.d(" InstallListener onInstallApk");
            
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
        public void onConfirmDataPath(String path, ManagerBean data, String softName) {
        	LogUtil.d(" InstallListener onConfirmDataPath");
            
        }
    };

    /**
     * 设置下载开始和下载停止按钮
     *
     * @param v
     * @param startOrStopBtn
     * @param resId
     * @param operate
     */
    private void setStartStopBtn(View v, ImageView startOrStopBtn, int resId, int operate) {
        // The tag is written to v while the icon goes to startOrStopBtn; every caller passes the
        // same button for both.
        startOrStopBtn.setImageResource(resId);
        v.setTag(operate);
    }

    private void downOrInstall() {
        /** 根据历史对象，判断游戏是否已下载，如果已下载，点击安装按钮，程序启动安装 */
        ManagerBean bean = downloadManagerImpl.getHistoryBean(mGameItem);
        // A finished file goes straight to the install manager and the bar shows 0% while waiting
        // to install.
        if (KyxUtils.isAppDown(bean)) {
        	refreshProgress(0, "等待安装");
            InstallManagerImpl.getInstance(getApplicationContext()).install(bean);
        } else {// 下载游戏
            // A new download shows the stop and delete buttons; downOperateBtn keeps whatever tag
            // it already has.
            downOperateBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            if (mGameItem != null) {
                refreshProgress(0, "等待下载");
                /** 创建游戏下载链接 */
                DownloadPaths[] downloadPaths = mGameItem.getDownloadPaths();
                // Only the first download path is used; with no path, or a null first path, no
                // download starts although the buttons are shown.
                if (downloadPaths != null && downloadPaths.length != 0) {
                    DownloadPaths downloadPath = downloadPaths[0];
                    if (downloadPath != null) {
                        // downloadGameItem is the same object as mGameItem, so the URL, drive
                        // type, backup path and parse flag are written into mGameItem before
                        // start.
                        GameItem downloadGameItem = mGameItem;
                        downloadGameItem.setApkpath(downloadPath.getUrl());
                        downloadGameItem.setDriveType(downloadPath.getId());
                        downloadGameItem.setDefaultDownloadPath(downloadPath.getBackup());
                        downloadGameItem.setNeedLoadUrl(downloadPath.isParse());
                        downloadManagerImpl.start(mGameItem);
                    }

                }
            }
        }
    }

    /**
     * 显示游戏简介和截图
     */
    private void showContentView() {
        if (mGameItem != null) {
            String[] screenshots = mGameItem.getScreenshot();
            String description = mGameItem.getDescription();
            // The description is treated as HTML; a null description leaves the view's text
            // unchanged.
            if (description != null) {
                descView.setText(Html.fromHtml(description));
            }
            showScreenshot(screenshots);

        }
    }

    /**
     * 显示游戏畅玩截图
     *
     * @param screenshots
     */
    private void showScreenshot(String[] screenshots) {
        // A null or empty array adds no views and leaves the container empty.
        if (screenshots == null || screenshots.length <= 0) {
            return;
        }
        // Running index that becomes each view's tag, so the first screenshot carries 0.
        int id = 0;
        for (String screenshot : screenshots) {
            ImageView screenshotView = new ImageView(mContext);
            unbindViews.add(screenshotView);
            // Each view is tagged with its index, 0, 1, 2 and so on. The click handler opens the
            // viewer with the full array at that index.
            screenshotView.setTag(R.string.add, id++);
            screenshotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(KuaiHelperDetailActivity.this, KuaiHelperScreenshotActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("screenshots", mGameItem
                            .getScreenshot());
                    bundle.putInt("index", (Integer) v.getTag(R.string.add));
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });
            screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
            screenshotView.setFocusable(true);
            // The size is scaled from 534 by 300 through ViewUtils.getScaleSize, and each image
            // gets an 8 dp left margin as a gap.
            int width = ViewUtils.getScaleSize(534,(Activity) mContext);
            int height = ViewUtils.getScaleSize(300,(Activity) mContext);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);
            imageParams.gravity = Gravity.CENTER_VERTICAL;
            imageParams.leftMargin = ViewUtils.dip2px(KuaiHelperDetailActivity.this, 8);
            container.addView(screenshotView,imageParams);
            // An empty URL still gets a view, showing the default rectangle image so positions
            // match the array indexes.
            if (! TextUtils.isEmpty(screenshot)) {
                ImageLoaderUtil.displayImage(screenshot, screenshotView, ImageLoaderUtil.getDisplayImageOptionsDetail());
            } else {
                screenshotView.setImageResource(R.drawable.kyx_helper_default_rectangle_bg);
            }
        }
    }

    /**
     * 详情加载回调
     */
    private DaoListener<ResponseResult<GameItem>> mDeatilListener = new DaoListener<ResponseResult<GameItem>>() {
        @Override
        public void onPrepareLoaded(Object tag) {

        }

        @Override
        public void onPrepare() {

        }

        @Override
        public void onLoaded(ResponseResult<GameItem> result, Object tag) {
            // Success and error both stop the loading animation and hide its view.
            loadAnim.stop();
            kyxLoading.setVisibility(View.GONE);
            // A null result and an empty row list both go to onEmpty, which does nothing, so the
            // screen keeps only the intent's data.
            List<GameItem> items = result == null ? null : result.getRows();
            if (items == null || items.size() == 0) {
                onEmpty(tag);
            } else {
                // Only the first row is used; the screen then shows its description and
                // screenshots and sets the controls from its download or install state.
                mGameItem = items.get(0);
                showContentView();
                DetailState state = getState(mGameItem);
                refreshState(state);
            }

        }

        @Override
        public void onError(int code, Object tag) {
            loadAnim.stop();
            kyxLoading.setVisibility(View.GONE);
            ToastUtils.toastShow(mContext, "加载失败");
        }

        @Override
        public void onEmpty(Object tag) {

        }
    };

    /**
     * 加载游戏详情
     */
    private void loadDeatilData() {
        // The request goes through a cache directory from DirManager and, with setCache(true), may
        // be answered from cache.
        dao = new URLConnectionDaoAPI();
        dao.setCachePath(DirManager.getInstance().getPath(Dir.CACHE_SERVERS));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", String.valueOf(intentItem.getAppid()));
        DaoRequest req = new DaoRequest();
        // The detail URL gets "?" followed by the query that HttpUtils.createGetURL builds from
        // the list URL and the appid parameter.
        String url = ApiUrl.api_51kuaiapp_detail() + "?" + HttpUtils.createGetURL(this, ApiUrl.api_51kuaiapp_list(), params);
        /** 获取游戏详情 游戏id和下载链接是在这里获取的 */
        req.setUrl(url);
        req.setCache(true);
        dao.get(req, mDeatilListener);
    }

    /**
     * 刷新下载百分比，和进度
     *
     * @param progress
     * @param downMsg
     */
    private void refreshProgress(int progress, final String downMsg) {
        // The text is the message followed by the number and a percent sign; message "A" with
        // progress 40 shows "A40%".
        progressBar.setProgress(progress);
        percentView.setText(downMsg + progress + "%");
    }

    /**
     * 获取游戏下载状态，根据游戏详情状态，显示底部操作按钮
     *
     * @param mGameItem
     * @return
     */
    private synchronized DetailState getState(GameItem mGameItem) {
        // Returns DEFAULT for a null item and also when no bean exists and the package is not
        // installed.
        if (mGameItem == null) {
            return DetailState.DEFAULT;
        }
        ManagerBean bean = KyxUtils.getDownBean(downloadManagerImpl, mGameItem);
        DownloadStatus status;
        if (bean != null) {
            int type = bean.getType();
            // Type 0 is a download: ERROR, STOPED and WAIT map to their own states and every other
            // download status counts as DOWNLOADING.
            if (type == 0) {// 下载
                status = bean.getStatus();
                if (status == DownloadStatus.ERROR) {
                    return DetailState.DOWNLOADERROR;
                } else if (status == DownloadStatus.STOPED) {
                    return DetailState.STOPED;
                } else if (status == DownloadStatus.WAIT) {
                    return DetailState.WAIT;
                }
                return DetailState.DOWNLOADING;
            } else {// 安装
                InstallStatus installStatus = bean.getInstallStatus();
                // For an install bean with no status or an error, NES files, PSP types and
                // already-installed packages count as INSTALLED, anything else as NOINSTALL; any
                // other install status is INSTALLING.
                if (installStatus == InstallStatus.NULL || installStatus == InstallStatus.ERROR) {
                    if (bean.getItem().getFileType().toLowerCase().contains("nes") || KyxUtils.isPspGameType(bean.getItem().getFileType()) || GeneralUtils.isInstalled(mContext, mGameItem.getPackagename())) {
                        return DetailState.INSTALLED;
                    } else {
                        return DetailState.NOINSTALL;
                    }
                }
                return DetailState.INSTALLING;
            }
        } else if (mGameItem != null && GeneralUtils.isInstalled(mContext, mGameItem.getPackagename())) {
            return DetailState.INSTALLED;
        }
        return DetailState.DEFAULT;
    }

    /**
     * 根据不同的游戏状态,显示操作按钮和下载文案
     *
     * @param state
     */
    private synchronized void refreshState(DetailState state) {
        // Only DEFAULT, DOWNLOADING, WAIT and STOPED change the view; the other states keep what
        // initViews set up.
        switch (state) {
            case DEFAULT:// 未下载
                showProgress(100, mContext.getString(R.string.kyx_index_recyler_adpter_install));
                showBtnView(null, View.GONE);
                break;
            case DOWNLOADING://下载中
                // DOWNLOADING leaves the bar's progress as initViews set it and only shows the
                // buttons with the stop icon.
                showBtnView(mContext.getResources().getDrawable(R.drawable.kyx_detail_down_stop), View.VISIBLE);
                break;
            case WAIT://等待
                showProgress(0, "等待下载");
                showBtnView(mContext.getResources().getDrawable(R.drawable.kyx_detail_down_stop), View.VISIBLE);
                break;
            case STOPED: {
                // The bean is looked up in the download list, then the history list, then the
                // not-installed list, taking the first that is not null.
                ManagerBean bean = downloadManagerImpl.getDownloadBean(mGameItem);
                if (bean == null) {
                    bean = downloadManagerImpl.getHistoryBean(mGameItem);
                }
                if (bean == null) {
                    bean = downloadManagerImpl.getNoInstallBean(mGameItem);
                }
                // This local mGameItem shadows the field; it is the bean's item, whose saved
                // progress fills the bar.
                GameItem mGameItem = (GameItem) bean.getItem();
                int progress = mGameItem.getProgress();
                showProgress(progress, mContext.getString(R.string.kyx_index_recyler_adpter_downloaded) + progress + "%");
                showBtnView(mContext.getResources().getDrawable(R.drawable.kyx_detail_down_start), View.VISIBLE);
                setStartStopBtn(downOperateBtn, downOperateBtn, R.drawable.kyx_detail_down_start, DOWN_START);
                // Set so a following WAIT status does not reset the bar shown here.
                reDownload = true;
                break;
            }
            default:
                break;
        }
    }

    /**
     * 设置进度百分比和进度
     *
     * @param data
     * @param msg
     */
    private void showProgress(int data, String msg) {
        // Unlike refreshProgress, the message is shown as given with no percentage appended.
        progressBar.setProgress(data);
        percentView.setText(msg);

    }

    /**
     * 设置操作按钮显示
     *
     * @param drawable
     * @param visible
     */
    private void showBtnView(Drawable drawable, int visible) {
        // A null drawable keeps the current icon and changes only visibility; both buttons always
        // share one visibility.
        if(drawable!=null){
            downOperateBtn.setImageDrawable(drawable);
        }
        downOperateBtn.setVisibility(visible);
        deleteBtn.setVisibility(visible);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // With neither flag set, a result is sent only when the install manager has this game
        // waiting; otherwise no result is set.
        if (!cancel && !stop) {
            ManagerBean managerBean=new ManagerBean(1,DownloadStatus.DOWNLOADED,intentItem);
            if(installManagerImpl.isWait(managerBean)){
            	intent.putExtra("mGameItem", mGameItem);
            	intent.putExtra("installwait", true);
            	setResult(DETAIL_RESULT_CODE, intent);
            }
        } else {
            intent.putExtra("cancel", cancel);
            intent.putExtra("stop", stop);
            intent.putExtra("mGameItem", mGameItem);
            setResult(DETAIL_RESULT_CODE, intent);
        }
        finish();
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate.
        downloadManagerImpl.unregisterWrapListener(downloadListener);
        installManagerImpl.unregisterListener(installListener);
        super.onDestroy();
    }

}
