package com.bridador.helper.modules.scan;

/**
 * Callbacks arrive on worker threads, so implementations must post UI work themselves. ip is the
 * address that was probed.
 */
public interface ScanDeviceListener<T>
{
    public void onsuccess(T data);

    public void onerror(int errorCode,String ip);
}
