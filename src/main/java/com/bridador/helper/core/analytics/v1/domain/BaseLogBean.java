/*
 * Serializable record of device and app details for a log entry, such as hardware strings, screen
 * size, versions and storage sizes. It extends LogBean and fills that class's number through the
 * inherited setNumber. Apart from the constructors, the class only has plain getters and setters,
 * so any field that is never set keeps the Java default of null or 0.
 */
package com.bridador.helper.core.analytics.v1.domain;

import java.io.Serializable;

public class BaseLogBean extends LogBean implements Serializable {
    /**
     * Held at 1. Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String model;
    private String brand;
    private String cpu;
    private String gpu;
    private String mac;
    private String firmwire;
    /**
     * Only the two-argument constructor sets this. Otherwise it stays 0 until setSoftwareversion
     * is called.
     */
    private int softwareversion;
    private int systemversion;
    private int density;
    private int width;
    private int height;
    private int eventid;
    private int rooted;
    private long memorysize;
    private long insdcardsize;
    private int issupportexsdcard;

    /**
     * Stores the version and passes uid to LogBean as its number. Every device field keeps its
     * default until its setter runs.
     */
    public BaseLogBean(String uid, int softwareversion) {
        this.softwareversion = softwareversion;
        this.setNumber(uid);
    }

    /**
     * Leaves softwareversion at 0 along with all the device fields.
     */
    public BaseLogBean(String number) {
        this.setNumber(number);
    }

    public int getRooted() {
        return rooted;
    }

    public void setRooted(int rooted) {
        this.rooted = rooted;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public String getGpu() {
        return gpu;
    }

    public void setGpu(String gpu) {
        this.gpu = gpu;
    }

    public int getSystemversion() {
        return systemversion;
    }

    public void setSystemversion(int systemversion) {
        this.systemversion = systemversion;
    }

    public int getSoftwareversion() {
        return softwareversion;
    }

    public void setSoftwareversion(int softwareversion) {
        this.softwareversion = softwareversion;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getFirmwire() {
        return firmwire;
    }

    public void setFirmwire(String firmwire) {
        this.firmwire = firmwire;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getEventid() {
        return eventid;
    }

    public void setEventid(int eventid) {
        this.eventid = eventid;
    }

    /**
     * Static accessor for the fixed serialization id, not tied to any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public long getMemorysize() {
        return memorysize;
    }

    public void setMemorysize(long memorysize) {
        this.memorysize = memorysize;
    }

    public long getInsdcardsize() {
        return insdcardsize;
    }

    public void setInsdcardsize(long insdcardsize) {
        this.insdcardsize = insdcardsize;
    }

    public int getIssupportexsdcard() {
        return issupportexsdcard;
    }

    public void setIssupportexsdcard(int issupportexsdcard) {
        this.issupportexsdcard = issupportexsdcard;
    }
}
