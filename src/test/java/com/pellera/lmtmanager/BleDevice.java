package com.pellera.lmtmanager;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pellera.common.utils.bluetooth.BleCenterUtil;
import com.pellera.lmtmanager.utils.ScanDevices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A BLE device (a host "A…"/"B…", a phone, a gateway) played through Robolectric's Bluetooth
 * shadows: it advertises the UART service 6e400001 to the app's running scans, lets the app's GATT
 * connection come up (service with 6e400002 to write, 6e400003 to notify and its 0x2902
 * descriptor), records the frames the app writes and sends its own frames as notifications.
 * Create it before the app scans: Bluetooth is on, and the app's BLE singletons start anew as in a
 * new process (they hold the adapter of the test that made them).
 */
public class BleDevice {
    public final BluetoothDevice device;
    /** The frames the app wrote to the device, in order. */
    public final List<byte[]> written = new CopyOnWriteArrayList<>();
    /** How many more connection attempts the device fails (the app gets GATT error 133). */
    public int refusals;
    /** How many more connection attempts the device leaves unanswered (they stay pending). */
    public int silences;
    /** How many more connections on which the device leaves the app's MTU request unanswered. */
    public int mtuSilences;
    private final BluetoothGattCharacteristic tx;
    private BluetoothGatt gatt;

    /** name null: a device that advertises no name (a phone). */
    public BleDevice(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ReflectionHelpers.setStaticField(ScanDevices.class, "scanDevices", null);
        ReflectionHelpers.setStaticField(BleCenterUtil.class, "bleCenterUtil", null);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService service = new BluetoothGattService(BleCenterUtil.UUID_SERVER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleCenterUtil.UUID_CHAR_READ,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            // the stack reads the value as the app's write goes out: that is the frame received
            @Override
            public byte[] getValue() {
                byte[] v = super.getValue();
                written.add(v.clone());
                return v;
            }
        });
        tx = new BluetoothGattCharacteristic(BleCenterUtil.UUID_CHAR_WRITE, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(BleCenterUtil.UUID_READ_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        // the device answers the app's connection once the app's connect call has returned
        shadowOf(device).setGattConnectionInterceptor(g -> new Handler(Looper.getMainLooper()).post(() -> {
            if (silences > 0) {
                silences--;
                return;
            }
            if (refusals > 0) {
                refusals--;
                shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            gatt = g;
            if (mtuSilences-- > 0) {
                BluetoothGattCallback app = shadowOf(g).getGattCallback();
                shadowOf(g).setGattCallback(new BluetoothGattCallback() {
                    public void onConnectionStateChange(BluetoothGatt b, int status, int state) { app.onConnectionStateChange(b, status, state); }
                    public void onServicesDiscovered(BluetoothGatt b, int status) { app.onServicesDiscovered(b, status); }
                    public void onDescriptorWrite(BluetoothGatt b, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(b, d, status); }
                    public void onCharacteristicWrite(BluetoothGatt b, BluetoothGattCharacteristic c, int status) { app.onCharacteristicWrite(b, c, status); }
                    public void onCharacteristicChanged(BluetoothGatt b, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(b, c); }
                });
            }
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(tx);
            shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            shadowOf(g).notifyConnection(address);
        }));
    }

    /** Answers the app's running scans (on the UART service); false when no scan heard it. */
    public boolean advertise(int rssi) {
        ScanResult result = new ScanResult(device, null, rssi, System.nanoTime());
        Set<ScanCallback> scans = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
        for (ScanCallback scan : scans) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        return !scans.isEmpty();
    }

    /** The first frame the app wrote with this command byte (waited for), or null. */
    public byte[] frame(int command) throws InterruptedException {
        TestHosts.runUntil(() -> written.stream().anyMatch(f -> f[1] == (byte) command));
        return written.stream().filter(f -> f[1] == (byte) command).findFirst().orElse(null);
    }

    /** Whether the app's GATT connection to the device is up. */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** While set, the stack refuses the app's writes to the device (writeCharacteristic gives false). */
    public void refuseWrites(boolean refuse) {
        shadowOf(gatt).setWriteCharacteristicResult(refuse ? BluetoothStatusCodes.ERROR_UNKNOWN : 0);
    }

    /** The device notifies the app of a frame (on 6e400003). */
    public void send(byte[] frame) {
        tx.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx, frame);
    }
}
