/*
 * Tracks everything about one download: its status, the Downloader task and install task, error
 * details, the last progress and speed snapshot, and a UI ViewHolder and tag. Only type, status
 * and item are given at construction; every other field is filled in later through setters. The
 * path and URL queries at the end of the class forward straight to the wrapped item. Equality and
 * hash code depend on item alone, so two beans wrapping equal items count as the same entry in any
 * set or map, whatever their status or progress.
 */
package com.bridador.helper.core.manager;

import android.os.PowerManager;

import com.bridador.helper.core.download.Downloader;
import com.bridador.helper.core.download.domain.DownloadPath;
import com.bridador.helper.core.download.domain.Downloadable;
import com.bridador.helper.core.download.domain.Installable;
import com.bridador.helper.core.install.InstallTask;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.bridador.helper.core.manager.domain.InstallStatus;
import com.bridador.helper.core.manager.domain.ViewHolder;

import java.io.Serializable;

public class ManagerBean implements DownloadPath, Serializable, Installable
{
    private static final long serialVersionUID = 1L;

    /**
     * Handed in through setWakeLock; the bean only stores the lock and never acquires or releases
     * it itself.
     */
    private PowerManager.WakeLock wakeLock;
    
    private int cdnType;
    
    private long startLength;

    private long updateTime;

    private int type;

    private boolean restart;

    private DownloadStatus status;

    private int errorCode;

    private boolean silent;

    private Downloadable item;

    private Downloader<ManagerBean> task;

    private long previousLen;

    /**
     * Starts as an empty string rather than null, as does previousPercentText below, so both can
     * be read or compared before the first progress update; previousSpeedText has no initializer
     * and stays null until set.
     */
    private String previousSizeText = "";

    private String previousPercentText = "";

    private long previousProgress;

    private String previousSpeedText;
    
    private long previousTime, previousSpeed;

    private String currentLoaded;

    private String errorMsg;
    
    private long size;
    
    private long startTime;
    
    private boolean verify;
    
    private long downloadStartTime;
    
    private Object tag;
    
    private ViewHolder holder;
    
    /**
     * Starts as the enum constant InstallStatus.NULL, so getInstallStatus returns a usable value
     * unless setInstallStatus(null) is called.
     */
    private InstallStatus installStatus = InstallStatus.NULL;
    
    private InstallTask installTask;

    private String installBasePath;

    /**
     * Every field not assigned here keeps its Java default (0, false or null) or its initializer
     * until a setter runs.
     */
    public ManagerBean(int type, DownloadStatus status, Downloadable item)
    {
        this.status = status;
        this.item = item;
        this.type = type;
    }

    public String getInstallBasePath() {
        return installBasePath;
    }

    public void setInstallBasePath(String installBasePath) {
        this.installBasePath = installBasePath;
    }

    public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getCdnType() {
		return cdnType;
	}

	public void setCdnType(int cdnType) {
		this.cdnType = cdnType;
	}

	public long getStartLength() {
		return startLength;
	}

	public void setStartLength(long startLength) {
		this.startLength = startLength;
	}

	public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public long getSize()
    {
        return size;
    }
    
