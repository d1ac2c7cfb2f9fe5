/*
 * Probes a single address on its own thread and reports the result to a listener. On a reply the
 * device is tagged with isSettingIp, added to HelperApplication's list, passed to onsuccess and
 * then persisted. With no reply, onerror gets ERROR_1 when isSettingIp is set and ERROR_2
 * otherwise, along with the probed ip.
 */
package com.bridador.helper.modules.scan;

import com.bridador.helper.HelperApplication;

public class KyxConnectDeviceRunable implements Runnable
{

    private ScanDeviceListener<KyxDeviceInfo> deviceListener;

    private String ip;

    /**
     * Decides two things: the flag stored on a found device, and which error code a failed probe
     * reports.
     */
    private boolean isSettingIp;

    /**
     * Passed to isAliveWitchIP as isport, so true means ip already carries its port.
     */
    private boolean isHasPort;

    public KyxConnectDeviceRunable(String ip,
            ScanDeviceListener<KyxDeviceInfo> deviceListener, boolean isSettingIp, boolean isHasPort)
    {
        this.ip = ip;
        this.deviceListener = deviceListener;
        this.isSettingIp = isSettingIp;
        this.isHasPort = isHasPort;
    }

    @Override
    public void run()
    {
        KyxDeviceInfo deviceInfo = KyxHttpconnectDeviceApi.isAliveWitchIP(ip, isHasPort);
        if (deviceInfo != null)
        {
            if (isSettingIp)
            {
                deviceInfo.setSettingIp(true);
            }
            else
            {
                deviceInfo.setSettingIp(false);
            }
            // Added before onsuccess so that a listener redrawing from HelperApplication.devices,
            // as ScanDeviceActivity does, already finds the device.
            HelperApplication.addDevice(deviceInfo);
            if (deviceListener != null)
            {
                deviceListener.onsuccess(deviceInfo);
            }
            KyxConnectionDeviceimpl.writeKyxDeviceInfo(deviceInfo);
        }
        else
        {
            // ScanDeviceActivity's connect listener removes a device only on ERROR_2, so a failed
            // probe made with isSettingIp leaves the list untouched.
            if (isSettingIp)
            {
                if (deviceListener != null)
                {
                    deviceListener.onerror(KyxConnectionDeviceimpl.ERROR_1, ip);
                }
            }
            else
            {
                if (deviceListener != null)
                {
                    deviceListener.onerror(KyxConnectionDeviceimpl.ERROR_2, ip);
                }
            }
        }
    }
}
