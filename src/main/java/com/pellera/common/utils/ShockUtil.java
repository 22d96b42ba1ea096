/*
 * Keeps one Vibrator and a fixed pattern so that callers can start a repeating vibration and stop
 * it later.
 */
package com.pellera.common.utils;

import android.content.Context;
import android.os.Vibrator;

public class ShockUtil {
    static ShockUtil instance = null;
    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static ShockUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShockUtil(context);
        }
        return instance;
    }
    public ShockUtil(Context context) {
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Off and on times in ms: wait 0, buzz 2000, pause 2000, buzz 200, pause 200, buzz 200, so
        // one cycle lasts 4600 ms.
        pattern = new long[]{0,2000,2000,200,200,200};

    }

    private Vibrator vibrator;
    private long[] pattern;
    //开始震动
    public void setShock() {
        vibrator.vibrate(pattern,0);  //震动，pattern:停止 开启 停止 开启  此为一个周期，index:指从pattern数组中的哪个位置开始重复，若为0，则为无限循环震动
    }



    //取消震动
    public void setCancel() {
        vibrator.cancel();
    }



}
