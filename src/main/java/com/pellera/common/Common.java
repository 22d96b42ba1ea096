/*
 * Fixes the app-wide constants at class initialization, with the server endpoints chosen from a
 * stored preference unless JVM properties override them.
 */
package com.pellera.common;

import com.blankj.utilcode.util.SPUtils;

import java.util.UUID;

/**
 * 全局常量; 服务器地址由SP "SERVER_TYPE"决定(1:正式, 3:测试), 在"我的"页切换后重启生效.
 * JVM系统属性lmt.api.url / lmt.mqtt.url设置时, 以其为准.
 */
public class Common {
    public static final int SERVER_TYPE;
    public static final String API_URL;
    public static final String MQTT_URL;
    public static final String MQTT_NAME = "lmt";
    public static final String MQTT_PSW = "lmt";
    //蓝牙串口服务
    public static final UUID MYUUID_D = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    static {
        // Read first because both URLs below branch on it; 1 is used when nothing is stored.
        SERVER_TYPE = SPUtils.getInstance().getInt("SERVER_TYPE", 1);
        // Any SERVER_TYPE other than 1, not only 3, picks the second endpoint of each pair.
        API_URL = System.getProperty("lmt.api.url",
                SERVER_TYPE == 1 ? "http://api.example/api/" : "http://api.example:8090/api/");
        MQTT_URL = System.getProperty("lmt.mqtt.url",
                SERVER_TYPE == 1 ? "tcp://api.example:1883" : "tcp://api.example:1884");
    }
}
