/*
 * Read-only alarm record: with no setters, its fields are filled reflectively, as by the Gson
 * parsing in AlarmFragment.
 */
package com.pellera.common.model;

/**
 * 报警记录; status为字符串, "0"表示未关闭
 */
public class LmtAlarmLog {
    private Long alarmId;
    private String hostId;
    private String hostName;
    private String phoneId;
    private String phoneName;
    /**
     * If the JSON lacks it, it stays 0.
     */
    private int alarmType;
    private String createTime;
    /**
     * Compare with "0".equals(status), which also treats a null status as not matching.
     */
    private String status;

    public Long getAlarmId() {
        return alarmId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }
}
