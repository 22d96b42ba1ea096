/*
 * Store settings record used for partial updates through Bean2mapUtil.beanToMap, where only fields
 * that were set become parameters. For example, a new LmtStore with setStoreId and setDeskCount(4)
 * called yields a map with exactly storeId and deskCount=4. storeName and status have getters
 * only, so a store built in code never sends them.
 */
package com.pellera.common.model;

/**
 * 门店; 数值用包装类型, 部分更新时未设置的字段为null, 不会发送
 */
public class LmtStore {
    private String storeId;
    private String storeName;
    /**
     * Wi-Fi name and password have both a getter and a setter here, unlike in the host and gateway
     * records, where they are write-only.
     */
    private String wifiName;
    private String wifiPwd;
    /**
     * Getters return Integer, so assigning an unset value to an int, as in int n =
     * store.getDeskCount(), throws NullPointerException on unboxing.
     */
    private Integer deskCount;
    private Integer autoCancel;
    private Integer autoReboot;
    /**
     * autoRebootTime, startTime and endTime are free strings; nothing here checks their format or
     * that start comes before end.
     */
    private String autoRebootTime;
    private Integer backTime;
    private Integer lowBattery;
    private Integer clusterRssi;
    private String phone;
    /**
     * Boxed like the others, so it is null when the server omits it.
     */
    private Integer status;
    private String startTime;
    private String endTime;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public Integer getDeskCount() {
        return deskCount;
    }

    public void setDeskCount(Integer deskCount) {
        this.deskCount = deskCount;
    }

    public Integer getAutoCancel() {
        return autoCancel;
    }

    public void setAutoCancel(Integer autoCancel) {
        this.autoCancel = autoCancel;
    }

    public Integer getAutoReboot() {
        return autoReboot;
    }

    public void setAutoReboot(Integer autoReboot) {
        this.autoReboot = autoReboot;
    }

    public String getAutoRebootTime() {
        return autoRebootTime;
    }

    public void setAutoRebootTime(String autoRebootTime) {
        this.autoRebootTime = autoRebootTime;
    }

    public Integer getBackTime() {
        return backTime;
    }

    public void setBackTime(Integer backTime) {
        this.backTime = backTime;
    }

    public Integer getLowBattery() {
        return lowBattery;
    }

    public void setLowBattery(Integer lowBattery) {
        this.lowBattery = lowBattery;
    }

    public Integer getClusterRssi() {
        return clusterRssi;
    }

    public void setClusterRssi(Integer clusterRssi) {
        this.clusterRssi = clusterRssi;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
