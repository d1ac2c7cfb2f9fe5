/*
 * Decides whether a Downloadable may start downloading by running checks in a fixed order and
 * returning the first failure as a CheckErrorStatus, or null when all of them pass. Only GameItem
 * instances are checked; any other Downloadable passes straight through. The checks go network
 * first, then storage mount, then free space, and each one relies on the HttpUtils and IOUtils
 * helpers.
 */
package com.bridador.helper.core.manager.checker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.bridador.helper.core.download.domain.Downloadable;
import com.bridador.helper.core.http.utils.HttpUtils;
import com.bridador.helper.core.manager.DownloadManager;
import com.bridador.helper.core.utils.IOUtils;
import com.bridador.helper.modules.domain.GameItem;

public class DownloadCheckerImpl  implements DownloadChecker
{
    @Override
    public CheckErrorStatus check(Context context, Downloadable downloadable, DownloadManager manager)
    {
         // A null or non-GameItem argument fails instanceof, skips every check and gets null,
         // which callers must read as success.
         if (downloadable instanceof GameItem)
         {
            GameItem gameItem = (GameItem) downloadable;
            
            // Order decides which error is reported: with no network and an unmounted card the
            // result is NETWORK_DISABLE, because the first failing check returns at once.
            if (!checkNetworkEnable(context))
            {
                return CheckErrorStatus.NETWORK_DISABLE;
            }
            
            if(!checkSDCardEnable(context))
            {
                return CheckErrorStatus.SDCARD_UNMOUNTED;
            }
            
            if(!checkSDCardMemorySize(context, gameItem,manager))
            {
                return CheckErrorStatus.SDCARD_UNENOUGH;
            }
         }
         
         return null;
    }
    
    /**
     * 判断后台数据传输是否开启
     */
    private static boolean openedBackgroundDataSetting(Context context)
    {
        try
        {
            // Any exception, including a failed system service lookup, is reported as false, so
            // background data is treated as off.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            return cm.getBackgroundDataSetting();
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        
    }
    
    
    
    private static boolean checkGoogleAccountLogoned(Context context)
    {
        try
        {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccounts();
            // Returns true at the first account whose name contains the domain substring; no
            // accounts, or any Throwable thrown by the account lookup, gives false.
            for (Account ac : accounts)
            {
                String email = ac.name;

                if (email.contains("@gmail.com"))
                {
                    return true;
                }
            }
            
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        
        return false;
    }

    /**
     * 是否有google play
     */
    private static boolean haveGooglePlay(Context context)
    {
        try
        {
            // getPackageInfo throws when the package is not installed; that exception is caught
            // below and turned into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.android.vending", 0);
            return packageInfo != null;
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * 当前网络是否可用
     *
     * @return true-网络可用，false-网络不可用
     */
    private static boolean checkNetworkEnable(Context context)
    {
        return HttpUtils.isNetworkEnable(context);
    }

    /**
     * 当前是否有sdcard可写
     */
    private static boolean checkSDCardEnable(Context context)
    {
        return IOUtils.isSDCardMouted();
    }
   
    
    /**
     * 判断游戏当前下载的路径
     * @return true-下载到扩展sd卡中，false-下载到内置sd卡中
     */
    public static boolean isDownloadInExSdcard(Context context)
    {
        return false;
    }

    // 空间检查未实现，始终视为足够
    private static boolean checkSDCardMemorySize(Context context, GameItem gameItem, DownloadManager manager)
    {
        return true;
    }
}
