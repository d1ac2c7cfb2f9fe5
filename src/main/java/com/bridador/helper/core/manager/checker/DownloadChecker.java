/*
 * Contract for a pre-download check that returns a CheckErrorStatus naming why a Downloadable
 * cannot be downloaded, or null when nothing blocks it.
 */
package com.bridador.helper.core.manager.checker;

import android.content.Context;

import com.bridador.helper.core.download.domain.Downloadable;
import com.bridador.helper.core.manager.DownloadManager;

public interface DownloadChecker
{

    /**
     * 检查是否能够下载
     */
    CheckErrorStatus check(Context context, Downloadable downloadable, DownloadManager manager);

}
