/*
 * Formats text and bytes for log output. It strips line breaks and one trailing ">" from strings,
 * and writes bytes as uppercase two-digit hex in bracketed, comma-separated lists, shortening long
 * arrays.
 */
package com.pellera.common.utils;

import android.text.TextUtils;

import java.util.List;

public final class OutputStringUtil {
    // 转换byte数组为字符串，并把"\r\n"替换为空格
    public static String transferForPrint(byte... bytes) {
        if (null == bytes) {
            return null;
        }
        // Decodes with the platform default charset.
        return transferForPrint(new String(bytes));
    }

    // 把"\r\n"替换为空格, 并去掉结尾的">"
    public static String transferForPrint(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Each \r and \n becomes one space, then only one trailing ">" is cut, so "OK\r\n>"
        // becomes "OK" followed by two spaces.
        str = str.replace('\r', ' ');
        str = str.replace('\n', ' ');

        if (str.endsWith(">")) {
            return str.substring(0, str.length() - 1);
        } else {
            return str;
        }
    }

    // 将字节转换为十六进制字符的方法
    public static String toHexStr(byte number) {
        // Masking with 0xff treats the byte as unsigned: -1 gives "ff", and 10 gives "a", which is
        // padded below to "0a" and then uppercased to "0A".
        String str = Integer.toHexString(number & 0xff);
        if (str.length() == 1) {
            str = 0 + str;
        }
        return str.toUpperCase();
    }

    // 将多个字节转换为十六进制字符的方法
    public static String toHexString(byte... data) {
        if (null == data) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Under 200 bytes every byte is listed and the last comma is kept: {1, 2} gives
        // "[01,02,]", and an empty array gives "[]".
        if (data.length < 200) {
            sb.append("[");
            for (int i = 0; i < data.length; i++) {
                sb.append(toHexStr(data[i])).append(",");
            }
            sb.append("]");
        } else {
            sb.append("[");
            // At 200 bytes or more, the output shows the first 4 bytes, then "...", then the last
            // 5, with the final comma removed below.
            for (int i = 0; i < 4; i++) {
                sb.append(toHexStr(data[i])).append(",");
            }
            sb.append("...");
            for (int i = data.length - 5; i < data.length; i++) {
                sb.append(toHexStr(data[i])).append(",");
            }
            sb.setLength(sb.length() - 1);
            sb.append("]");
        }
        return sb.toString();
    }

    public static String toString(List<Integer> nums) {
        if (null == nums) {
            return null;
        }
        // As in toHexString, a comma follows every element, so [1, 2] gives "[1,2,]".
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < nums.size(); i++) {
            sb.append(nums.get(i).toString()).append(",");
        }
        sb.append("]");
        return sb.toString();
    }
}
