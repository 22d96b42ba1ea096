/*
 * Read-only remote-control record: with no setters, values come only from reflective filling such
 * as Gson parsing, and the two timestamps stay as unparsed strings.
 */
package com.pellera.common.model;

/**
 * 遥控器; status 1为启用
 */
public class LmtRemoteControl {
    private Long id;
    private String storeId;
    private String name;
    private String mac;
    /**
     * If the JSON lacks it, it stays 0, which does not count as enabled.
     */
    private int status;
    private String createTime;
    private String updateTime;

    public Long getId() {
        return id;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
