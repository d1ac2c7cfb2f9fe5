/*
 * Feeds a RecyclerView whose position 0 is a header and whose later positions each show one
 * GameItem from datas, so list index = position - 1. Binding an item asks the download manager for
 * the item's history bean (downloaded or not) and its active download bean (progress and status).
 * It then fills title, version, size text, icon and install button, and lets updateView and the
 * stopped or install-wait checks switch the button for a round progress ring. Row views and
 * install buttons carry their GameItem as tag, so onClick and the outside install listener can
 * tell which game was touched.
 */
package com.bridador.helper.modules.index;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridador.helper.R;
import com.bridador.helper.core.manager.DownloadManagerImpl;
import com.bridador.helper.core.manager.InstallManagerImpl;
import com.bridador.helper.core.manager.ManagerBean;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.bridador.helper.core.utils.ImageLoaderUtil;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.utils.KyxUtils;
import com.bridador.helper.modules.utils.ViewUtils;
import com.bridador.helper.modules.widget.RoundProgressBar;

import java.util.List;

public class IndexRecylerAdapter extends RecyclerView.Adapter<IndexRecylerAdapter.ViewHolder>
        implements View.OnClickListener

{
    /**
     * 条目点击回调
     */
    public interface OnRecyclerViewItemClickListener {

        /**
         * 当前点击的view 当前 view关联的数据
         *
         * @param view
         * @param gameItem
         */
        void onItemClick(View view, GameItem gameItem);
    }

    /**
     * 数据集合
     */
    private List<GameItem> datas;
    /**
     * 上下文引用
     */
    private Context mContext;

    /**
     * 点击事件监听器
     */
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    /**
     * Singleton kept from the constructor and used to look up each item's active download while
     * binding.
     */
    private DownloadManagerImpl downloadManagerImpl;

    private InstallManagerImpl installManagerImpl;
    /**
     * Set on every bound install button, which carries its GameItem as tag. While it is null,
     * buttons keep whatever listener they already had.
     */
    private View.OnClickListener installBtnClickListener;

    public void setInstallBtnClickListener(View.OnClickListener installBtnClickListener) {
        this.installBtnClickListener = installBtnClickListener;
    }

    public void setOnRecyclerViewItemClickListener(
            OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }


    public List<GameItem> getDatas() {
        return datas;
    }

    public void setDatas(List<GameItem> datas) {
        // Only swaps the reference; the caller must notify the adapter so rows are redrawn.
        this.datas = datas;
    }

    public IndexRecylerAdapter(Context mContext) {
        this.mContext = mContext;
        downloadManagerImpl = DownloadManagerImpl.getInstance(mContext);
        installManagerImpl = InstallManagerImpl.getInstance(mContext);
    }

    /**
     * 视图类型
     */
    private static final int TYPE_HEADER = 0;
    /**
     * Every position other than 0 gets this type (see isPositionHeader).
     */
    private static final int TYPE_ITEM = 1;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        if (TYPE_ITEM == viewType) {
            itemView = View.inflate(
                    mContext, R.layout.item_index_common_layout, null);
            // Only item rows get the click listener, so the header never reaches onItemClick.
            itemView.setOnClickListener(this);
        }
        if (viewType == TYPE_HEADER) {
            itemView = View.inflate(
                    mContext, R.layout.item_index_head_layout, null);
        }
        // Scaling is applied once, when the view is created, not on each rebind.
        ViewUtils.relayoutViewHierarchy(itemView,ViewUtils.SCALE);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header: 3 games give 4 positions, and null data still shows the
        // header alone.
        return datas != null ? datas.size() + 1 : 1;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The header has nothing to bind.
        if (position != 0) {
            //将position转换成list的position
            GameItem gameItem = datas.get(position - 1);
            //判断是否安装
            ManagerBean managerBean = DownloadManagerImpl.getInstance(mContext)
                    .getHistoryBean(gameItem);
            boolean isDown = KyxUtils.isAppDown(managerBean);
            GameItem gameItemDown = null;
            //判断是否下载
            DownloadStatus downloadStatus = null;
            ManagerBean managerBeanDown = downloadManagerImpl.getDownloadBean(gameItem);
            if (managerBeanDown != null) {
                gameItemDown = (GameItem) managerBeanDown.getItem();
                //赋予进度值
                int progress = (int) ((double) managerBeanDown
                        .getPreviousProgress()
                        / (double) managerBeanDown
                        .getPreviousLen() * 100);
                // The value is stored on the download bean's own item, not on gameItem, and is
                // read back when a stopped download is drawn below.
                gameItemDown.setProgress(progress);
                downloadStatus = managerBeanDown.getStatus();
            }

            String iconpath = gameItem.getIconpath();
            String title = gameItem.getTitle();
            String version = gameItem.getVersion();
            // A missing size is shown as 0 bytes.
            String downloadSize = Formatter.formatFileSize(mContext, gameItem.getSize() == null ? 0 : gameItem.getSize());
            String size = "" + gameItem.getDownloadscount();
            holder.titleView.setText(title);
            holder.versionView.setText(version);
            holder.descView.setText(new StringBuilder(downloadSize).append(" | ").append(size)
                    .append(" ").append(mContext.getString(R.string.kyx_index_recyler_adpter_down)).toString());
            // Lets installBtnClickListener find the game behind the tapped button.
            holder.installBtn.setTag(gameItem);
            if (installBtnClickListener != null) {
                holder.installBtn.setOnClickListener(installBtnClickListener);
            }
            if (isDown) {
                //已经下载
                holder.installBtn
                        .setText(mContext.getString(R.string.kyx_index_recyler_adpter_downloaded));
                holder.installBtn.setTextColor(mContext.getResources()
                        .getColor(R.color.kyx_cccccc));
                holder.installBtn.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.kyx_index_item_operate_downed));
                // A downloaded item's button is gray and no longer takes taps.
                holder.installBtn.setClickable(false);
            } else {
                //未安装
                holder.installBtn.setText(mContext.getString(R.string.kyx_index_recyler_adpter_install));
                holder.installBtn.setText(mContext.getString(R.string.kyx_index_recyler_adpter_install));
                holder.installBtn.setTextColor(mContext.getResources()
                        .getColor(R.color.kyx_00aeff));
                holder.installBtn.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.kyx_index_item_operate_install));
            }
            // Holders are reused, so button and ring visibility go back to their defaults here
            // before the checks below may switch them.
            holder.installBtn.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(iconpath)) {
                //1 判断图片有没有显示 根据image的tag
                ImageView appImg = holder.appImg;
                if (appImg != null) {
                    String imageUrl = (String) appImg.getTag();
                    // The tag holds the last URL requested for this view, so rebinding the same
                    // icon does not load it again.
                    if (!iconpath.equals(imageUrl)) {
                        //2 如果没图片显示那么去显示图片
                        appImg.setTag(iconpath);
                        ImageLoaderUtil.displayImage(iconpath, appImg, null);
                    }
                }
            } else if (holder.appImg != null) {
                // Clearing the tag makes sure the next non-empty path is loaded even if it matches
                // an earlier one.
                holder.appImg.setTag(null);
                holder.appImg.setImageResource(R.drawable.ic_launcher);
            }
            // Items flagged for refresh redraw their progress from their own download or install
            // fields.
            if (gameItem.isRefresh()) {
                updateView(holder.itemView, gameItem, gameItem.isDownload(),
                        gameItem.getStatus());
            }
            // A stopped download wins over the normal button: the ring shows the progress worked
            // out above, with the stop text.
            if (downloadStatus != null && DownloadStatus.STOPED == downloadStatus && gameItemDown != null) {
                holder.installBtn.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(gameItemDown.getProgress());
                holder.progressText.setText(mContext
                        .getString(R.string.kyx_down_stop));
            } else if (gameItem.getStatus() != null && DownloadStatus.INSTALL_WAIT == gameItem.getStatus()) {
                holder.installBtn.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(0.0F);
                holder.progressText.setText(mContext
                        .getString(R.string.kyx_install_wait));
            }
            // getItemCount() - 1 equals datas.size(), which is the last game, so only the last row
            // hides its divider.
            if (position == getItemCount() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            // onClick reads this tag to pass the game to onRecyclerViewItemClickListener.
            holder.itemView.setTag(gameItem);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Redraws one row's progress area from a status and the item's fields. WAIT shows a zero ring
     * with the waiting text, and INSTALL_SUCCESS brings back the operate button; both return at
     * once. Otherwise isCurrent picks between download display (current and total size, speed,
     * downloading text) and install display (installed size, percent or completion text).
     */
    public void updateView(View convertView, GameItem gameItem,
                           boolean isCurrent, DownloadStatus closeStatus) {
        if (closeStatus != null) {
            if (closeStatus == DownloadStatus.WAIT) {
                Resources resources = mContext.getResources();
                refreshProgress(
                        convertView,
                        0,
                        resources.getString(R.string.kyx_down_default_progresstext),
                        resources.getString(R.string.kyx_down_default_speed),
                        mContext.getString(R.string.kyx_down_wait));
                return;
            } else if (closeStatus == DownloadStatus.INSTALL_SUCCESS) {
                TextView textView = (TextView) convertView
                        .findViewById(R.id.kyx_index_opearte);
                showDownComplete(convertView, textView);
                return;
            }
        }
        if (isCurrent) {
            // 设置文字
            String currentSize = Formatter.formatFileSize(mContext,
                    gameItem.getCurrentSize());
            String tolSize = KyxUtils.getDownTolSize(gameItem, gameItem, mContext,
                    false);
            String textProgress = currentSize + "/" + tolSize;
            int progress = gameItem.getProgress();
            refreshProgress(convertView, progress, textProgress,
                    gameItem.getSpeed(),
                    mContext.getString(R.string.kyx_down_doing));
            if (closeStatus != null && closeStatus == DownloadStatus.STOPED) {
                TextView progressMsg = (TextView) convertView
                        .findViewById(R.id.kyx_index_item_progress_text);
                // Replaces the downloading text that refreshProgress has just set.
                progressMsg.setText(mContext.getString(R.string.kyx_down_stop));
            }
        } else {
            int progress = gameItem.getProgress();
            String currentSize = Formatter.formatFileSize(mContext,
                    gameItem.getCurrentIntallSize());
            String tolSize = Formatter.formatFileSize(mContext,
                    gameItem.getSize() == null ? 0 : gameItem.getSize());
            String textProgress = currentSize + "/" + tolSize;
            // For example, 40 gives "40%", and 100 gives the completion string.
            String stateText = progress == 100 ? mContext
                    .getString(R.string.kyx_install_complete_progresstext)
                    : String.valueOf(progress) + "%";
            refreshProgress(convertView, progress, textProgress, stateText,
                    mContext.getString(R.string.kyx_install_doing));
        }
    }

    /**
     * Hides the operate button, shows the ring layout, and sets the ring's status text and
     * progress.
     */
    private void refreshProgress(View convertView, int progress,
                                 String textProgress, String stateText, String statusText) {
        TextView textView = (TextView) convertView
                .findViewById(R.id.kyx_index_opearte);
        textView.setVisibility(View.GONE);
        View progressbar_layout = convertView
                .findViewById(R.id.progressbar_layout);
        RoundProgressBar roundProgress = (RoundProgressBar) convertView
                .findViewById(R.id.kyx_index_roundProgressBar);
        progressbar_layout.setVisibility(View.VISIBLE);
        TextView progressText = (TextView) convertView
                .findViewById(R.id.kyx_index_item_progress_text);
        progressText.setText(statusText);
        roundProgress.setProgress(progress);
    }

    private void showDownComplete(View convertView, TextView textView) {
        TextView tv_opearte = (TextView) convertView
                .findViewById(R.id.kyx_index_opearte);
        tv_opearte.setVisibility(View.VISIBLE);
        String text = tv_opearte.getText() + "";
        // Only when the button already reads as downloaded is it made unfocusable.
        if (mContext.getString(R.string.kyx_index_recyler_adpter_downloaded)
                .equals(text)) {
            tv_opearte.setFocusable(false);
            tv_opearte.setFocusableInTouchMode(false);
        }
        View progressbar_layout = convertView
                .findViewById(R.id.progressbar_layout);
        RoundProgressBar roundProgress = (RoundProgressBar) convertView
                .findViewById(R.id.kyx_index_roundProgressBar);
        // The ring is hidden and set back to 0, so a recycled row does not show old progress.
        progressbar_layout.setVisibility(View.GONE);
        roundProgress.setProgress(0.0F);

    }


    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set. The tag is the GameItem stored while
        // binding.
        if (onRecyclerViewItemClickListener != null) {
            GameItem gameItem = (GameItem) v.getTag();
            onRecyclerViewItemClickListener
                    .onItemClick(v, gameItem);
        }
    }


    /**
     * One holder type serves both header and item rows. In the header layout, any of these ids
     * that are missing leave the field null, which is fine because the header is never bound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // 图标
        public ImageView appImg;
        // 标题
        public TextView titleView;
        // 副标题
        public TextView descView;
        // 安装按钮 下载进度的
        public TextView installBtn;
        // 下载进度
        public View progressLayout;
        public RoundProgressBar progressBar;
        public TextView progressText;
        // 版本号
        public TextView versionView;
        // 底部的分割线
        private View lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            appImg = (ImageView) itemView.findViewById(R.id.kyx_index_app_icon);
            titleView = (TextView) itemView.findViewById(R.id.kyx_app_title);
            versionView = (TextView) itemView.findViewById(R.id.kyx_app_version);
            descView = (TextView) itemView.findViewById(R.id.kyx_app_desc);
            installBtn = (TextView) itemView.findViewById(R.id.kyx_index_opearte);
            progressLayout = itemView.findViewById(R.id.progressbar_layout);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.kyx_index_roundProgressBar);
            progressText = (TextView) itemView.findViewById(R.id.kyx_index_item_progress_text);
            // Hidden on the last row only, as set while binding.
            lineView = itemView.findViewById(R.id.item_bottom_line);
        }
    }

}
