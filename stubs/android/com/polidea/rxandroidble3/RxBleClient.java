/*
 * Stand-in for RxAndroidBle 3 (com.polidea.rxandroidble3), which no registry serves: only the members
 * this app calls. scanBleDevices runs a scan on Android's BluetoothLeScanner as an rxjava3 Observable;
 * disposing it stops the scan; a scan failure, or Bluetooth off or missing, ends it with onError.
 */
package com.polidea.rxandroidble3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

import com.polidea.rxandroidble3.scan.ScanFilter;
import com.polidea.rxandroidble3.scan.ScanResult;
import com.polidea.rxandroidble3.scan.ScanSettings;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class RxBleClient {
    private final Context context;

    private RxBleClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RxBleClient create(Context context) {
        return new RxBleClient(context);
    }

    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        return Observable.create(emitter -> {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
            if (scanner == null) {
                // RxAndroidBle ends the scan with a BleScanException whose reason tells which
                // check failed. This stub gives an IllegalStateException instead, and does the
                // same for a scan failure.
                emitter.onError(new IllegalStateException("Bluetooth off or LE scanner not available"));
                return;
            }
            List<android.bluetooth.le.ScanFilter> filters = new ArrayList<>();
            for (ScanFilter filter : scanFilters) {
                // Only the service UUID of each filter reaches the Android scan. RxAndroidBle's
                // ScanFilter can also match on name, address and other fields.
                filters.add(new android.bluetooth.le.ScanFilter.Builder().setServiceUuid(filter.getServiceUuid()).build());
            }
            android.bluetooth.le.ScanSettings settings = new android.bluetooth.le.ScanSettings.Builder()
                    .setScanMode(scanSettings.getScanMode())
                    .setCallbackType(scanSettings.getCallbackType())
                    .build();
            ScanCallback callback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                    emit(emitter, result);
                }

                @Override
                public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                    for (android.bluetooth.le.ScanResult result : results) {
                        emit(emitter, result);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    emitter.tryOnError(new IllegalStateException("BLE scan failed, error code " + errorCode));
                }
            };
            emitter.setCancellable(() -> scanner.stopScan(callback));
            scanner.startScan(filters, settings, callback);
        });
    }

    private static void emit(ObservableEmitter<ScanResult> emitter, android.bluetooth.le.ScanResult result) {
        emitter.onNext(new ScanResult(new RxBleDevice(result.getDevice()), result.getRssi()));
    }
}
