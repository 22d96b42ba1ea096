/*
 * Filter option whose two fields are fixed by the constructor with no setters, so changing the
 * checked state means building a new instance.
 */
package com.pellera.common.model;

/**
 * 展机类型筛选项
 */
public class PhoneType {
    private String phoneType;
    private boolean checked;

    public PhoneType(String phoneType, boolean checked) {
        this.phoneType = phoneType;
        this.checked = checked;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public boolean isChecked() {
        return checked;
    }
}
