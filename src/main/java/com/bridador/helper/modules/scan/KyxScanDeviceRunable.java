/*
 * Probes one block of host numbers on the subnet given by ipPrefix, one address at a time, as part
 * of the sweep started by KyxConnectionDeviceimpl.ScanDevice. order picks ascending or descending
 * traversal, and both loops do the same work for each address. A found device is logged, added to
 * HelperApplication's list, passed to onsuccess and persisted. A miss gives onerror with ERROR_1,
 * so each probed address yields exactly one callback.
 */
package com.bridador.helper.modules.scan;

import com.bridador.helper.HelperApplication;
import com.bridador.helper.modules.utils.LogUtil;

public class KyxScanDeviceRunable implements Runnable
{

    private String ipPrefix;

    /**
     * start is inclusive and end exclusive, e.g. 251 and 261 cover hosts 251 to 260.
     */
    private int start;

    private int end;

    private ScanDeviceListener<KyxDeviceInfo> deviceListener;

    private boolean order;

    public KyxScanDeviceRunable(String ipPrefix, int start, int end,
            ScanDeviceListener<KyxDeviceInfo> deviceListener, boolean order)
    {
        this.ipPrefix = ipPrefix;
        this.start = start;
        this.end = end;
        this.deviceListener = deviceListener;
        this.order = order;
    }

    @Override
    public void run()
    {
        if (order)
        {
            // Ascending order, from start up to end - 1.
            for (int i = start; i < end; i++)
            {
                // Numbers past 255 are skipped rather than ending the loop, so the last block
                // probes only hosts 251 to 255.
                if (i > 255)
                {
                    continue;
                }
                // Thread.interrupted clears the flag and ends the block between probes once
                // cancelScanDevice calls shutdownNow; a probe already in flight finishes first.
                if (Thread.interrupted())
                {
                    break;
                }
                KyxDeviceInfo deviceInfo = KyxHttpconnectDeviceApi.isAliveWitchIP(ipPrefix + i, false);
                LogUtil.d("ip:" + ipPrefix + i, "isAliveWitchIP");
                if (deviceInfo != null)
                {
                    LogUtil.d("name:" + deviceInfo.getDevicename() + "，build:"
                            + deviceInfo.getBuild() + ",ip:" + deviceInfo.getIp(), "ScanDeviceName");
                    // Added before onsuccess so the activity's adapter, which reads
                    // HelperApplication.devices, shows the device when notified.
                    HelperApplication.addDevice(deviceInfo);
                    if (deviceListener != null)
                    {
                        deviceListener.onsuccess(deviceInfo);
                    }
                    KyxConnectionDeviceimpl.writeKyxDeviceInfo(deviceInfo);
                }
                else
                {
                    if (deviceListener != null)
                    {
                        deviceListener.onerror(KyxConnectionDeviceimpl.ERROR_1, ipPrefix + i);
                    }
                }
            }
        }
        else
        {
            // Descending order, from end - 1 down to start, e.g. 10 down to 1 for the first block.
            for (int i = end - 1; i >= start; i--)
            {
                if (i > 255)
                {
                    continue;
                }
                if (Thread.interrupted())
                {
                    break;
                }
                KyxDeviceInfo deviceInfo = KyxHttpconnectDeviceApi.isAliveWitchIP(ipPrefix + i, false);
                LogUtil.d("ip:" + ipPrefix + i, "isAliveWitchIP");
                if (deviceInfo != null)
                {
                    LogUtil.d("name:" + deviceInfo.getDevicename() + "，build:"
                            + deviceInfo.getBuild() + ",ip:" + deviceInfo.getIp(), "ScanDeviceName");
                    HelperApplication.addDevice(deviceInfo);
                    if (deviceListener != null)
                    {
                        deviceListener.onsuccess(deviceInfo);
                    }
                    KyxConnectionDeviceimpl.writeKyxDeviceInfo(deviceInfo);
                }
                else
                {
                    if (deviceListener != null)
                    {
                        deviceListener.onerror(KyxConnectionDeviceimpl.ERROR_1, ipPrefix + i);
                    }
                }
            }
        }

    }

}
