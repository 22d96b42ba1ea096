/*
 * Voice entry; status is primitive, so a value missing from the JSON leaves 0, which counts as on,
 * while voiceType stays null.
 */
package com.pellera.common.model;

/**
 * 门店语音; status 0为开启
 */
public class LmtStoreVoice {
    private String voiceContent;
    private int status;
    private Integer voiceType;

    public String getVoiceContent() {
        return voiceContent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getVoiceType() {
        return voiceType;
    }
}
