/*
 * Scans for BLE devices that advertise one service UUID and, after a 1.5 s window, asks over
 * EventBus for a connection to the strongest one. A shared singleton holds the scan state.
 * startScan resets that state, starts an RxAndroidBle scan and arms a 10 s timer that restarts the
 * scan if nothing matching arrives. Each result goes to doScanResult on a pool thread, which
 * filters by name according to the mode given to startScan, records the RSSI and schedules the
 * pick. stopScan tears down the scan, the subscription and both timers, and every startScan calls
 * it first.
 */
package com.pellera.lmtmanager.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.bluetooth.BleCenterUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.polidea.rxandroidble3.RxBleClient;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class ScanDevices {
    String TAG = "ScanDevices";
    volatile boolean isScanning = false;

    volatile String toConnectType = ""; //预配对的设备

    /**
     * Keyed by RSSI, so two devices heard at the same strength keep only the last MAC. Only
     * startScan clears it, so readings pile up across connect windows within one scan.
     */
    ConcurrentHashMap<Integer, String> scanMap = new ConcurrentHashMap<>();
    // << ssi,mac>

    // 设备搜索名称,连接名称， 超过时间重启连接
    volatile Timer scanTimeOutTimer;
    /**
     * Null means no connect window is pending. doScanResult schedules one only when this is null,
     * and the window's task sets it back to null when it finishes.
     */
    volatile Timer delay2ConnectBleTimer;

    private BluetoothAdapter mBluetoothAdapter;
    /* ble 扫描器 */
    BluetoothLeScanner scanner;
    static volatile ScanDevices scanDevices;
    /**
     * Replaced on every getInstance call, so permission checks and BleCenterUtil use the context
     * passed most recently, while the RxBleClient keeps the one from the first call.
     */
    static Context mContext;

    public ScanDevices(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.rxBleClient = RxBleClient.create(context);
    }

    /**
     * Double-checked lazy creation on the volatile field; the context only reaches the constructor
     * on the first call.
     */
    public static ScanDevices getInstance(Context context) {
        mContext = context;
        if (scanDevices == null) {
            synchronized (ScanDevices.class) {
                if (scanDevices == null) {
                    scanDevices = new ScanDevices(context);
                }
            }
        }
        return scanDevices;
    }

    public ArrayList<BluetoothDevice> getBondedDevices() {
        // 系统当前已配对的设备
        ArrayList<BluetoothDevice> bondedDevices = new ArrayList<>();
        // Without BLUETOOTH_CONNECT the method returns an empty list instead of querying the
        // adapter, so callers cannot tell a missing permission from having no bonded devices.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            MyLog.e(TAG, "checkSelfPermission error:BLUETOOTH_CONNECT ");
            return bondedDevices;
        }
        Set<BluetoothDevice> bondedDevicesSet = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice bluetoothDevice : bondedDevicesSet) {
            bondedDevices.add(bluetoothDevice);
        }
        return bondedDevices;
    }

    public String getScanName() {
        return toConnectType;
    }

    // note 搜索设备
    public void startScan(String connectType, String reason) {
        // Stored first so that the timeout and error retries restart in the same mode and
        // doScanResult filters by it.
        toConnectType = connectType;
        MyLog.w(TAG, "startScan:%s ,reason:%s", connectType, reason);
        if (!mBluetoothAdapter.isEnabled()) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                MyLog.e(TAG, "checkSelfPermission error:BLUETOOTH_CONNECT ");
            } else {
                // The adapter is only switched on when it is off and the permission is granted;
                // the scan setup continues either way.
                mBluetoothAdapter.enable();
            }
        }

        // Stopping first disposes any earlier subscription and cancels both timers, so restarts
        // from the timeout or error paths never leave two scans or two pending connects.
        stopScan("toStartScan");

        // Drops RSSI readings from the previous scan so that a stale device cannot win the next
        // connect window.
        scanMap.clear();

        isScanning = true;

        if (scanTimeOutTimer != null) {
            scanTimeOutTimer.cancel();
            scanTimeOutTimer = null;
        }
        scanTimeOutTimer = new Timer();
        // If no accepted result cancels this timer within 10 s, the scan is torn down and
        // restarted in the same mode. stopScan cancels this timer from inside its own task, which
        // Timer allows, and the restart then builds a fresh timer.
        scanTimeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MyLog.w(TAG, "10s未扫描到信号，重启扫描");
                stopScan("scanTimeOut");
                isScanning = false;
                startScan(toConnectType, "scanTimeOut");
            }
        }, 10000);

        scanner = mBluetoothAdapter.getBluetoothLeScanner();  //创建Scanner

        ScanSettings mSettings = new ScanSettings.Builder().build(); //扫描设置

