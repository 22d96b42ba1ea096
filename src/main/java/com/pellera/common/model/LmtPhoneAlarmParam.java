/*
 * Three alarm distances kept as strings, so numeric use needs parsing: Double.parseDouble("2.5")
 * gives 2.5, while a null value throws NullPointerException and text such as "abc" throws
 * NumberFormatException.
 */
package com.pellera.common.model;

/**
 * 展机报警距离(米): 绿, 黄, 黑
 */
public class LmtPhoneAlarmParam {
    private String green;
    private String yellow;
    private String black;

    public String getGreen() {
        return green;
    }

    public void setGreen(String green) {
        this.green = green;
    }

    public String getYellow() {
        return yellow;
    }

    public void setYellow(String yellow) {
        this.yellow = yellow;
    }

    public String getBlack() {
        return black;
    }

    public void setBlack(String black) {
        this.black = black;
    }
}
