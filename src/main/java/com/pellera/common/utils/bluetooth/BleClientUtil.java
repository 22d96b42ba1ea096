/*
 * Runs the phone as a Bluetooth LE peripheral that advertises one GATT service, receives bytes
 * written by connected clients and sends bytes back to them as notifications. startBroadcast
 * begins advertising; the first onStartSuccess opens the GATT server through initServices, and
 * stopBroadcast closes the server and stops advertising. Client writes enter
 * bluetoothGattServerCallback and are posted on EventBus as BT_SOCKET_RECEIVE, with prepared-write
 * fragments buffered in preparedWrites until the client executes them. Outgoing data goes through
 * sendData, which schedules onResponseToClient on RxJava threads to notify the client.
 * isBroadcasting and isServiceAdded link the advertiser callbacks to the start and stop calls.
 */
package com.pellera.common.utils.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OutputStringUtil;
import com.pellera.common.utils.eventbus.MessageEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BleClientUtil {

    /**
     * Used both as the service UUID carried in the scan response and as the UUID of the primary
     * GATT service built in initServices, so a scanner that finds it in the advertisement finds
     * the same service after connecting.
     */
    public static UUID UUID_SERVER = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Despite its name, initServices makes this characteristic writable (with and without
     * response) and it is where client data arrives.
     */
    public static UUID UUID_CHAR_READ = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Despite its name, initServices makes this the notify-only characteristic that
     * onResponseToClient uses to push data to clients.
     */
    public static UUID UUID_CHAR_WRITE = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile BleClientUtil bleClientUtil;
    /**
     * Used for permission checks, device-name lookups and opening the GATT server; it comes from
     * the first getInstance call only.
     */
    Context context;
    private String TAG = "BleClientUtil";
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private BluetoothGattServer bluetoothGattServer;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Prepared-write fragments keyed by device address, so the long writes of two clients never
     * mix; an entry lives until onExecuteWrite removes it.
     */
    private final Map<String, byte[]> preparedWrites = new ConcurrentHashMap<>();
    /**
     * Receives every server-side GATT event for this class; apart from the write path and
     * onExecuteWrite, its handlers log and acknowledge but change no state.
     */
    private BluetoothGattServerCallback bluetoothGattServerCallback = new BluetoothGattServerCallback() {

        // Connection changes are only logged; no per-device state is created or cleared here.
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                MyLog.d(TAG, "gatt server 已连接 %s %s ", CommUtil.getBleName(context, device), device.getAddress());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                MyLog.e(TAG, "gatt server 已断开 %s %s ", CommUtil.getBleName(context, device), device.getAddress());
            }

        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);
            MyLog.d(TAG, String.format("onServiceAdded: status = %s uuid:%s", status, service.getUuid()));
        }

        // Returns the characteristic's whole current value with GATT_SUCCESS, echoing the
        // requested offset; no slicing by offset is done here.
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            MyLog.d(TAG, String.format("onCharacteristicReadRequest：device name = %s, address = %s", CommUtil.getBleName(context, device), device.getAddress()));

            MyLog.d(TAG, String.format("onCharacteristicReadRequest：requestId = %s, offset = %s", requestId, offset));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            }
            bluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
        }

        /**
         * ① Client 向 Server 发送数据
         */
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // The write is acknowledged before the payload is posted as BT_SOCKET_RECEIVE. A
            // response is sent whether or not responseNeeded is set. The fragments of a prepared
            // (long) write are kept at their offsets and posted whole when the client executes it.
            MyLog.d(TAG, String.format("3.读取：device name = %s, address = %s len:%s %s", CommUtil.getBleName(context, device), device.getAddress(), value.length, OutputStringUtil.toHexString(value)));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            }
            // The response echoes the received bytes back to the client as the acknowledgement.
            bluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            if (preparedWrite) {
                // Example: an earlier fragment left 20 bytes, and a new one of 10 bytes at offset
                // 20 grows the buffer to max(20, 30) = 30 and is copied into 20..29. An offset
                // beyond the current end leaves zero bytes in the gap.
                byte[] prepared = preparedWrites.getOrDefault(device.getAddress(), new byte[0]);
                byte[] whole = Arrays.copyOf(prepared, Math.max(prepared.length, offset + value.length));
                System.arraycopy(value, 0, whole, offset, value.length);
                preparedWrites.put(device.getAddress(), whole);
                return;
            }
            // A plain write is posted at once with the sending device, so subscribers can answer
            // that device through sendData.
            EventBus.getDefault().post(new MessageEvent("BT_SOCKET_RECEIVE", device, value));
            return;
        }

        // Only acknowledges the write by echoing the value; this handler does not set the
        // descriptor's value itself.
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            MyLog.d(TAG, String.format("2.onDescriptorWriteRequest：device name = %s, address = %s", CommUtil.getBleName(context, device), device.getAddress()));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            }
            bluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            MyLog.e(TAG, String.format("onDescriptorReadRequest：device name = %s, address = %s", CommUtil.getBleName(context, device), device.getAddress()));
            MyLog.e(TAG, String.format("onDescriptorReadRequest：requestId = %s", requestId));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            }
            // Every descriptor read succeeds with a null value.
            bluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            MyLog.d(TAG, String.format("5.onNotificationSent：device name = %s, address = %s", CommUtil.getBleName(context, device), device.getAddress()));
            MyLog.d(TAG, String.format("5.onNotificationSent：status = %s", status));
        }

        // The new MTU is logged but not stored, so nothing in this class sizes or splits outgoing
        // data by it.
        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            super.onMtuChanged(device, mtu);
            MyLog.e(TAG, String.format("onMtuChanged：mtu = %s", mtu));

        }

        // The buffer is removed whether the client executes or cancels, so a cancelled long write
        // is dropped and never posted. The request is always acknowledged with success.
        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            super.onExecuteWrite(device, requestId, execute);
            MyLog.e(TAG, String.format("onExecuteWrite：requestId = %s", requestId));
            byte[] prepared = preparedWrites.remove(device.getAddress());
            if (execute && prepared != null) {
                EventBus.getDefault().post(new MessageEvent("BT_SOCKET_RECEIVE", device, prepared));
            }
            bluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);

        }
    };

    /**
     * Prepares everything startBroadcast passes to the advertiser. A timeout of 0 keeps
     * advertising on until it is stopped. The main packet carries neither name nor TX power, while
     * the scan response carries the service UUID, the device name and TX power.
     */
    public BleClientUtil(Context context) {
        this.context = context;
        advertiseSettings = new AdvertiseSettings.Builder()
                .setConnectable(true)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setTimeout(0)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .build();
        AdvertisingSetParameters parameters = (new AdvertisingSetParameters.Builder())
                .setConnectable(true)
                .setInterval(500)
                .build();
        // 广播的 data 与 scanResponseData 相反 ， 一个是广播的数据，另一个是广播响应接下来的包。
        advertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .build();

        scanResponseData = new AdvertiseData.Builder()
                .addServiceUuid(new ParcelUuid(UUID_SERVER))
                .setIncludeDeviceName(true)
                .setIncludeTxPowerLevel(true)

                .build();

        periodicAdvertisingParameters = (new PeriodicAdvertisingParameters.Builder())
                .setInterval(500).build();

    }

    /**
     * Double-checked locking: only the first caller's Context is kept, and later calls get the
     * same instance whatever context they pass.
     */
    public static BleClientUtil getInstance(Context context) {
        if (bleClientUtil == null) {
            synchronized (BleClientUtil.class) {
                if (bleClientUtil == null) {
                    bleClientUtil = new BleClientUtil(context);
                }
            }
        }
        return bleClientUtil;
    }

    /**
     * The permission result only affects logging; the method continues either way.
     */
    public void startBroadcast() {
        //broadcast
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
        } else {
            MyLog.e(TAG, "startBroadcast checkSelfPermission error:BLUETOOTH_CONNECT ");
        }
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // The adapter is renamed before advertising starts, so the name included in the scan
        // response is this one.
        mBluetoothAdapter.setName("lmt");
        bluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        // With no advertiser yet, a new Timer retries after one second, repeating every second
        // until the adapter returns one; there is no retry limit.
        if (bluetoothLeAdvertiser == null) {
            MyLog.e(TAG, "BluetoothLeAdvertiser为null,重试");
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    startBroadcast();
                }
            }, 1000);
            return;
        }
        MyLog.d(TAG, "开启广播: ");
        try {
            // Success or failure arrives later in advertiseCallback; an exception thrown here is
            // only logged and isBroadcasting stays false.
            bluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertiseData, scanResponseData, advertiseCallback);
        } catch (Exception e) {
            MyLog.e(TAG, "startBroadcast", e);
        }

    }

    /**
     * Does nothing unless onStartSuccess (or an ALREADY_STARTED failure) has set isBroadcasting.
     * The GATT server is closed before advertising is stopped.
     */
    public void stopBroadcast() {
        if (isBroadcasting == false) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
        } else {
            MyLog.e(TAG, "stopBroadcast checkSelfPermission error:BLUETOOTH_CONNECT ");
        }
        MyLog.d(TAG, "停止广播: ");
        // Subscribers are told the broadcast ended before any teardown runs, even if a later step
        // throws.
        EventBus.getDefault().post(new MessageEvent("BT_BROADCAST_END", ""));
        try {
            // Nulling the field makes onResponseToClient return early instead of notifying through
            // a closed server.
            if (bluetoothGattServer != null) {
                bluetoothGattServer.clearServices();
                bluetoothGattServer.close();
                bluetoothGattServer = null;
                MyLog.e(TAG, "bluetoothGattServer.close() ");
            }
        } catch (Exception e) {
            MyLog.e(TAG, "stopBroadcast", e);
        }
        try {
            // isServiceAdded is cleared only in this branch, so the next onStartSuccess opens a
            // fresh GATT server through initServices.
            if (bluetoothLeAdvertiser != null && advertiseCallback != null) {
                bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
                bluetoothLeAdvertiser = null;
                isServiceAdded = false;
            }
            // The calling thread is blocked for 100 ms here, whether or not the stop branch ran.
            Thread.sleep(100);
        } catch (Exception e) {
            MyLog.e(TAG, "stopBroadcast", e);
        }

        isBroadcasting = false;
    }

    /**
     * Volatile because the advertiser callbacks set these flags on a different thread from the one
     * calling startBroadcast and stopBroadcast.
     */
    volatile boolean isServiceAdded = false;
    volatile boolean isBroadcasting = false;
    BluetoothLeAdvertiser bluetoothLeAdvertiser;
    AdvertiseSettings advertiseSettings;
    AdvertiseData advertiseData;
    AdvertiseData scanResponseData;
    PeriodicAdvertisingParameters periodicAdvertisingParameters;
    // 建立广播回调
    AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        // 开启广播成功后会调用 onStartSuccess 方法
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            // Marks broadcasting as on, tells subscribers with BT_BROADCAST_START and shows a
            // toast to the user.
            MyLog.d(TAG, "开启广播 成功:");
            ToastUtils.showLong("请通过管理端添加展机");
            // 发送 开启广播 消息
            isBroadcasting = true;
            EventBus.getDefault().post(new MessageEvent("BT_BROADCAST_START", ""));
            // 输出广播日志信息
            if (settingsInEffect != null) {
                MyLog.d(TAG, "onStartSuccess TxPowerLv="
                        + settingsInEffect.getTxPowerLevel() + " mode=" + settingsInEffect.getMode()
                        + " timeout=" + settingsInEffect.getTimeout());
            } else {
                MyLog.d(TAG, "onStartSuccess, settingInEffect is null");
            }
            // The flag is set even if initServices returned early because openGattServer failed,
            // so later start successes skip it until stopBroadcast clears the flag.
            if (isServiceAdded == false) {
                initServices();
                isServiceAdded = true;
            }
        }

        // 开启广播失败后会调用 onStartFailure 方法
        @Override
        public void onStartFailure(int errorCode) {
            // A failed start leaves the GATT server unopened, since initServices runs only from
            // onStartSuccess.
            MyLog.e(TAG, "开启广播 失败: " + errorCode);
            // Already started means advertising still runs: it stays on and Bluetooth is not restarted.
            isBroadcasting = errorCode == ADVERTISE_FAILED_ALREADY_STARTED;
            if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
                MyLog.e(TAG, "Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.");
            } else if (errorCode == ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                MyLog.e(TAG, "Failed to start advertising because no advertising instance is available.");
            } else if (errorCode == ADVERTISE_FAILED_ALREADY_STARTED) {
                MyLog.e(TAG, "Failed to start advertising as the advertising is already started");
                return;
            } else if (errorCode == ADVERTISE_FAILED_INTERNAL_ERROR) {
                MyLog.e(TAG, "Operation failed due to an internal error");
            } else if (errorCode == ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                MyLog.e(TAG, "This feature is not supported on this platform");
            }
            // Reached by every failure code except ALREADY_STARTED, including codes matched by no
            // branch above; subscribers are asked to disable Bluetooth.
            EventBus.getDefault().post(new MessageEvent("DISABLE_BLUETOOTH", ""));
            ToastUtils.showShort("蓝牙广播失败，重启蓝牙中");
        }
    };

    /**
     * Each handler calls the base method and logs; none changes state in this class.
     */
    AdvertisingSetCallback advertisingSetCallback = new AdvertisingSetCallback() {

        @Override
        public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
            super.onAdvertisingSetStarted(advertisingSet, txPower, status);
            MyLog.e(TAG, "onAdvertisingSetStarted: ");
        }

        @Override
        public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
            super.onAdvertisingSetStopped(advertisingSet);
            MyLog.e(TAG, "onAdvertisingSetStopped: ");

        }

        @Override
        public void onAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
            super.onAdvertisingEnabled(advertisingSet, enable, status);
            MyLog.d(TAG, "onAdvertisingEnabled: ");
        }

        @Override
        public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
            super.onAdvertisingDataSet(advertisingSet, status);
            MyLog.d(TAG, "onAdvertisingDataSet: ");
        }

        @Override
        public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
            super.onScanResponseDataSet(advertisingSet, status);
            MyLog.d(TAG, "onScanResponseDataSet: ");
        }

        @Override
        public void onAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int txPower, int status) {
            super.onAdvertisingParametersUpdated(advertisingSet, txPower, status);
            MyLog.d(TAG, "onAdvertisingParametersUpdated: ");
        }

        @Override
        public void onPeriodicAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int status) {
            super.onPeriodicAdvertisingParametersUpdated(advertisingSet, status);
            MyLog.d(TAG, "onPeriodicAdvertisingParametersUpdated: ");
        }

        @Override
        public void onPeriodicAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
            super.onPeriodicAdvertisingDataSet(advertisingSet, status);
            MyLog.d(TAG, "onPeriodicAdvertisingDataSet: ");
        }

        @Override
        public void onPeriodicAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
            super.onPeriodicAdvertisingEnabled(advertisingSet, enable, status);
            MyLog.d(TAG, "onPeriodicAdvertisingEnabled: ");
        }
    };
    /**
     * Both are created in initServices; until then characteristicWrite is null and
     * onResponseToClient returns without sending.
     */
    private BluetoothGattCharacteristic characteristicWrite;
    private BluetoothGattCharacteristic characteristicRead;
    /**
     * This descriptor is attached to the notify characteristic and given write permission, so
     * clients can write it; onDescriptorWriteRequest acknowledges those writes.
     */
    public static UUID UUID_READ_DESCRIPTOR=UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Called once per broadcast session from onStartSuccess. It opens the GATT server with this
     * class's callback and registers one primary service holding the two characteristics.
     */
    private void initServices() {
        MyLog.d(TAG, "initServices: ");
        boolean flag;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
        }
        // On a null server the method toasts and returns, leaving no service registered until the
        // broadcast is stopped and started again.
        bluetoothGattServer = mBluetoothManager.openGattServer(this.context, this.bluetoothGattServerCallback);
        if (bluetoothGattServer == null) {
            MyLog.e(TAG, "openGattServer error: bluetoothGattServer == null");
            ToastUtils.showLong("蓝牙广播开启失败，请重新打开应用重试");
            return;
        }
        // The service UUID matches the one in the scan response.
        BluetoothGattService service = new BluetoothGattService(UUID_SERVER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // 服务添加一个可写的Characteristic
        characteristicRead = new BluetoothGattCharacteristic(UUID_CHAR_READ,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The characteristic clients write to carries write permission only, so the read path does
        // not serve it.
        service.addCharacteristic(characteristicRead);
        characteristicWrite = new BluetoothGattCharacteristic(UUID_CHAR_WRITE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
       // The descriptor's permission combines a descriptor and a characteristic write constant.
       BluetoothGattDescriptor descriptor= new BluetoothGattDescriptor(UUID_READ_DESCRIPTOR,BluetoothGattDescriptor.PERMISSION_WRITE|BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristicWrite.addDescriptor(descriptor);
        service.addCharacteristic(characteristicWrite);
        // addService only queues the service; the outcome is reported later in onServiceAdded, and
        // this flag is just logged.
        flag = bluetoothGattServer.addService(service);
        MyLog.d(TAG, "2. 服务初始化:%s ", flag);
    }


    /**
     * ② 响应 Client ，向 Client 发送数据
     */
    synchronized private void onResponseToClient(BluetoothDevice device, byte[] bytes) {
        // 通知设备
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
        }
        // Synchronized because sendData runs this on RxJava io threads, and two overlapping sends
        // would otherwise interleave setValue and notify on the one shared characteristic.
        MyLog.d(TAG, String.format("4.onResponseToClient：device name = %s, address = %s bytes:%s", CommUtil.getBleName(context, device), (device.getAddress()), bytes.length));
        if (characteristicWrite == null) {
            MyLog.e(TAG, "onResponseToClient characteristicWrite == null");
            return;
        }
        // Read once: stopBroadcast may clear the field on another thread.
        BluetoothGattServer server = bluetoothGattServer;
        if (server == null) {
            MyLog.e(TAG, "onResponseToClient bluetoothGattServer == null");
            return;
        }
        // 设置 Characteristic 的值，随后这个值可以被读取
        characteristicWrite.setValue(bytes);
        // Passing false sends a notification rather than an indication, so the client sends no
        // confirmation; the result only says whether the notify was queued.
        boolean flag = server.notifyCharacteristicChanged(device, characteristicWrite, false);
        MyLog.d(TAG, "onResponseToClient.响应:" + flag);
        return;
    }

    /**
     * Holds only the subscription of the most recent sendData call.
     */
    Disposable sendDisposable;

    /**
     * One send, 100 ms after the call.
     */
    public void sendData(BluetoothDevice device, byte[] data) {
        sendData(device, data, 1, 100);
    }

    /**
     * Emits count times: first after a 100 ms delay, then every interval ms. For example, count
     * = 3 and interval = 200 sends at 100, 300 and 500 ms. A count of 0 sends nothing. A
     * negative count throws inside the try and is only printed.
     */
    public void sendData(BluetoothDevice device, byte[] data, int count, int interval) {
        try {
            if (sendDisposable != null) {
                if (sendDisposable.isDisposed() == false) {

                }
            }
            //使用某个线程处理，处理完毕后再推送给观察者
            sendDisposable = Observable.intervalRange(0, count, 100, interval, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe(u -> {
                // Runs on an io thread chosen by observeOn, not the caller's thread; each emission
                // sends the same byte array again.
                onResponseToClient(device, data);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