// 扫描filter的列表
        ArrayList<ScanFilter> filters = new ArrayList<>(); //设置扫描的Device
        filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")).build());
        if (null!=scanSubscription) {
            scanSubscription.dispose();
        }
        // Low-latency scan that reports every matching advertisement, limited to devices
        // advertising the same service UUID.
        scanSubscription = rxBleClient.scanBleDevices(
                new com.polidea.rxandroidble3.scan.ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .build(),
                new com.polidea.rxandroidble3.scan.ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"))
                        .build()
        ).subscribe(scanResult -> {
                    // Resolved on the Rx callback thread, so the pool task only captures the
                    // device and its RSSI.
                    final BluetoothDevice device = scanResult.getBleDevice().getBluetoothDevice();
                    // Results are handled on pool threads; doScanResult is synchronized, so they
                    // are handled one at a time.
                    ThreadUtils.getCachedPool().submit(
                            new Runnable() {
                                @Override
                                public void run() {
                                    doScanResult(device, scanResult.getRssi());
                                }
                            }
                    );
                }, throwable -> {
                    MyLog.e(TAG, "startScan err: %s", Log.getStackTraceString(throwable));
                    isScanning = false;

                    // After a scan error, the scan retries in the same mode after 2 s, unless
                    // stopScan cancels the retry first.
                    if (scanTimeOutTimer != null) {
                        scanTimeOutTimer.cancel();
                    }
                    scanTimeOutTimer = new Timer();
                    scanTimeOutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startScan(toConnectType, "startFail");
                        }
                    }, 2000);
                }
        );

        MyLog.d(TAG, "startScan: end");
    }

    Disposable scanSubscription;
    RxBleClient rxBleClient;

    /**
     * Platform scan callback that hands results to doScanResult in the same way as the Rx
     * subscriber; stopScan passes it to scanner.stopScan.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            ThreadUtils.getCachedPool().submit(
                    new Runnable() {
                        @Override
                        public void run() {
                            doScanResult(result.getDevice(), result.getRssi());
                        }
                    }
            );

        }
    };


    /**
     * In HOST mode only devices whose name starts with A or B pass. In PHONE mode names starting
     * with A or B are dropped, while unnamed devices pass. Any other mode accepts every device.
     */
    private synchronized void doScanResult(BluetoothDevice device, int rssi) {
        String deviceMac = device.getAddress();
        String deviceName = device.getName(); //device need runPermission BLUETOOTH_CONNECT
        // 返回主机
        if (!"HOST".equals(toConnectType)) {

        } else if (StringUtils.isEmpty(deviceName)) {
            return;
        } else if (!deviceName.startsWith("A") && !deviceName.startsWith("B")) {
            return;
        }
        if (!"PHONE".equals(toConnectType)) {

        } else if (StringUtils.isEmpty(deviceName)) {
            // 返回手机
        } else if (deviceName.startsWith("A") || deviceName.startsWith("B")) {
            return;
        }

        scanMap.put(rssi, deviceMac);
        // The first accepted result cancels the 10 s restart, so once a matching device has been
        // heard the scan keeps running until something stops it.
        if (scanTimeOutTimer != null) {
            scanTimeOutTimer.cancel();
            scanTimeOutTimer = null;
        }

        // While a BLE link is up, results are still recorded, but any pending connect window is
        // cancelled and no new one starts.
        if (BleCenterUtil.getInstance(mContext).isBleConnected()) {
            MyLog.w(TAG, "蓝牙已连接, delay2ConnectBleTimer.cancel");
            if (delay2ConnectBleTimer != null) {
                delay2ConnectBleTimer.cancel();
            }
            delay2ConnectBleTimer = null;
            return;
        }

        if (scanMap.isEmpty()) {
            return;
        }

        // 只处理最大的数据
        if (delay2ConnectBleTimer == null) {
            MyLog.i(TAG, "1.5s后连接");
            delay2ConnectBleTimer = new Timer();
            delay2ConnectBleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Starting at -100 means entries at or below -100 never win, and maxMac then
                    // stays empty. Example: {-72: X, -55: Y} gives -55 and Y, which passes the -60
                    // check and is connected. {-70: X, -65: Y} gives -65, which fails the check
                    // and shows the weak-signal toast.
                    int maxRssi = -100;
                    String maxMac = "";
                    for (Map.Entry<Integer, String> entry : scanMap.entrySet()) {
                        if (maxRssi < entry.getKey()) {
                            maxRssi = entry.getKey();
                            maxMac = entry.getValue();
                        }
                    }
                    if (maxRssi > -60) {
                        // The stop-scan event is posted first, and the 500 ms sleep on the timer
                        // thread separates it from the connect request that carries the chosen
                        // MAC.
                        EventBus.getDefault().post(new MessageEvent("BT_STOP_SCAN", "toConnect"));
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new MessageEvent("BT_GO_CONNECT_DEVICE", maxMac));
                        MyLog.w(TAG, "1.5s时间到，连接信号最好 %s：%s", maxRssi, maxMac);
                    } else {
                        MyLog.w(TAG, "信号不足，提示请靠近主机 %s", maxRssi);
                        ToastUtils.showShort("蓝牙信号弱，请靠近需要添加的设备...");
                    }
                    // Clearing the field lets the next accepted result open a new 1.5 s window,
                    // which again picks from all readings gathered since startScan.
                    delay2ConnectBleTimer = null;
                }
            }, 1500);
        }

    }


    public void stopScan(String reason) {
        // A missing BLUETOOTH_SCAN permission is only logged. Teardown is still attempted, and any
        // exception it throws is caught and logged.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            MyLog.e(TAG, "stopScan checkSelfPermission error:BLUETOOTH_CONNECT ");
        }
        try {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }

            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            if (scanSubscription!=null) {
                scanSubscription.dispose();
            }

            if (scanTimeOutTimer != null) {
                scanTimeOutTimer.cancel();
                scanTimeOutTimer = null;
            }
            if (delay2ConnectBleTimer != null) {
                delay2ConnectBleTimer.cancel();
                delay2ConnectBleTimer = null;
            }

            if (isScanning) {
                Log.w(TAG, "stopScan end, reason:" + reason);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "stopScan error:" + Log.getStackTraceString(e));
        }
        // Set even when teardown throws, so a later startScan or timeout sees the scan as stopped.
        isScanning = false;
    }


}
