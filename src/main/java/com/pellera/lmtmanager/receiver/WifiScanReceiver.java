/*
 * Collects the network names seen in Wi-Fi scans. On each scan-results broadcast it reads the
 * Wi-Fi manager's latest results and adds every non-empty SSID to a shared static list, skipping
 * names already in it; nothing is read without fine location permission.
 */
package com.pellera.lmtmanager.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.StringUtils;
import com.pellera.common.utils.MyLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiScanReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiScanReceiver";
    /**
     * Static, so every receiver instance and getList see one list; nothing here removes entries,
     * and copy-on-write lets readers iterate while a broadcast is adding.
     */
    public static CopyOnWriteArrayList<String> scanWifiList = new CopyOnWriteArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())){
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                MyLog.e(TAG, "checkSelfPermission error");
                return;
            }

            List<ScanResult> scanResults = wifiManager.getScanResults();
            for(ScanResult scanResult:scanResults){
                if(!StringUtils.isEmpty(scanResult.SSID)){
                    // addIfAbsent stores each SSID once, even when several access points report
                    // the same name.
                    scanWifiList.addIfAbsent(scanResult.SSID);
                }
            }
        }
    }

    public CopyOnWriteArrayList getList(){
        return scanWifiList;
    }
}
