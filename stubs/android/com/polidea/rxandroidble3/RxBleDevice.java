/*
 * Stand-in for RxAndroidBle 3 (com.polidea.rxandroidble3), which no registry serves: the scanned
 * device, only the member this app calls.
 */
package com.polidea.rxandroidble3;

import android.bluetooth.BluetoothDevice;

public class RxBleDevice {
    private final BluetoothDevice bluetoothDevice;

    public RxBleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
