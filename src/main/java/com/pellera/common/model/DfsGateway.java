/*
 * Plain gateway record with no logic of its own. Some fields have only a setter (store name, Wi-Fi
 * name and password) and some only a getter (id, online state). Bean2mapUtil.beanToMap reads
 * fields directly, so setter-only values still reach request maps.
 */
package com.pellera.common.model;

/**
 * 网关
 */
public class DfsGateway {
    /**
     * Boxed, so beanToMap omits it while it is null, and it stays null in any object built in code
     * since there is no setter.
     */
    private Long id;
    private String sn;
    private String name;
    private String storeId;
    private String storeName;
    private String ip;
    private String mac;
    private String wifiName;
    private String wifiPwd;
    private String softVer;
    private String pcbVer;
    /**
     * Primitive with no setter: beanToMap always includes it, as 0 for an object built in code.
     */
    private int onlineState;
    /**
     * Also primitive, so a status of 0 is sent even when setStatus was never called.
     */
    private int status;

    public Long getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public String getPcbVer() {
        return pcbVer;
    }

    public void setPcbVer(String pcbVer) {
        this.pcbVer = pcbVer;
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
}
