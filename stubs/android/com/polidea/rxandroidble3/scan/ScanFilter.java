/*
 * Stand-in for RxAndroidBle 3 (com.polidea.rxandroidble3), which no registry serves: a scan filter on
 * the service UUID, only the members this app calls.
 */
package com.polidea.rxandroidble3.scan;

import android.os.ParcelUuid;

public class ScanFilter {
    private final ParcelUuid serviceUuid;

    private ScanFilter(ParcelUuid serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    public static class Builder {
        private ParcelUuid serviceUuid;

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public ScanFilter build() {
            return new ScanFilter(serviceUuid);
        }
    }
}
