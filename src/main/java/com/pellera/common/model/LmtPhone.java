/*
 * Exhibition-phone record that links to its host and store by id and name and nests its alarm
 * distances. Model, Wi-Fi and Bluetooth addresses and the store fields can be set but not read
 * here, yet beanToMap still copies them into request maps because it reads fields directly.
 */
package com.pellera.common.model;

/**
 * 展机
 */
public class LmtPhone {
    private String phoneId;
    private String phoneSn;
    private String phoneName;
    private String phoneModel;
    private String phoneIp;
    private String wifiMac;
    private String bleMac;
    private String appVer;
    private String hostId;
    private String hostName;
    private String storeId;
    private String storeName;
    /**
     * onlineState, bleConnState and positionState have no setters, so a phone built in code keeps
     * them at 0 and beanToMap sends those zeros.
     */
    private int onlineState;
    private int status;
    private int bleConnState;
    private int positionState;
    /**
     * beanToMap stores this nested object as a single map value under "phoneAlarmParam" and does
     * not flatten its green, yellow and black fields; a null value leaves the key out.
     */
    private LmtPhoneAlarmParam phoneAlarmParam;

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getPhoneSn() {
        return phoneSn;
    }

    public void setPhoneSn(String phoneSn) {
        this.phoneSn = phoneSn;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getPhoneIp() {
        return phoneIp;
    }

    public void setPhoneIp(String phoneIp) {
        this.phoneIp = phoneIp;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Among the int fields, only status can be changed in code.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getBleConnState() {
        return bleConnState;
    }

    public int getPositionState() {
        return positionState;
    }

    public LmtPhoneAlarmParam getPhoneAlarmParam() {
        return phoneAlarmParam;
    }

    public void setPhoneAlarmParam(LmtPhoneAlarmParam phoneAlarmParam) {
        this.phoneAlarmParam = phoneAlarmParam;
    }
}
