/*
 * Callbacks for a GameItem check: a preparation hook, success, or an error carrying its
 * CheckErrorStatus.
 */
package com.bridador.helper.core.manager.checker;

import com.bridador.helper.modules.domain.GameItem;

public interface OnCheckListener
{
    void onSuccess(GameItem downloadable);

    void onError(GameItem downloadable, CheckErrorStatus status);

    void onPrepare();
    
}
