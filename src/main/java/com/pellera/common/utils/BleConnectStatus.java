/*
 * Lists the Bluetooth connection states, each pairing a fixed integer code with a Chinese
 * description that callers read through getState and getDesc.
 */
package com.pellera.common.utils;

public enum BleConnectStatus {
    NOT_CONNECTED(0, "未连接"),//未连接
    SCANNING(1, "扫描中"),//扫描中
    CONNECTING(2, "连接中"),//连接中
    CONNECTED(3, "已连接"),//已连接
    UNBINDING(4, "解绑中"),//解绑中
    CLOSE(5, "已解绑"),//解绑
    CONNECT_FAILURE(6, "连接失败"),//连接失败
    ;

    private final int state;
    private final String desc;

    BleConnectStatus(int state, String desc) {
        this.state = state;
        this.desc = desc;
    }

    public int getState() {
        return state;
    }

    public String getDesc() {
        return desc;
    }

}
