/*
 * Static helpers that look up download records, check downloaded files on disk, detect game data
 * packages and format download sizes. Record lookups go through DownloadManagerImpl, then the
 * item's save path or a path built from the configured install root is checked with File.exists.
 * Game data checks read the kyx_dataName and kyx_obbSize meta-data of an installed package and
 * search every storage volume that StorageHelper reports for the matching data or obb directory.
 * No fields are kept, so calls share no state. Most methods catch exceptions and answer false or
 * "" instead of throwing.
 */
package com.bridador.helper.modules.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.bridador.helper.core.download.impl.DownloadServerControlImpl;
import com.bridador.helper.core.manager.DownloadManagerImpl;
import com.bridador.helper.core.manager.ManagerBean;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.bridador.helper.core.security.SecurityUtils;
import com.bridador.helper.core.utils.GeneralUtils;
import com.bridador.helper.modules.domain.DownloadPaths;
import com.bridador.helper.modules.domain.FilePath;
import com.bridador.helper.modules.domain.GameItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KyxUtils {
    
    /**
     * 获取下载信息,依次查找下载中、历史和未安装的记录
     * 
     * @param mDownLoadMgr
     * @param mGameItem
     * @return
     */
    public static ManagerBean getDownBean(DownloadManagerImpl mDownLoadMgr, GameItem mGameItem) {
        // The first non-null record wins: active downloads, then history, then not-installed
        // entries. The result is null when none of the three holds the item.
        ManagerBean bean = mDownLoadMgr.getDownloadBean(mGameItem);
        if (bean == null) {
            bean = mDownLoadMgr.getHistoryBean(mGameItem);
        }
        if (bean == null) {
            bean = mDownLoadMgr.getNoInstallBean(mGameItem);
        }
        return bean;
    }

    /**
     * 判断apk文件是否存在
     * 
     * @return
     */
    public static boolean isAppDown(ManagerBean bean) {
        // True only when the record's item has a non-empty save path that exists on disk. A null
        // item or any other throwable ends in the empty catches and leaves false.
        boolean result = false;
        try {
            if (bean != null) {
                String downloadPath = bean.getItem().getSavePath();
                if (!TextUtils.isEmpty(downloadPath)) {
                    File file = new File(downloadPath);
                    if (file.exists()) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * 判断apk新包位置下的文件是否存在
     * 
     * @param mGameItem
     * @return
     */
    public static boolean isAppDownNew(GameItem mGameItem) {
        boolean result = false;
        try {
            String savepath = null;
            // Only the first download path is examined; null or empty paths answer false at once.
            DownloadPaths[] paths = mGameItem.getDownloadPaths();
            if (paths == null || paths.length == 0) {
                return false;
            }
            DownloadPaths downloadPaths = paths[0];
            if (downloadPaths != null) {
                String url = downloadPaths.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // 新路径
                    String rootPath = SettingSharedPreferences.getInstance().getDownloadInstallPath();
                    rootPath = rootPath + "/helper/downloads/";
                    String name = url.substring(url.lastIndexOf("/"), url.length());
                    savepath = rootPath + name;

                }
            }
            if (savepath != null && !TextUtils.isEmpty(savepath)) {
                File file = new File(savepath);
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * 一键启动下载任务
     */
    public static void startDownloadAllTask(DownloadManagerImpl mDownLoadMgr) {
        // The count is read once before the loop. Each task that is not downloaded, started or
        // starting is handed to start(). Tasks already in those three states are left untouched,
        // so calling this twice does not restart running work.
        int count = mDownLoadMgr.getDownloadCount();
        for (int i = 0; i < count; i++) {
            ManagerBean bean = mDownLoadMgr.getDownloadBeanByIndex(i);
            if (bean.getStatus() != DownloadStatus.DOWNLOADED && bean.getStatus() != DownloadStatus.STARTED
                    && bean.getStatus() != DownloadStatus.STARTING) {
                mDownLoadMgr.start(bean.getItem());
            }
        }
    }
    
    /**
     * 是否有百度网盘下载
     * @param mDownLoadMgr
     * @return
     */
    public static boolean hasBaiduDownloadTask(DownloadManagerImpl mDownLoadMgr) {
        // With no tasks this answers false without scanning.
        int count = mDownLoadMgr.getDownloadCount();
        if (count <= 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            ManagerBean bean = mDownLoadMgr.getDownloadBeanByIndex(i);
            // 未完成和正在下载的
            if (bean.getStatus() != DownloadStatus.DOWNLOADED || bean.getStatus() != DownloadStatus.STARTED
                    || bean.getStatus() != DownloadStatus.STARTING) {
                // Each file whose type is not 1 has its URL passed to getDriveType. The first URL
                // that yields -2 ends the whole scan with true.
                ArrayList<FilePath> files = ((GameItem) bean.getItem()).getFiles();
                if (files != null) {
                    for (FilePath filePath : files) {
                        if (filePath.getFileType() != 1) {
                            String downloadUrl = filePath.getUrl();
                            int drivetype = DownloadServerControlImpl.getDriveType(downloadUrl);
                            if (drivetype == -2) {
                                return true;
                            }
                        }
                    }
                } else {
                    // 没有新的下载列表,判断旧的列表
                    String url = bean.getItem().getDownloadPath();
                    int drivetype = DownloadServerControlImpl.getDriveType(url);
                    if (drivetype == -2) {
                        return true;
                    }
                }
            }
        }
        // Reached only when no task's URLs produced drive type -2.
        return false;
    }

    /**
     * 是否百度网盘下载
     * 
     * @return
     */
    public static boolean isBaiduDownloadTask(ManagerBean bean) {
        // Applies the same per-file and fallback check as the multi-task scan, but to one record.
        // A null record answers false.
        if (bean == null) {
            return false;
        }
        // 未完成和正在下载的
        if (bean.getStatus() != DownloadStatus.DOWNLOADED || bean.getStatus() != DownloadStatus.STARTED
                || bean.getStatus() != DownloadStatus.STARTING) {
            // The item is cast to GameItem, so a record holding another item type throws
            // ClassCastException to the caller.
            ArrayList<FilePath> files = ((GameItem) bean.getItem()).getFiles();
            if (files != null) {
                for (FilePath filePath : files) {
                    if (filePath.getFileType() != 1) {
                        String downloadUrl = filePath.getUrl();
                        int drivetype = DownloadServerControlImpl.getDriveType(downloadUrl);
                        if (drivetype == -2) {
                            return true;
                        }
                    }
                }
            } else {
                // 没有新的下载列表,判断旧的列表
                String url = bean.getItem().getDownloadPath();
                int drivetype = DownloadServerControlImpl.getDriveType(url);
                if (drivetype == -2) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 判断是否psp游戏类型
     * 
     * @param kyGameType
     * @return
     */
    public static boolean isPspGameType(String kyGameType) {
        // Null or empty input gives false. An exact case-insensitive match on "psp", "ISO" or
        // "CSO" gives true. Otherwise the text must contain "ISO", "CSO", "iso" or "cso" in one
        // case. So "game.iso" and "xCSO" are true, while "game.Iso" is false.
        boolean result = false;
        if (!TextUtils.isEmpty(kyGameType)) {
            if (!"psp".equalsIgnoreCase(kyGameType) && !"ISO".equalsIgnoreCase(kyGameType)
                    && !"CSO".equalsIgnoreCase(kyGameType)) {
                if (kyGameType.contains("ISO") || kyGameType.contains("CSO") || kyGameType.contains("iso")
                        || kyGameType.contains("cso")) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * psp额外插件
     */
    public static boolean pspPluginExist() {
        // All three files must exist: two native libraries in the application data path and
        // assets.dat under kuaiyouxi/datas/psp on external memory. Missing any one gives false.
        File jni = new File(MobileUtils.getApplicationDataPath(), "libppsspp_jni.so");
        File audio = new File(MobileUtils.getApplicationDataPath(), "libnative_audio.so");
        String gpkDataBagPath = GeneralUtils.getExternalMemoryPath();
        File datasDir = new File(gpkDataBagPath + "/kuaiyouxi/datas/psp/");
        File dat = new File(datasDir, "assets.dat");
        if (jni.exists() && audio.exists() && dat.exists()) {
            return true;
        } else {
            return false;
        }
    }
    
    /***
     * 是否有游戏数据包
     * 
     * @param packageName
     * @return
     */
    public static boolean isHaveGameData(String packageName, Context context) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            // True when kyx_dataName is non-empty and not "apk". Any throwable, such as an unknown
            // package or absent meta-data, lands in the catch and leaves false.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String key = bundle.getString("kyx_dataName");
            String obbsSize = bundle.getString("kyx_obbSize");
            obbsSize.replace("_", "");
            if (!TextUtils.isEmpty(key) && !"apk".equalsIgnoreCase(key)) {
                result = true;
            }
        } catch (Throwable e) {
        }
        return result;
    }
    
    
    /**
     * 获取游戏数据包所在的目录
     * 
     * @param packageName
     * @return
     */
    public static String getGameDataPath(String packageName, Context context) {
        // Every failure path, including thrown exceptions, returns "" rather than null, so callers
        // test with TextUtils.isEmpty.
        String dataPath = "";
        // The absolute paths of all volumes are collected once. Each later lookup tries them in
        // StorageHelper's order.
        List<StorageHelper.StorageVolume> list = StorageHelper.getAllStorages(true);
        List<String> storagePathList = new ArrayList<String>();
        for (StorageHelper.StorageVolume storageVolume : list) {
            storagePathList.add(storageVolume.file.getAbsolutePath());
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String key = bundle.getString("kyx_dataName");
            String obbsSize = bundle.getString("kyx_obbSize");
            String newobbsSize = obbsSize.replace("_", "");
            // A "gpk" value means the package needs a kyx_data entry under Android/data/<package>
            // on some volume.
            if ("gpk".equalsIgnoreCase(key)) {
                dataPath = dataPathCheck(storagePathList, packageName, "kyx_data", "/Android/data/");
                if (dataPath == null) {
                    dataPath = "";
                }
            } else if (key.endsWith(".obb")) {
                // Names and sizes are paired by index after underscores are removed. For example,
                // "main.obb,patch.obb" with sizes "1_000,2_000" requires main.obb of exactly 1000
                // bytes and patch.obb of exactly 2000 bytes.
                if (key.contains(",")) {
                    String[] obbList = key.split(",");
                    String[] obbsizeList = newobbsSize.split(",");
                    int index = 0;
                    for (String obb : obbList) {
                        // Fewer sizes than names, or a size that is not a number, throws and is
                        // caught, giving "".
                        long obbSize = Long.parseLong(obbsizeList[index]);
                        String obbPath = dataPathCheck(storagePathList, packageName, obb, "/Android/obb/");
                        if (obbPath == null) {
                            dataPath = "";
                            return dataPath;
                        }
                        // The first file that is missing or has the wrong length returns "" at
                        // once. When all pass, the result is the directory of the last file.
                        if (!obbSizeCheck(new File(obbPath, obb), obbSize)) {
                            dataPath = "";
                            return dataPath;
                        }
                        dataPath = obbPath;
                        index++;
                    }
                } else {
                    String obb = key;
                    // With a single obb, kyx_obbSize must be one plain number once underscores are
                    // dropped; otherwise Long.parseLong throws and the catch gives "".
                    long obbSize = Long.parseLong(newobbsSize);
                    String obbPath = dataPathCheck(storagePathList, packageName, obb, "/Android/obb/");
                    if (obbPath == null) {
                        dataPath = "";
                    } else {
                        if (!obbSizeCheck(new File(obbPath, obb), obbSize)) {
                            dataPath = "";
                        } else {
                            dataPath = obbPath;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            dataPath = "";
        }
        return dataPath;
    }
    
    /**
     * 检测文件是否存在
     * 
     * @param storagePathList
     * @param packageName
     * @param key
     * @return
     */
    private static String dataPathCheck(List<String> storagePathList, String packageName, String key, String obbOrgpk) {
        // Returns the directory <storage><subdir><package> on the first volume where it holds the
        // key, without the key itself. For example, "/storage/emulated/0", "/Android/obb/" and
        // "com.x" give "/storage/emulated/0/Android/obb/com.x". The result is null when no volume
        // has it.
        String gpkDataPath = null;
        for (String name : storagePathList) {
            gpkDataPath = name + obbOrgpk + packageName;
            File datasDir = new File(gpkDataPath, key);
            if (datasDir.exists()) {
                break;
            } else {
                gpkDataPath = null;
            }
        }
        return gpkDataPath;
    }

    /**
     * 检测obb文件大小是否正确
     * 
     * @param obbFile
     * @param obbSize
     * @return
     */
    private static boolean obbSizeCheck(File obbFile, long obbSize) {
        // The byte length must match exactly. File.length returns 0 for a missing file, so only a
        // declared size of 0 would pass for an absent file.
        if (obbFile.length() == obbSize) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取路径所在存储卡的根目录
     * 
     * @return
     */
    public static String getStorageRootPath(String rootPath) {
        // An empty argument gives the primary external storage path without a trailing slash.
        // Otherwise the first volume whose path occurs anywhere in rootPath is returned with "/"
        // appended, and "" when none does.
        String result = "";
        List<StorageHelper.StorageVolume> list = StorageHelper.getAllStorages(true);
        if (TextUtils.isEmpty(rootPath)) {
            result = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            for (StorageHelper.StorageVolume storageVolume : list) {
                if (rootPath.contains(storageVolume.file.getAbsolutePath())) {
                    result = storageVolume.file.getAbsolutePath() + "/";
                    break;
                }
            }
        }
        return result;
    }
    
    
    /**
     * 判断签名是否相同
     * 
     * @param packageName
     * @return true-相同，false-不相同
     */
    public static boolean isSignaturesSame(String packageName, String mSignature) {
        // The MD5 of the installed package's signature, taken as UTF-8, is compared with
        // mSignature by case-sensitive equals. A package with no readable signature gives false.
        String signatureResult = MobileUtils.getApplicationSignature(packageName);
        if (TextUtils.isEmpty(signatureResult)) {
            return false;
        }
        String md5 = SecurityUtils.getMd5(signatureResult, "UTF-8");
        if (md5.equals(mSignature)) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * 更新游戏后重新下载判断
     * @param gameItem 下载的游戏
     * @return
     */
    public static boolean checkUpdatedGpk(GameItem gameItem, Context context) {
        // True only when the installed package declares game data but no complete data directory
        // is found. A null item falls back to the package name "", so the meta-data lookup fails
        // and the result is false.
        boolean isRedownload = false;
        String mGameItemPackageName = "";
        try {
            if (gameItem != null) {
                mGameItemPackageName = gameItem.getPackagename();
            }
            if (KyxUtils.isHaveGameData(mGameItemPackageName, context)) {
                String gameResourcePath = KyxUtils.getGameDataPath(mGameItemPackageName, context);
                if (TextUtils.isEmpty(gameResourcePath)) {
                    isRedownload = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        
        return isRedownload;
    }
    
    /**
     * 判断进入更新页面的游戏新包是否要重新下载
     */
    private static boolean isRedownload(GameItem reDownloadItem, DownloadPaths[] againDownloadPaths) {
        // Expects at least one again-download path and uses only the first. A missing new file
        // list gives false.
        List<FilePath> redownList = reDownloadItem.getFiles();
        DownloadPaths downloadPaths = againDownloadPaths[0];
        List<FilePath> list = downloadPaths.getFiles();
        if (list != null) {
            if (redownList != null) {
                int sameCount = 0;
                for (FilePath rePath : redownList) {
                    for (FilePath path : list) {
                        // For each old file, the first new file of the same type decides: a
                        // different URL returns false at once. An old file with no same-type
                        // partner is still counted.
                        if (rePath.getFileType() == path.getFileType()) {
                            if (!rePath.getUrl().equals(path.getUrl())) {
                                return false;
                            }
                            break;
                        }
                    }
                    sameCount++;
                }
                // sameCount rises once per old file, so reaching this test means no same-type URL
                // differed and the answer is true. An empty old list also gives true.
                if (redownList.size() == sameCount) {
                    return true;
                }
            } else {
                // Without an old file list, only the old apk path and the new URL are compared, by
                // exact string equality.
                if (reDownloadItem.getApkpath().equals(downloadPaths.getUrl())) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return false;
    }
    
    /**
     * 获取更新时候的文件的大小
     * 
     * @param gameItem
     * @param pItem
     * @param mContext
     * @return
     */
    public static String getDownTolSize(GameItem gameItem, GameItem pItem, Context mContext, boolean isUpdatePage) {
        // The formatted size comes from one of two sources. If again-download paths exist and the
        // old files match them, it is the parent item's full size. Otherwise it is the parent's
        // path size when positive, else its full size. A null full size formats as 0.
        String appTolSize = "";
        DownloadPaths[] againDownloadPaths = null;
        // 判断是否有更新
        againDownloadPaths = pItem.getAgainDownloadPaths();
        if (againDownloadPaths != null && isRedownload(gameItem, againDownloadPaths)) {
            if (pItem.getSize() != null) {
                appTolSize = Formatter.formatFileSize(mContext, pItem.getSize());
            } else {
                appTolSize = Formatter.formatFileSize(mContext, 0);
            }
        } else if (pItem.getPathsize() > 0) {
            appTolSize = Formatter.formatFileSize(mContext, pItem.getPathsize());
        } else {
            if (pItem.getSize() != null) {
                appTolSize = Formatter.formatFileSize(mContext, pItem.getSize());
            } else {
                appTolSize = Formatter.formatFileSize(mContext, 0);
            }
        }
        
        return appTolSize;
    }

    /**
     * Callback with a single completion hook; no implementation appears in this class.
     */
    public interface PspPluginListener {

        void onFinish();

    }

    /**
     * Two-outcome callback that receives the game item the decision concerns.
     */
    public interface DialogListener {
        void canDo(GameItem mGameItem);

        void canNotDo(GameItem mGameItem);

    }
    
}
