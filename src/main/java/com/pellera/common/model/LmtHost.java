/*
 * Host record carrying network and Bluetooth identity, version strings, several numeric values and
 * the phones attached to the host, plus a selection flag for the UI. When Bean2mapUtil.beanToMap
 * turns it into request parameters, null references drop out while the primitive ints are always
 * present, so an object built in code sends 0 for any int it never set. Fields with only a setter,
 * such as wifiPwd, still reach that map because beanToMap reads fields directly.
 */
package com.pellera.common.model;

import java.util.List;

/**
 * 主机; a1为int, 编辑页以getIntExtra读取; checked仅界面使用, 不发送
 */
public class LmtHost {
    private String hostId;
    private String hostName;
    private String hostType;
    private String storeId;
    private String storeName;
    /**
     * The three Bluetooth addresses are independent fields; any left null is simply absent from a
     * beanToMap result.
     */
    private String ble1Mac;
    private String ble2Mac;
    private String ble3Mac;
    private String wifiIp;
    private String wifiMac;
    private String wifiName;
    private String wifiPwd;
    private String softVer;
    private String bleVer;
    private String pcbVer;
    /**
     * Primitive, so it is never omitted from a beanToMap result; an unset value goes out as 0.
     */
    private int a1;
    /**
     * n, x and y are boxed and have no setters, so they stay null unless filled reflectively, and
     * beanToMap then leaves them out.
     */
    private Double n;
    private Double x;
    private Double y;
    private int onlineState;
    private int status;
    /**
     * getLmtPhoneList and beanToMap both hand out this same list reference, so changes made
     * through either reach this object.
     */
    private List<LmtPhone> lmtPhoneList;
    /**
     * transient keeps it out of beanToMap maps and out of default Gson output, and parsing leaves
     * it false.
     */
    private transient boolean checked;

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

    public String getHostType() {
        return hostType;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getBle1Mac() {
        return ble1Mac;
    }

    public void setBle1Mac(String ble1Mac) {
        this.ble1Mac = ble1Mac;
    }

    public String getBle2Mac() {
        return ble2Mac;
    }

    public void setBle2Mac(String ble2Mac) {
        this.ble2Mac = ble2Mac;
    }

    public String getBle3Mac() {
        return ble3Mac;
    }

    public void setBle3Mac(String ble3Mac) {
        this.ble3Mac = ble3Mac;
    }

    public String getWifiIp() {
        return wifiIp;
    }

    public void setWifiIp(String wifiIp) {
        this.wifiIp = wifiIp;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public String getSoftVer() {
        return softVer;
    }

    public void setSoftVer(String softVer) {
        this.softVer = softVer;
    }

    public String getBleVer() {
        return bleVer;
    }

    public void setBleVer(String bleVer) {
        this.bleVer = bleVer;
    }

    public String getPcbVer() {
        return pcbVer;
    }

    public void setPcbVer(String pcbVer) {
        this.pcbVer = pcbVer;
    }

    public int getA1() {
        return a1;
    }

    public void setA1(int a1) {
        this.a1 = a1;
    }

    public Double getN() {
        return n;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<LmtPhone> getLmtPhoneList() {
        return lmtPhoneList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