    /**
     * Unlike getSize, this setter implements an interface method, so code that sees the bean only
     * as DownloadPath or Installable can record the total size.
     */
    @Override
    public void setSize(long size)
    {
        this.size = size;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isRestart() {
        return restart;
    }

    public void setRestart(boolean restart) {
        this.restart = restart;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public void setWakeLock(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }
    
    public String getCurrentLoaded()
    {
        return currentLoaded;
    }

    public void setCurrentLoaded(String currentLoaded)
    {
        this.currentLoaded = currentLoaded;
    }

    public long getPreviousSpeed() {
        return previousSpeed;
    }

    public void setPreviousSpeed(long previousSpeed) {
        this.previousSpeed = previousSpeed;
    }

    public String getPreviousSpeedText()
    {
        return previousSpeedText;
    }

    public void setPreviousSpeedText(String previousSpeedText)
    {
        this.previousSpeedText = previousSpeedText;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
    
    public InstallStatus getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(InstallStatus installStatus) {
        this.installStatus = installStatus;
    }

    public InstallTask getInstallTask() {
        return installTask;
    }

    public void setInstallTask(InstallTask installTask) {
        this.installTask = installTask;
    }

    /**
     * Built only from item, matching equals: with prime 31 and result 1 the value is 31 +
     * item.hashCode(), for example 31 for a null item, so changing status, progress or task never
     * changes the hash.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((item == null) ? 0 : item.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass is never equal to a plain
        // ManagerBean, even with the same item.
        if (getClass() != obj.getClass())
            return false;
        ManagerBean other = (ManagerBean) obj;
        // Two beans whose items are both null are equal; otherwise the item's own equals decides.
        if (item == null)
        {
            if (other.item != null)
                return false;
        } else if (!item.equals(other.item))
            return false;
        return true;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public ViewHolder getHolder()
    {
        return holder;
    }

    public void setHolder(ViewHolder holder)
    {
        this.holder = holder;
    }

    /**
     * @return the previousProgress
     */
    public long getPreviousProgress()
    {
        return previousProgress;
    }

    /**
     * @param previousProgress
     *            the previousProgress to set
     */
    public void setPreviousProgress(long previousProgress)
    {
        this.previousProgress = previousProgress;
    }

    public String getPreviousPercentText()
    {
        return previousPercentText;
    }

    public void setPreviousPercentText(String previousPercentText)
    {
        this.previousPercentText = previousPercentText;
    }

    public String getPreviousSizeText()
    {
        return previousSizeText;
    }

    public void setPreviousSizeText(String previousSizeText)
    {
        this.previousSizeText = previousSizeText;
    }

    public long getPreviousLen()
    {
        return previousLen;
    }

    public void setPreviousLen(long previousLen)
    {
        this.previousLen = previousLen;
    }

    public long getPreviousTime()
    {
        return previousTime;
    }

    public void setPreviousTime(long previousTime)
    {
        this.previousTime = previousTime;
    }

    public Downloader<ManagerBean> getTask()
    {
        return task;
    }

    public void setTask(Downloader<ManagerBean> task)
    {
        this.task = task;
    }

    @Override
    public Downloadable getItem()
    {
        return item;
    }

    /**
     * Replacing the item changes both hashCode and equals, so a bean held in a HashSet or as a
     * HashMap key should be removed before this call and re-added after it, or lookups will miss
     * it.
     */
    public void setItem(Downloadable item)
    {
        this.item = item;
    }

    public DownloadStatus getStatus()
    {
        return status;
    }

    public void setStatus(DownloadStatus status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
        // Lists only status, item, task, the previous length and speed values, errorMsg, download
        // start time and size; all other fields are left out.
        return "ManagerBean [status=" + status + ", item=" + item + ", task=" + task + ", previousLen=" + previousLen
                + ", previousSpeedText=" + previousSpeedText + ", previousSpeed=" + previousSpeed + ", errorMsg=" + errorMsg
                + ", downloadStartTime=" + downloadStartTime + ", size=" + size + "]";
    }

    /**
     * Each interface method from here to the end forwards to item, so item must be non-null before
     * any of them is called, or a NullPointerException is thrown.
     */
    @Override
    public String getDefaultDownloadPath() {
        return item.getDefaultDownloadPath();
    }

    @Override
    public String getDriveUrl() {
        return item.getDriveUrl();
    }

    @Override
    public String[] getDrives() {
        return item.getDrives();
    }

    @Override
    public String getRealurl() {
        return item.getRealurl();
    }

    /**
     * Writes the resolved URL into the wrapped item itself, so any other holder of the same item
     * object sees the new value.
     */
    @Override
    public void setRealurl(String url) {
        item.setRealurl(url);
    }

    @Override
    public int getDriveType() {
        return item.getDriveType();
    }

    @Override
    public String getFileType() {
        return item.getFileType();
    }

    @Override
    public boolean needLoadUrl() {
        return item.needLoadUrl();
    }

}
