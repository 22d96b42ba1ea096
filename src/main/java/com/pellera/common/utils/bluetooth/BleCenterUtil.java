/*
 * Keeps one BLE GATT client connection to a peripheral with a fixed service, and reports its
 * progress and incoming data over EventBus. connectDevice opens the link and arms a 20 s watchdog.
 * The shared callback then runs the setup in order: connected, service discovery, enabling
 * notifications, then the MTU request, and BT_GATT_CONNECT_OK is posted once the descriptor write
 * succeeds. The flags bleConnectStatus, isOpenNotify and isMtuSeted together gate sendData and
 * RSSI polling. Each GATT operation passes through the isWriting busy flag, which callbacks
 * release and checkLockTimeOut resets after 5 s. Failures close the handle and post BT_START_SCAN
 * so that a scan can lead to connectDevice again.
 */
package com.pellera.common.utils.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OutputStringUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleCenterUtil {
    private String TAG = "BleCenterUtil";
    /**
     * UUID_SERVER is the service looked up on the connected device. Outgoing data is written to
     * UUID_CHAR_READ. Notifications are enabled on UUID_CHAR_WRITE by writing
     * ENABLE_NOTIFICATION_VALUE to its UUID_READ_DESCRIPTOR descriptor.
     */
    public static UUID UUID_SERVER = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID UUID_CHAR_READ = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public  static UUID UUID_CHAR_WRITE = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID UUID_READ_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Holds the last newState reported with GATT_SUCCESS, and stays -1 until the first such
     * callback. The error branch of onConnectionStateChange does not update it, so isBleConnected
     * also asks BluetoothManager.
     */
    private volatile int bleConnectStatus = -1;
    /**
     * Stamped when a successful disconnect is reported and reset to 0 in onConnected, so a nonzero
     * value means the link was lost and has not come back.
     */
    private volatile long disconnectTime = 0;
    /**
     * Becomes true only after the first successful descriptor write of a connection, and
     * connectDevice resets it to false. It is one of the three readiness gates.
     */
    private volatile boolean isOpenNotify = false;
    /**
     * Set by onMtuChanged and cleared when notifications open, so sends and RSSI polls wait until
     * the MTU exchange of the current connection has happened.
     */
    private volatile boolean isMtuSeted = false;
    private String bindAddress = null;
    /**
     * Blocks overlapping connectDevice calls. It is set after connectGatt and cleared by notify
     * success, reScan2Connect and disconnect.
     */
    private volatile boolean isConnecting = false;
    RxBleConnection rxBleConnection;
    private volatile static BleCenterUtil bleCenterUtil;
    /**
     * Counts watchdog timeouts across attempts and is reset only when notifications open. The
     * fifth timeout posts DISABLE_BLUETOOTH instead of rescanning.
     */
    volatile int errCnt = 0;
    String connectDevName = "";
    volatile long startConnectTime = 0;
    private volatile int gattErrorCnt = 0;
    /**
     * Maps each device address to the newState of its last state callback. It is written for
     * failed callbacks as well as successful ones.
     */
    private ConcurrentHashMap<String, Integer> bleMacState = new ConcurrentHashMap();
    private BluetoothGattServer bluetoothGattServer;
    private BluetoothGattCharacteristic characteristicRead;
    volatile ReentrantLock reentrantLock = new ReentrantLock();

    /**
     * Uses double-checked locking on the volatile field. Only the first caller's context is kept,
     * and later arguments are ignored. Registration happens inside the lock, so onMessage is
     * subscribed once.
     */
    public static BleCenterUtil getInstance(Context context) {
        if (bleCenterUtil == null) {
            synchronized (BleCenterUtil.class) {
                if (bleCenterUtil == null) {
                    bleCenterUtil = new BleCenterUtil(context);
                    EventBus.getDefault().register(bleCenterUtil);
                }
            }
        }
        return bleCenterUtil;
    }

    /**
     * One callback object is shared by every connectGatt call, so its fields and the outer flags
     * describe whichever connection reported last.
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // Stamped on every write callback, whether the write succeeded or failed.
        volatile long lastWriteSuccessTime = 0;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            BluetoothDevice device = gatt.getDevice();
            String name = device.getName();
            String mac = device.getAddress();
            MyLog.w(TAG, "onConnectionStateChange,mac:%s name:%s newState:%s status:%s", mac, name, newState, status);
            // Any status other than GATT_SUCCESS is treated as failure of the whole link, whatever
            // the newState.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gattErrorCnt = 0;
                bleConnectStatus = newState;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // 连接成功
                    MyLog.i(TAG, "gatt连接成功,cost:" + (System.currentTimeMillis() - startConnectTime));
                    // The handle that actually connected replaces the stored one, so later reads
                    // and writes use it.
                    mBluetoothGatt = gatt;
                    onConnected(device);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // 连接断开
                    disconnectTime = System.currentTimeMillis();
                    MyLog.w(TAG,  "gatt连接断开:%s", TimeUtils.getNowString());
                    // RSSI polling is stopped and the event posted before the handle is closed.
                    // mBluetoothGatt is not cleared here, so isBleConnected returns false through
                    // bleConnectStatus and the system connection state.
                    disposeRssi("DISCONNECTED");
                    EventBus.getDefault().post(new MessageEvent("BT_GATT_DISCONNECTED", ""));
                    closeGatt(gatt, "gattDisconnect");
                } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                    MyLog.i(TAG, "gatt连接中....");
                    disposeRssi("CONNECTING");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                    MyLog.i(TAG, "gatt连接断开中....");
                    disposeRssi("DISCONNECTING");
                }
            } else {
                // bleMacState是用于记录连接状态的map，具体结构是{key: ble的mac地址; value: 连接状态}
                Integer state = bleMacState.get(mac);
                MyLog.e(TAG, "status != 0, gatt.disconnect() && gatt.close");
                // Status 19 is only logged. For 133 the cache refresh is called on the handle
                // before closeGatt closes it.
                switch (status) {
                    case 19:
                        MyLog.e(TAG, "Device disconnected unexpectedly");
                        break;
                    case 133: // GATT_ERROR，清理蓝牙缓存
                        MyLog.e(TAG, "GATT error 133 - need to clear cache and close properly");
                        clearGattCache(gatt);
                        break;
                    default:
                        MyLog.e(TAG, "Other GATT error: " + status);
                }

                // The handle is closed and a rescan is requested, then the watchdog is cancelled
                // so it does not disconnect and rescan a second time for the same failure.
                closeGatt(gatt, "status="+status);
                reScan2Connect(device.getName(), "status != 0");
                cancelReconnectTimer();

            }


            bleMacState.put(mac, newState);

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            MyLog.i(TAG, "gatt服务发现: " + status);
            // A failed discovery does nothing here, and the 20 s watchdog in connectDevice
            // recovers the connection later.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    List<BluetoothGattService> list = gatt.getServices();
                    for (BluetoothGattService service : list) {
                        MyLog.i(TAG,"Service_UUID:" + service.getUuid());
                        List<BluetoothGattCharacteristic> characteristics = service
                                .getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            MyLog.i(TAG,"characteristic: " + characteristic.getUuid().toString());
                        }
                    }

                    // The 300 ms pause blocks the callback thread before the notification setup
                    // starts. An interrupt leads to a rescan only when BLUETOOTH_CONNECT is
                    // granted.
                    Thread.sleep(300);
                    enableNotification(gatt.getDevice());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        reScan2Connect(gatt.getDevice().getName(), "onServicesDiscovered error");
                    }
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            MyLog.i(TAG,"收到mtu: " + mtu + ", cost:" + (System.currentTimeMillis() - startConnectTime));
            // Set for any reported MTU and status. The peer may grant less than the 247 asked for.
            // Setup is complete only now, so the connect watchdog is cancelled here.
            isMtuSeted = true;
            cancelReconnectTimer();
            unlock();
        }

        // BigInteger with signum 1 reads the bytes as an unsigned number, and toString(16) drops
        // leading zeros: the bytes {0x00, 0x0A} give "a".
        public String bytes2hex01 (byte [] bytes){
            BigInteger bi = new BigInteger(1, bytes);
            return bi.toString(16);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            MyLog.i(TAG,"onDescriptorWrite,status:" + status + " " + descriptor.getUuid());
            // Only a successful write releases the lock. After a failed one, isWriting stays set
            // until a waiting caller's checkLockTimeOut, disconnect or onConnected clears it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                unlock();
                // The guard lets only the first successful descriptor write of a connection start
                // the MTU step. Clearing isMtuSeted here keeps sendData and pollRssi blocked until
                // onMtuChanged runs.
                if (!isOpenNotify) {
                    isOpenNotify = true;
                    isMtuSeted = false;
                    errCnt = 0;
                    MyLog.i(TAG,"打开notify成功, 发送消息: BT_GATT_CONNECT_OK, cost:" + (System.currentTimeMillis() - startConnectTime));
                    isConnecting = false;
                    // After 100 ms the timer thread requests the MTU, then posts
                    // BT_GATT_CONNECT_OK 100 ms later. That event can arrive before onMtuChanged,
                    // and sends made before then are refused by the isMtuSeted check.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                requestMtu();
                                Thread.sleep(100);
                                EventBus.getDefault().post(new MessageEvent("BT_GATT_CONNECT_OK", gatt.getDevice(), null));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                }


            } else {
                MyLog.e(TAG, "onDescriptorWrite error,status:" + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            super.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            lastWriteSuccessTime = System.currentTimeMillis();

            // A failed write keeps the lock. The next writer then retries every 500 ms until the
            // lock is 5 s old, when checkLockTimeOut disconnects.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                unlock();
            } else {
                MyLog.e(TAG,"ble send fail: " + status);
            }
        }

        // 接收数据
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification from the notify characteristic is posted as BT_SOCKET_RECEIVE,
            // together with the sending device and the raw bytes.
            final byte[] value = characteristic.getValue();
            EventBus.getDefault().post(new MessageEvent("BT_SOCKET_RECEIVE", gatt.getDevice(), value));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // The lock is released for any status, so a failed RSSI read never blocks later
            // writes.
            unlock();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The RSSI is posted as a bare Integer, not a MessageEvent, so subscribers must
                // take an Integer parameter.
                EventBus.getDefault().post(rssi);
            } else {
                MyLog.w(TAG, "rssistate:%s", status);
            }

        }
    };
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothManager mBluetoothManager;
    RxBleClient rxBleClient;
    Context context;

    /**
     * getAdapter can return null on hardware without Bluetooth, and connectDevice checks for that
     * before using the adapter.
     */
    public BleCenterUtil(Context context) {
        this.context = context;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE); // 来自系统服务
        mBluetoothAdapter = mBluetoothManager.getAdapter(); // 获取蓝牙适配器
        rxBleClient = RxBleClient.create(context);


    }

    /**
     * BLE
     * 监听消息
     *
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent msg) {
        // This runs on the main thread, and only DISCONNECT_GATT is acted on, with the event
        // content used as the disconnect reason.
        String message = msg.getMessage();
        if (message.equals("DISCONNECT_GATT")) {
            disconnect(msg.getContent());
        }

    }

    // 获取notify的characteristics
    private Observable<BluetoothGattCharacteristic> getNotifiableCharacteristics(BluetoothGattService service) {
        // Emits each characteristic of the service whose properties have the NOTIFY or INDICATE
        // bit set.
        return Observable.fromIterable(service.getCharacteristics())
                .filter(characteristic -> {
                    int properties = characteristic.getProperties();
                    return ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) || ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
                });
    }

    // 连接设备
    public synchronized void connectDevice(BluetoothDevice device) {
        MyLog.i(TAG, "connectDevice: " + device.toString());

        // The checks run in this order: an attempt already in progress, the adapter missing or
        // off, then the same address already connected (compared ignoring case). Each one returns
        // without side effects.
        if (isConnecting) {
            MyLog.w(TAG, "蓝牙连接中，忽略");
            return;
        }

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            MyLog.e(TAG, "Bluetooth adapter is not available or not enabled");
            return;
        }
        if (isBleConnected() && device.getAddress().equalsIgnoreCase(mBluetoothGatt.getDevice().getAddress())) {
            MyLog.w(TAG, "蓝牙已连接，忽略");
            return;
        }

        // A missing BLUETOOTH_CONNECT permission is only logged, and the connection attempt goes
        // ahead.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            MyLog.e(TAG, "connectDevice checkSelfPermission error");
        }
        connectDevName = device.getName();
        startConnectTime = System.currentTimeMillis();
        MyLog.i(TAG, "连接ble:%s %s", connectDevName, device.getAddress());
        // autoConnect is false and LE transport is forced. All results arrive in
        // bluetoothGattCallback. A handle left from an earlier attempt is closed, and the new one
        // is kept at once, so disconnect and the watchdog reach a connection still pending.
        closeGatt(mBluetoothGatt, "connectDevice");
        BluetoothGatt gatt = mBluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);

        // Attempt to improve connection stability
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            // Connection priority and PHY are requested right after connectGatt, while the
            // connection may still be pending, and only when the permission is granted.
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            gatt.setPreferredPhy(BluetoothDevice.PHY_LE_1M_MASK,
                    BluetoothDevice.PHY_LE_1M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
        }

        isConnecting = true;
        // Resetting isOpenNotify makes the next successful descriptor write count as the first one
        // for this connection.
        isOpenNotify = false;
        cancelReconnectTimer();
        // The watchdog fires after 20 s and does nothing if setup finished. Otherwise it
        // disconnects on the main thread and, 100 ms later, rescans while errCnt is below 5. For
        // example, the fifth unbroken timeout sets errCnt to 5, resets it to 0 and posts
        // DISABLE_BLUETOOTH.
        reconnectTimer = new Timer();
        reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (isBleConnected() && isOpenNotify && isMtuSeted) {
                        return;
                    }
                    errCnt++;
                    MyLog.e(TAG, "连接超时，断联重开:"  + errCnt);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        disconnect("bleConnectTimeout");
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if(errCnt < 5) {
                                reScan2Connect(device.getName(), "connectTimeout");
                            } else {
                                errCnt = 0;
                                MyLog.e(TAG, "connect timeout,reboot ble ");
                                EventBus.getDefault().post(new MessageEvent("DISABLE_BLUETOOTH", ""));
                            }
                        }, 100);


                    });
                } catch (Exception e) {
                    MyLog.e(TAG, Log.getStackTraceString(e));
                }
            }
        }, 20000);
    }
    /**
     * Holds at most one pending watchdog. cancelReconnectTimer discards it and sets the field to
     * null, so repeated calls do nothing.
     */
    volatile Timer reconnectTimer = null;
    private void cancelReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();

            reconnectTimer = null;
            Log.d(TAG, "cancelTimer: reconnectTimer");
        }
    }


    private void onConnected(BluetoothDevice device) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            MyLog.e(TAG, "onConnected checkSelfPermission error:BLUETOOTH_CONNECT ");
        }
        // Clears any lock left from an earlier connection, so the notification setup is not made
        // to wait on it.
        unlock();

        if (mBluetoothGatt != null) {
            try {
                // discoverServices is called on the callback thread after a 100 ms pause, and its
                // result arrives in onServicesDiscovered.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean ok = mBluetoothGatt.discoverServices();
            MyLog.i(TAG, "开始发现服务: " + ok);
        }

        disconnectTime = 0;
    }


    volatile boolean isWriting = false;
    /**
     * isWriting is a single busy flag for the one GATT operation allowed in flight. lock() is
     * called just before requestMtu, writeDescriptor, writeCharacteristic or readRemoteRssi. It is
     * cleared by the matching callback (or at once when the write or RSSI read is refused), by
     * onConnected, by disconnect and by checkLockTimeOut. A caller that
     * finds it set retries itself after lockReWriteTime rather than queueing.
     */
    long lockTime = 0;

    // 锁定
    private void lock(String message) {
        // A lockTime of 0 means unlocked, and checkLockTimeOut measures the 5 s limit from this
        // timestamp.
        isWriting = true;
        lockTime = System.currentTimeMillis();
    }

    // 解锁
    private void unlock() {
        isWriting = false;
        lockTime = 0;
    }

    // 获取锁超时重新发送的时间
    final int lockReWriteTime = 500;

    /**
     * Asks for an MTU of 247 bytes. If another operation is in flight, a new Timer calls this
     * again every 500 ms until the lock frees or times out. A missing permission returns quietly,
     * which leaves isMtuSeted false until the watchdog fires.
     */
    private void requestMtu() {
        MyLog.i(TAG, "requestMtu");
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (isWriting) {
                if (checkLockTimeOut()) return;
                Log.e(TAG, "requestMtu: wait");
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        requestMtu();
                    }
                }, lockReWriteTime);

                return;
            }
            lock("requestMtu");

            mBluetoothGatt.requestMtu(247);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isConnecting so the next connectDevice is not ignored. After 1000 ms it posts
     * BT_START_SCAN with "HOST" for names starting with "A" or "B", and "PHONE" for empty or
     * other names.
     */
    private void reScan2Connect(String name, String reason) {
        isConnecting = false;
        MyLog.w(TAG,"reScan2Connect:%s ,reason:%s", name, reason);
        // The name "B12" gives HOST, while a null or empty name gives PHONE.
        new Handler(Looper.getMainLooper()).postDelayed(() -> EventBus.getDefault().post(new MessageEvent("BT_START_SCAN", StringUtils.isEmpty(name)? "PHONE" : name.startsWith("A") || name.startsWith("B")? "HOST" : "PHONE")), 1000);

    }


    /**
     * Does nothing for null, and returns without closing when the permission is missing. It never
     * clears mBluetoothGatt, so callers that drop the handle set it to null themselves.
     */
    private void closeGatt(BluetoothGatt gatt, String reason) {
        if (gatt != null) {
            try {
                MyLog.w(TAG, "closeGatt reason: " + reason);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    MyLog.e(TAG, "closeGatt checkSelfPermission error ");
                    return;
                }
                gatt.close();
                MyLog.w(TAG, "closeGatt end:" + gatt.getDevice().getAddress());

            } catch (Exception e) {
                MyLog.e(TAG, "close error: " + Log.getStackTraceString(e));
            }
        }
    }

    // 打开通知
    private void enableNotification(BluetoothDevice device) {
        // The steps run in this order: look up the service, take the lock, enable local
        // notifications (with one retry after 100 ms), pause 500 ms, then write the descriptor.
        // Its result arrives in onDescriptorWrite, which releases the lock.
        try {
            MyLog.i(TAG,"打开notify..");
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                MyLog.e(TAG, "enableNotification checkSelfPermission error:BLUETOOTH_CONNECT ");
            }
            BluetoothGattService rxService = mBluetoothGatt.getService(UUID_SERVER);
            // A missing service ends this connection attempt with a rescan request. The lock is
            // not taken on this path.
            if (rxService == null) {
                if ("LMT".equals(mBluetoothAdapter.getName())) {
                    ToastUtils.showLong("操作过于频繁，请稍后重试");
                }
                MyLog.w(TAG,"打开通知失败! rxService == null, 重新扫描连接");
                reScan2Connect(device.getName(),"enableNotification null");
                return;
            }
            BluetoothGattCharacteristic rxCharacteristic;
            // The notification characteristic is UUID_CHAR_WRITE, and onCharacteristicChanged
            // receives its updates.
            rxCharacteristic = rxService.getCharacteristic(UUID_CHAR_WRITE);
            final int charaProp = rxCharacteristic.getProperties();


            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                BluetoothGattDescriptor descriptor = rxCharacteristic.getDescriptor(UUID_READ_DESCRIPTOR);
                if (descriptor!= null) {
                    descriptor.getValue();
                    // While another operation holds the lock, the whole method reruns after 500 ms
                    // for the same device.
                    if (isWriting) {
                        if (checkLockTimeOut()) return;
                        Log.e(TAG, "writeDescriptor: wait");
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                enableNotification(device);
                            }
                        }, lockReWriteTime);

                        return;
                    }
                    lock("setCharacteristicNotification");

                    boolean notificationSet = mBluetoothGatt.setCharacteristicNotification(rxCharacteristic, true);
                    if (!notificationSet) {
                        MyLog.e(TAG, "setCharacteristicNotification:false");
                        Thread.sleep(100);
                        mBluetoothGatt.setCharacteristicNotification(rxCharacteristic, true);
                    }

                    // These sleeps block the thread that called this method: the GATT callback
                    // thread on the first pass, or a Timer thread on a retry.
                    Thread.sleep(500);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    boolean writed = mBluetoothGatt.writeDescriptor(descriptor);
                    if (writed) {
                        MyLog.i(TAG,"打开notify end");
                    } else {
                        MyLog.w(TAG,"打开notify fail");
                    }
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG,"enableNotification error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Only callers that find the lock busy run this check. With lockTime t, a check at t+4000
     * returns false and the caller retries. At t+5001 it unlocks, disconnects, rescans
     * connectDevName and returns true, and the caller drops its operation.
     */
    private boolean checkLockTimeOut() {
        if (lockTime != 0 && System.currentTimeMillis() - lockTime > 5000) {
            MyLog.e(TAG,"checkLockTimeOut, reScan2Connect");
            unlock();
            disconnect("checkLockTimeOut");
            reScan2Connect(connectDevName, "checkLockTimeOut");
            return true;
        }
        return false;
    }

    /**
     * Refers to the most recent send sequence. Each not-ready gate in sendData disposes it.
     */
    Disposable sendDisposable;

    public void sendData(byte[] data) {
        // With sendTimes 1, the interval is never used.
        sendData(data, 1, 100);
    }

    /**
     * The method is synchronized, and each failed readiness gate also stops the last sequence.
     * intervalRange emits sendTimes ticks, the first at once: sendTimes 3 with interval 100 writes
     * at 0, 100 and 200 ms, and sendTimes 0 writes nothing.
     */
    public synchronized void sendData(byte[] data, int sendTimes, int interval) {
        if (!isBleConnected()) {
            Log.w(TAG, "sendData error, not connected ");
            if (sendDisposable != null && !sendDisposable.isDisposed()) {
                sendDisposable.dispose();
            }
            return;
        }

        if (!isOpenNotify) {
            Log.w(TAG, "sendData error, isOpenNotify = false");
            if (sendDisposable != null && !sendDisposable.isDisposed()) {
                sendDisposable.dispose();
            }
            return;
        }

        if (!isMtuSeted) {
            Log.w(TAG, "sendData error, isMtuSeted = false");
            if (sendDisposable != null && !sendDisposable.isDisposed()) {
                sendDisposable.dispose();
            }
            return;
        }

        try {
            // The first write may run before subscribe returns: an earlier send that has ended
            // must not stop it.
            sendDisposable = null;
            sendDisposable = Observable.intervalRange(0, sendTimes, 0, interval, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.single())
                    .observeOn(Schedulers.io())
                    .subscribe(aLong -> {
                        if ((sendDisposable != null) && sendDisposable.isDisposed()) {
                            return;
                        }
                        // Readiness is checked again on every tick, because the link can drop
                        // between repeats. Losing it stops the sequence.
                        if (isBleConnected() && isOpenNotify && isMtuSeted) {
                            // Only frames whose first byte is 0xaa are logged in hex.
                            if ((data[0] & 0xff) == 0xaa) {
                                Log.d(TAG, "sendData: " + data.length + " " + OutputStringUtil.toHexString(data));
                            }
                            writeRXCharacteristics(data);
                        } else {
                            Log.w(TAG, "sendData not connected");
                            if (sendDisposable != null && !sendDisposable.isDisposed()) {
                                sendDisposable.dispose();
                            }
                            sendDisposable = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This is synchronized on the same monitor as sendData and the pollRssi check-and-lock block,
     * so a write and an RSSI read cannot both take the free lock.
     */
    private synchronized void writeRXCharacteristics(byte[] value) {
        try {
            // Check if Bluetooth adapter is enabled and the device is connected before performing Bluetooth-related operations
            ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);

            // Each failed readiness check releases the lock before returning, so a stale busy flag
            // does not block the next caller.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                MyLog.w(TAG, "writeRXCharacteristics 未打开蓝牙");
                return;
            }
            if (!isBleConnected()) {
                Log.w(TAG, "writeRXCharacteristics error, not connected ");
                unlock();
                return;
            }
            if (!isOpenNotify) {
                Log.w(TAG, "writeRXCharacteristics error, isOpenNotify = false");
                unlock();
                return;
            }
            if (!isMtuSeted) {
                Log.w(TAG, "writeRXCharacteristics error, isMtuSeted = false");
                unlock();
                return;
            }


            BluetoothGattCharacteristic rxCharacteristic = null;
            if (mBluetoothGatt != null) {
                BluetoothGattService rxService = mBluetoothGatt.getService(UUID_SERVER);
                if (rxService == null) {
                    MyLog.w(TAG,"写入失败 RxService == null");
                    unlock();
                    return;
                }
                rxCharacteristic = rxService.getCharacteristic(UUID_CHAR_READ);

                // WRITE_TYPE_DEFAULT asks for an acknowledged write. onCharacteristicWrite then
                // arrives and releases the lock.
                rxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                rxCharacteristic.setValue(value);
                boolean writeResult;

                int connectionState;
                // The system connection state is read again just before the write, so a link that
                // dropped without a callback is found here.
                connectionState = mBluetoothManager.getConnectionState(this.mBluetoothGatt.getDevice(), BluetoothProfile.GATT);

                if (BluetoothProfile.STATE_CONNECTED == connectionState) {
                    // While busy, the same bytes are retried every 500 ms on a new Timer. Each
                    // retry runs every check again.
                    if (isWriting) {
                        if (checkLockTimeOut()) return;
                        MyLog.i(TAG, "ble send: wait " + value.length);
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                writeRXCharacteristics(value);
                            }
                        }, lockReWriteTime);

                        return;
                    } else {
                        lock("writeCharacteristic");
                        writeResult = mBluetoothGatt.writeCharacteristic(rxCharacteristic);
                        if (!writeResult) {
                            // A refused write gets no callback, so the lock is released here.
                            MyLog.e(TAG, "ble send failed, state:" + writeResult);
                            unlock();
                        }
                    }
                } else {
                    // A link the system reports as not connected is torn down, and the handle is
                    // set to null, which makes isBleConnected false for later sends.
                    unlock();
                    MyLog.w(TAG,"ble send error, getConnectionState:notconnected");
                    disconnect("getConnectionState:notconnected");
                    closeGatt(mBluetoothGatt, "getConnectionState:notconnected");
                    mBluetoothGatt = null;
                }
            } else {
                unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
            unlock();
        }
    }


    /**
     * Stops RSSI polling and asks for a disconnect. The STATE_DISCONNECTED callback later closes
     * the handle. If that call throws, the handle is closed and set to null here instead.
     */
    public void disconnect(String reason) {
        MyLog.e(TAG, "disconnect reason: " + reason);
        try {
            disposeRssi("disconnect:" + reason);
            if (mBluetoothGatt != null) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    MyLog.e(TAG, "disconnect checkSelfPermission error, : " + mBluetoothGatt);
                    return;
                }
                mBluetoothGatt.disconnect();
                MyLog.w(TAG, "disconnect end:" + mBluetoothGatt.getDevice().getAddress());
            }
        } catch (Exception e) {
            MyLog.e(TAG, "disconnect error: " + Log.getStackTraceString(e));
            closeGatt(mBluetoothGatt, "disconnect error");
            mBluetoothGatt = null;
        }

        // Except on the missing-permission return, the lock and isConnecting are cleared, so a new
        // connectDevice call can run.
        unlock();
        isConnecting = false;

    }


    /**
     * Both the cached callback state and BluetoothManager must report connected. If the link has
     * dropped but no callback has arrived yet, the manager's answer makes this false.
     */
    public boolean isBleConnected() {
        if (bleConnectStatus == BluetoothProfile.STATE_CONNECTED && this.mBluetoothGatt != null) {
            if (BluetoothProfile.STATE_CONNECTED == mBluetoothManager.getConnectionState(this.mBluetoothGatt.getDevice(), BluetoothProfile.GATT)) {
                return true;
            }
        }

        return false;
    }

    public BluetoothDevice getConnectedDevice() {
        // Returns null whenever isBleConnected is false, even while a handle is still stored.
        return isBleConnected() ? mBluetoothGatt.getDevice() : null;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    /**
     * Holds the running RSSI poll, if there is one. disposeRssi sets it back to null.
     */
    volatile Disposable rssiDisposable;

    /**
     * Logs only when a poll was actually running, so calling it with nothing running is quiet.
     */
    public synchronized void disposeRssi(String reason) {
        try {
            if (rssiDisposable != null && !rssiDisposable.isDisposed()) {
                rssiDisposable.dispose();
                rssiDisposable = null;
                MyLog.w(TAG,"停止获取RSSI:" + reason);
            }
        } catch(Exception e) {
            Log.e(TAG, "disposeRssi: ", e);
        }
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Replaces any running poll. It asks for RSSI every 40 ms, but only while fully ready and no
     * other GATT operation holds the lock; results arrive in onReadRemoteRssi, which releases the
     * lock, and are posted to EventBus as a bare Integer.
     */
    public synchronized void pollRssi(String reason) {
        disposeRssi("pollRssi");
        MyLog.i(TAG,"开始获取RSSI:" + reason);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            MyLog.e(TAG, "pollRssi checkSelfPermission error");
        }
        // Ticks every 40 ms, and skips a tick whenever setup is unfinished or another operation
        // holds the lock. Unlike writers, it never calls checkLockTimeOut.
        rssiDisposable =  Observable.interval(40, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(aLong -> {
                    try {
                        if (isBleConnected() && isOpenNotify && isMtuSeted) {
                            synchronized (BleCenterUtil.this) {
                                if (mBluetoothGatt != null && !isWriting) {
                                    lock("readRemoteRssi");
                                    // A refused read gets no callback, so the lock is released at
                                    // once.
                                    if (!mBluetoothGatt.readRemoteRssi()) unlock();
                                }
                            }
                        }
                    } catch(Exception e) {
                        MyLog.e(TAG, Log.getStackTraceString(e));
                    }
                });
    }

    /**
     * When called while connected, it restarts RSSI polling if no poll is running, then logs the
     * two readiness flags.
     */
    public void checkBle() {
        if (isBleConnected()) {
            if (rssiDisposable == null || rssiDisposable.isDisposed()) {
                MyLog.w(TAG,"获取RSSI线程丢失，拉起");
                pollRssi("checkRssi");
            }
            Log.d(TAG, String.format("checkBle, isOpenNotify:%s isMtuSeted:%s",isOpenNotify ,isMtuSeted));
        }

    }

    /**
     * Calls the refresh method of BluetoothGatt by reflection and returns its Boolean result. Any
     * reflection failure is logged and gives false.
     */
    public boolean clearGattCache(BluetoothGatt gatt){
        try {
            MyLog.i(TAG, "clearGattCache start");
            final Method refreshMethod = gatt.getClass().getMethod("refresh");
            if(refreshMethod != null){
                refreshMethod.setAccessible(true);
                Boolean success = (Boolean)refreshMethod.invoke(gatt);
                refreshMethod.setAccessible(false);
                MyLog.w(TAG, "clearGattCache end:" + success + " mac:" + gatt.getDevice().getAddress());
                return success;
            }
        } catch (NoSuchMethodException e) {
            MyLog.e(TAG, "clearGattCache error:" + Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            MyLog.e(TAG, "clearGattCache error:" + Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            MyLog.e(TAG, "clearGattCache error:" + Log.getStackTraceString(e));
        }
        return false;

    }
}
