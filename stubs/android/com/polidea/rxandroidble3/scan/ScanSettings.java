/*
 * Stand-in for RxAndroidBle 3 (com.polidea.rxandroidble3), which no registry serves: scan settings
 * with Android's ScanSettings constants, only the members this app calls.
 */
package com.polidea.rxandroidble3.scan;

/**
 * Setters accept any int; the library, like Android, throws IllegalArgumentException for unknown
 * scan modes or callback types.
 */
public class ScanSettings {
    private final int scanMode;
    private final int callbackType;

    private ScanSettings(int scanMode, int callbackType) {
        this.scanMode = scanMode;
        this.callbackType = callbackType;
    }

    public int getScanMode() {
        return scanMode;
    }

    public int getCallbackType() {
        return callbackType;
    }

    public static class Builder {
        private int scanMode = android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_POWER;
        private int callbackType = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setCallbackType(int callbackType) {
            this.callbackType = callbackType;
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(scanMode, callbackType);
        }
    }
}
