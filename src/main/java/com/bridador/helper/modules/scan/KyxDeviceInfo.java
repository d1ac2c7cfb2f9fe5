/*
 * Holds one TV box's details. devicename and build have no setters, so only deserialization fills
 * them, while ip and settingIp can also be changed in code.
 */
package com.bridador.helper.modules.scan;

/**
 * 电视盒子：ip 为 host:port，由盒子 isalive 接口的 data 字段填充
 */
public class KyxDeviceInfo {

    private String ip;

    private String devicename;

    private int build;

    private boolean settingIp;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDevicename() {
        return devicename;
    }

    public int getBuild() {
        return build;
    }

    public boolean isSettingIp() {
        return settingIp;
    }

    public void setSettingIp(boolean settingIp) {
        this.settingIp = settingIp;
    }
}
