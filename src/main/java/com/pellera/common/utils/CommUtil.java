/*
 * Gathers static Android helpers: broadcasts that carry cmd and data extras, the Wi-Fi and
 * Bluetooth MAC addresses, the device serial, a Bluetooth device name read behind the permission
 * check, and tests of whether 13-character serials are A or B hosts. The MAC lookups fall back in
 * steps. getWifiMac reads the wlan0 interface and then tries getWifiMacByShell. getBluetoothMac
 * asks the adapter and then uses reflection. No state is shared between calls beyond the log tag.
 */
package com.pellera.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommUtil {
    static final String TAG = "CommUtil";

    /**
     * Encodes src as UTF-8 and copies at most length bytes into dest, which must be a byte array;
     * "abc" with length 8 copies just 3 bytes.
     */
    public static void arraycopy(String src, int srcStart, Object dest,int destStart, int length){
        byte[] bytes = src.getBytes(StandardCharsets.UTF_8);
        int len = length;
        if (bytes.length < length){
            len = bytes.length;
        }
        System.arraycopy(bytes, srcStart, dest, destStart, len);
    }



    public static PendingIntent getMainPendingIntent(Context context,Class mainclass){

        Intent intent=new Intent(context, mainclass);
        PendingIntent mainPendingIntent =   PendingIntent.getActivity (context, 0,  intent,
                PendingIntent.FLAG_IMMUTABLE);

        return mainPendingIntent;
    }

    public static void testCrash() {
        Timer timerCrash = new Timer();
        // Throws an ArithmeticException from integer division by zero on the Timer thread 3000 ms
        // after the call.
        timerCrash.schedule(new TimerTask() {
            @Override
            public void run() {
                int div = 0 / 0;
            }
        }, 3000);
    }

    /**
     * 发送广播，附带cmd，msg不为空时附带data
     * @param msg
     */
    public static void sendBroadcast2Demo(Context context, String action,String cmd, String msg){
        Intent intent=new Intent(action);
        intent.putExtra("cmd",cmd);
        // cmd is always put, even when null, so the extras bundle exists for the log line below;
        // data is added only for a non-empty msg.
        if (!StringUtils.isEmpty(msg)){
            intent.putExtra("data", msg );
        }
        MyLog.d(TAG,"sendBroadcast2Demo: "+action+" "+intent.getExtras().toString());
        context.sendBroadcast(intent);
    }

    /**
     * 获取设备WiFi MAC地址
     * @param wifi
     * @return
     */
    private static String getWifiMac( WifiManager wifi){
        String mac = null;
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any letter case, is read; if none exists,
                // null is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A null hardware address hands the lookup to the sysfs read in getWifiMacByShell.
                if (macBytes == null) {
                    return getWifiMacByShell();
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Bytes 0x0A and 0x1B build "0A:1B:", and the trailing colon is removed below.
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                mac = res1.toString();
                return mac;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * 获取WiFi MAC地址
     * @return
     */
    public static String getWifiMacByShell(){
        String mac = null;
        Process pp = null;
        try{
            // Returns the first trimmed line printed by cat; empty output or an IOException gives
            // null, and the finally block destroys the process on every path.
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            String line = "";
            while (line!=null){
                line = input.readLine();
                if (line !=  null){
                    mac = line.trim();
                    return  mac;
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }finally {
            if (pp != null) pp.destroy();
        }
        return mac;
    }

    /**
     * 获取蓝牙MAC地址
     * @param bluetoothAdapter
     * @return
     */
    @SuppressLint("MissingPermission")
    private static String getBluetoothMac(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null) return  null;

        // Only a null public address leads to the reflective read of the private mService field
        // and its getAddress method.
        if (bluetoothAdapter.getAddress() != null) {
            return bluetoothAdapter.getAddress();
        }
        Class cl = bluetoothAdapter.getClass();
        try {
            Field mService = cl.getDeclaredField("mService");
            mService.setAccessible(true);
            Object iBluetooth = mService.get(bluetoothAdapter);
            Method getAddress = iBluetooth.getClass().getMethod("getAddress");
            return (String) getAddress.invoke(iBluetooth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is therefore null for a null adapter, the address when one is found, or an
        // empty string when reflection fails.
        return "";
    }


    public static String getSerial() {
            // Below API 29 (Q), or when getSerial throws, the result is an empty string.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    return Build.getSerial();
                } catch (Exception e) {
                    MyLog.e(TAG, Log.getStackTraceString(e));
                }
            }

        return  "";
    }



    /**
     * Unlike sendBroadcast2Demo, data is always put, even when d is null or empty.
     */
    public static void sendBroadcast(Context context, String appId, String cmd, String d){
        Intent it=new Intent(appId);
        it.putExtra("cmd",cmd);
        it.putExtra("data",d);
        context.sendBroadcast(it);
        MyLog.d(TAG,"sendBroadcast: "+appId+" "+it.getExtras().toString());

    }

    public static String getBleName(Context context,BluetoothDevice bluetoothDevice){
        String deviceName = null;
        if (bluetoothDevice != null) {
            // From Android 12 (S) on, the name needs BLUETOOTH_CONNECT; without it, or for a null
            // device, null is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                deviceName = bluetoothDevice.getName();
        }
        return deviceName;
    }

    /**
     * 判断是否可以联网
     */
    public static boolean isAvailable(){
        return NetworkUtils.isConnected()&&NetworkUtils.isAvailable();
    }


    /**
     * 时间格式转换
     * @param seconds
     * @return
     */
    public static Object secondsTostr(long seconds){
        // No zero padding or 24-hour wrap: 3725 gives "1:2:5" and 90000 gives "25:0:0".
        long Hour=seconds/3600;
        long Minute=(seconds%3600)/60;
        long Sec=seconds%60;
        return Hour+":"+Minute+":"+Sec;
    }

    /**
     * 判断是否是A主机
     * @param sn
     * @return
     */
    public static boolean isAHost(String sn){
        // A null sn (a device with no name) is not a host. After trimming, a 13-character serial
        // starting with A in either case counts.
        if (sn == null) return false;
        sn = sn.trim();
        if (sn.length() == 13 && sn.toUpperCase().startsWith("A")){
            return  true;
        }
        return  false;
    }
    /**
     * 判断是否是B主机
     * @param sn
     * @return
     */
    public static boolean isBHost(String sn){
        // Same test as isAHost with B: a trimmed 13-character serial starting with B or b.
        if (sn == null) return false;
        sn = sn.trim();
        if (sn.length() == 13 && sn.toUpperCase().startsWith("B")){
            return  true;
        }
        return  false;
    }
    /**
     * 判断是否是主机
     * @param sn
     * @return
     */
    public static boolean isHost(String sn){
        // " b123456789012 " passes, since trimming leaves 13 characters starting with b.
        if (isAHost(sn)|| isBHost(sn)){
            return  true;
        }
        return  false;
    }


    public static final String WIRELESS_ANTI_THEFT_HOST_ADDRESS = "wireless_anti-theft_host_address";
    public static final String WIRELESS_ANTI_THEFT_DUTY_STATE = "wireless_anti-theft_duty_state";

}
