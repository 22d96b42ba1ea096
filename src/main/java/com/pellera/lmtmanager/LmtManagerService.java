/*
 * Runs as a started Android service that owns the app's Bluetooth work: it listens for system
 * Bluetooth broadcasts, answers EventBus messages, starts the MQTT client and shows an ongoing
 * notification. A discovery run flows from the broadcast receiver, which collects non-host devices
 * with their signal strength, to a 1.5 s timer that picks the strongest one and posts stop-scan
 * and connect events. onMessage handles those events on the main thread and hands the work to
 * BleCenterUtil. Once a GATT connection is reported, it sends a store and Wi-Fi setup packet whose
 * layout depends on the device name. onCreate sets up the shared context, receiver and adapter,
 * and onDestroy undoes them.
 */
package com.pellera.lmtmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.NotificationUtils;
import com.pellera.common.utils.OutputStringUtil;
import com.pellera.common.utils.bluetooth.BleCenterUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.ui.MainActivity;
import com.pellera.lmtmanager.utils.MqttUtil;
import com.pellera.lmtmanager.utils.ScanDevices;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Binding is not supported, so the service is only started; the ongoing notification from onCreate
 * keeps it visible while it runs.
 */
public class LmtManagerService extends Service {
    private String TAG = "LmtManagerService";
    Context context;
    /**
     * 蓝牙
     */
    BluetoothManager mBluetoothManager;
    /**
     * Taken from the system BluetoothManager in onCreate; onMessage and the receiver's STATE_ON
     * branch use it, so both depend on onCreate having run first.
     */
    BluetoothAdapter mBluetoothAdapter;

    /**
     * 存放蓝牙信息
     */
    private CopyOnWriteArrayList<BluetoothDevice> btList = new CopyOnWriteArrayList<>();
    /**
     * Together with btList above, holds the current discovery run: btList is used to skip devices
     * already seen, and scanMap maps RSSI to address, so a later device with the same RSSI
     * replaces the earlier address under that key.
     */
    ConcurrentHashMap<Integer,String> scanMap = new ConcurrentHashMap<>();
    /**
     * Set from the receiver and cancelled from onDestroy, while its task runs on the Timer's own
     * thread; volatile makes each write visible across these threads.
     */
    volatile Timer scanTimer;

    public LmtManagerService() {
        MyLog.d(TAG, "LmtService: ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.d(TAG, "onBind: ");
        // Any bind attempt fails with UnsupportedOperationException, so clients must use
        // startService and EventBus rather than a binder.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs on the main thread whatever thread posted the event; this matters because the scan
     * timer in the receiver posts BT_STOP_SCAN and BT_GO_CONNECT_DEVICE from a Timer thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        MyLog.d(TAG, "onMessage: " + event.getMessage());
        switch (event.getMessage()) {
            // Posted by the scan timer with "toConnect", and by goRegist with "goRegist"; the
            // content string is passed to ScanDevices unchanged.
            case "BT_STOP_SCAN":
                ScanDevices.getInstance(context).stopScan(event.content);
                break;
            case "BT_GO_CONNECT_DEVICE":
                // event.content holds the address chosen by the scan timer; the device is looked
                // up from the adapter and connected only if the lookup returns an object.
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(event.content);
                if (null != device) {
                    BleCenterUtil.getInstance(context).connectDevice(device);
                }
                break;
            case "BT_GO_DISCONNECT_DEVICE":
                BleCenterUtil.getInstance(context).disconnect("BT_GO_DISCONNECT_DEVICE");
                break;
            // Both branches send the same bytes the same way; the name check, where names starting
            // with "A" or "B" go one way, only changes the log label.
            case "BT_SOCKET_SEND":
                BluetoothDevice bluetoothDevice = event.getBluetoothDevice();
                byte[] bytes = event.getBytes();
                // Returns without sending if BLUETOOTH_CONNECT is missing, because getName below
                // needs that permission.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    MyLog.e(TAG,"BT_SOCKET_SEND checkSelfPermission error:BLUETOOTH_CONNECT ");
                    return;
                }
                String name = bluetoothDevice.getName();
                if(null != name && (name.startsWith("A") || name.startsWith("B"))){
                    MyLog.e(TAG, "发给主机: " + bytes.length + " " + OutputStringUtil.toHexString(bytes));
                    BleCenterUtil.getInstance(context).sendData( bytes);
                }else{
                    MyLog.e(TAG, "发给展机: " + bytes.length + " " + OutputStringUtil.toHexString(bytes));
                    BleCenterUtil.getInstance(context).sendData( bytes);
                }



                break;
            case "BT_GATT_CONNECT_OK":
                //gatt连接成功
                BluetoothDevice blueDevice = event.getBluetoothDevice();
                // Waits 500 ms after the GATT connection before sending setup data; the task
                // cancels its own Timer first so the one-shot timer thread ends after the run.
                Timer initTimer = new Timer();
                initTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        initTimer.cancel();
                        // Checked inside the timer task because this runs later on the Timer
                        // thread and getName needs BLUETOOTH_CONNECT.
                        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            MyLog.e(TAG,"BT_GATT_CONNECT_OK checkSelfPermission error:BLUETOOTH_CONNECT ");
                            return;
                        }
                        String deviceName = blueDevice.getName();
                        // Picks the packet by name: names CommUtil treats as A or B hosts get
                        // sendInitData2Host, and every other name, including an empty or null one,
                        // gets sendInitData2Phone.
                        if(!StringUtils.isEmpty(deviceName)){
                            if(CommUtil.isAHost(deviceName) || CommUtil.isBHost(deviceName)){
                                //发给主机
                                sendInitData2Host(blueDevice);
                            }else{
                                //发个手机
                                sendInitData2Phone(blueDevice);
                            }
                        }else {
                            //发个手机
                            sendInitData2Phone(blueDevice);
                            try {
                                // Blocks only this Timer thread for 1 s after the phone packet in
                                // the unnamed-device case; the main thread is not held.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },500);
                break;


        }
    }

    private void sendInitData2Host(BluetoothDevice device) {
        // Builds an 87-byte frame: 0xaa header, command 0x10, store id from offset 2 with width
        // 20, Wi-Fi name from 22 with width 32, Wi-Fi password from 54 with width 32, and 0x0d at
        // index 86 as the last byte (2+20+32+32 = 86).
        byte[] data = new byte[87];
        data[0] = (byte) 0xaa;
        data[1] = 0x10;
        // Reads the logged-in user from LmtManagerApplication, so a user and its store must
        // already be set before a GATT connection completes.
        CommUtil.arraycopy(LmtManagerApplication.user.getStoreId(),0,data,2,20);
        CommUtil.arraycopy(LmtManagerApplication.user.getStore().getWifiName(),0,data,22,32);
        CommUtil.arraycopy(LmtManagerApplication.user.getStore().getWifiPwd(),0,data,54,32);
        data[86] = 0x0d;
        // The device argument is not used; the frame goes through BleCenterUtil's current
        // connection with the extra arguments 5 and 3000.
        BleCenterUtil.getInstance(context).sendData( data,5,3000);
        Log.d(TAG, "sendInitData2Host: ");
    }

    private void sendInitData2Phone(BluetoothDevice device) {
        // Builds a 107-byte frame with command 0x12: store id from offset 2 with width 20, Wi-Fi
        // name from 42, password from 74, each 32 wide, and 0x0d at 106; bytes 22 to 41 are left
        // as the zeros of the new array.
        byte[] data = new byte[107];
        data[0] = (byte) 0xaa;
        data[1] = 0x12;
        CommUtil.arraycopy(LmtManagerApplication.user.getStoreId(),0,data,2,20);
        CommUtil.arraycopy(LmtManagerApplication.user.getStore().getWifiName(),0,data,42,32);
        CommUtil.arraycopy(LmtManagerApplication.user.getStore().getWifiPwd(),0,data,74,32);
        data[106] = 0x0d;
        BleCenterUtil.getInstance(context).sendData( data,5,3000);
        Log.d(TAG, "sendInitData2Phone: ");

    }


    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.d(TAG, "onCreate: ");
        // context must be set before initReceiver, initMqtt and any EventBus delivery, since all
        // of them use it.
        context = this;
        // Marks the service as running for other code; onDestroy sets it back to false.
        LmtManagerApplication.isServiceOn = true;
        // Registering here lets onMessage receive events; onDestroy must unregister it, or the bus
        // keeps a reference to the stopped service.
        EventBus.getDefault().register(this);
        initReceiver();
        initMqtt();
        //蓝牙相关。。。
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.showShort("不支持ble");
        }
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // If the adapter is missing or off, the system enable dialog is started as an activity;
        // the service goes on without waiting for the user's answer.
        if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ActivityUtils.startActivity(intent);
        }
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            MyLog.e(TAG,"onCreate checkSelfPermission error:BLUETOOTH_CONNECT ");
        }else {
            // Renames the local adapter to "LMT"; the receiver repeats this on STATE_ON, so the
            // name is set again each time Bluetooth is turned back on.
            mBluetoothAdapter.setName("LMT");
        }
        Intent nfIntent = new Intent(this, MainActivity.class); //点击启动到哪个activity
        // FLAG_IMMUTABLE lets this PendingIntent be created on Android versions that require a
        // mutability flag; tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,nfIntent, PendingIntent.FLAG_IMMUTABLE);
        androidx.core.app.NotificationCompat.Builder builder = NotificationUtils.getInstance(getApplicationContext()).getNotification("LMT-Manager", "已经启动...", pendingIntent);
        Notification notification = builder.build();
        // FLAG_ONGOING_EVENT replaces the builder's flags and keeps the notification, shown under
        // id 100, in the ongoing group.
        notification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(100, notification);
    }

    private void initMqtt() {
        // MQTT setup is submitted to a cached thread pool, so onCreate returns without waiting for
        // it; the device's Android ID is passed in as the last argument.
        ThreadUtils.getCachedPool().submit(new Runnable() {
            @Override
            public void run() {
                MqttUtil.getInstance().init(context, Common.MQTT_URL, Common.MQTT_NAME, Common.MQTT_PSW,
                        DeviceUtils.getAndroidID());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy: ");
        // Unregisters in the reverse roles of onCreate; the receiver must have been registered by
        // initReceiver, or unregisterReceiver throws IllegalArgumentException.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        // A pending device-selection timer is cancelled so it cannot post connect events after the
        // service is gone.
        if (null != scanTimer) {
            scanTimer.cancel();
        }
        MqttUtil.getInstance().release();
        LmtManagerApplication.isServiceOn = false;
    }

    private void initReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        mFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        // All these actions go to the one receiver field, whose onReceive switches on the action
        // string.
        registerReceiver(receiver, mFilter);
    }

    public void setDiscoverableTimeout(int timeout) {
        MyLog.d(TAG, "setDiscoverableTimeout: 打开蓝牙可见性");
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, timeout);
        // Asks the system, through an activity, to make the adapter discoverable for timeout
        // seconds; the user may decline.
        ActivityUtils.startActivity(discoverableIntent);

    }

    public void closeDiscoverableTimeout(BluetoothAdapter bluetoothAdapter) {
        try {

            // Both adapter methods are looked up by name through reflection; if either lookup or
            // call fails, the exception is caught and only logged.
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);

            setDiscoverableTimeout.invoke(bluetoothAdapter, 1);
            // Sets the discoverable timeout to 1 and then the scan mode to connectable only, so
            // the adapter stops being discoverable.
            setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1);

        } catch (Exception e) {
            MyLog.e(TAG, "setDiscoverableTimeout: " + Log.getStackTraceString(e));
        }
    }

    //注册广播
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Reassigned from EXTRA_DEVICE on every broadcast, so each branch sees the device of the
        // current intent, which adapter-wide actions may leave null.
        BluetoothDevice device;
        @Override
        public void onReceive(Context context, Intent intent) {
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND://发现设备
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        MyLog.e(TAG,"ACTION_FOUND checkSelfPermission error:BLUETOOTH_CONNECT ");
                        return;
                    }
                    // Discovery has found a device. Get the BluetoothDevice
                    // object and its info from the Intent.
                    String addr = device.getAddress();
                    String deviceName = device.getName();
                    // Short.MIN_VALUE is the default when the intent carries no RSSI, which puts
                    // such a device last in the strongest-signal choice.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);//获取信号强度
                    // Returns early if this address is already in btList, so each device is
                    // counted once per discovery run.
                    for (int i = 0; i < btList.size(); i++) {
                        if (addr == null || addr.equals(btList.get(i).getAddress())) {
                            return;
                        }
                    }
                    MyLog.d(TAG, "onReceive:发现设备: " + deviceName + " addr:" + addr + " rssi:" + rssi);
                    // Host devices, as judged by CommUtil.isHost, are logged but not collected, so
                    // the automatic connect only ever picks a non-host.
                    if (!CommUtil.isHost(deviceName)) {
                        btList.add(device);
                        scanMap.put((int) rssi, addr);
                        // Only the first collected device starts the timer; scanTimer is not set
                        // back to null when it fires, so each run picks a device once, until the
                        // next ACTION_DISCOVERY_STARTED clears it.
                        if(null == scanTimer){
                            MyLog.e(TAG, "第一次扫描到设备:%s %s",deviceName,addr);
                            Timer timer = new Timer();
                            scanTimer = timer;
                            scanTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    // Looks for the highest RSSI; e.g. with entries -70 for
                                    // address X and -55 for address Y, max ends at -55 and maxAddr
                                    // is Y; with an empty map maxAddr stays "".
                                    int max = Integer.MIN_VALUE;
                                    String maxAddr = "";
                                    //遍历map,找到rssi最大的设备
                                    for(Map.Entry<Integer, String> entry : scanMap.entrySet()){
                                        if(max < entry.getKey()){
                                            max = entry.getKey();
                                            maxAddr = entry.getValue();
                                        }
                                    }
                                    // Stop is posted before connect, so onMessage handles them in
                                    // that order on the main thread: scanning stops, then the
                                    // chosen address is connected.
                                    EventBus.getDefault().post(new MessageEvent("BT_STOP_SCAN","toConnect"));
                                    EventBus.getDefault().post(new MessageEvent("BT_GO_CONNECT_DEVICE",maxAddr));
                                    MyLog.e(TAG, "1.5s时间到，停止扫描，连接信号最好 %s：%s",max,maxAddr);
                                }
                            },1500);
                        }
                    }

                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED://开始扫描
                    MyLog.d(TAG, "onReceive: 开始扫描");
                    // A new discovery run starts clean: collected devices, RSSI entries and any
                    // pending selection timer are dropped, which lets the next found device start
                    // a fresh timer.
                    btList.clear();
                    scanMap.clear();
                    if (null != scanTimer) {
                        scanTimer.cancel();
                        scanTimer = null;
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED://蓝牙状态改变
                    int currState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                    MyLog.d(TAG, "onReceive: 蓝牙状态改变:%s -> %s", preState, currState);
                    switch (currState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            MyLog.i(TAG, "蓝牙打开中");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            MyLog.i(TAG, "蓝牙已打开");
                            // Sets the adapter name again once Bluetooth reports on, the same as
                            // onCreate does when permission is held.
                            mBluetoothAdapter.setName("LMT");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            MyLog.i(TAG, "蓝牙关闭中");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            MyLog.i(TAG, "蓝牙已关闭");
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED://连接状态改变
                    // Reads the device from EXTRA_DEVICE; the nested switch below only logs the
                    // connection state and changes nothing.
                    MyLog.d(TAG, "onReceive: 连接状态改变:" + device.getName() + " addr:" + device.getAddress());
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                    switch (state) {
                        case BluetoothAdapter.STATE_CONNECTING:
                            MyLog.d(TAG, "onReceive: 连接中");
                            break;
                        case BluetoothAdapter.STATE_CONNECTED:
                            MyLog.e(TAG, "onReceive: 已连接");
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTING:
                            MyLog.d(TAG, "onReceive: 断开连接中");
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            MyLog.e(TAG, "onReceive: 已断开连接");
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED://扫描模式改变
                    MyLog.d(TAG, "onReceive: 扫描模式改变");
                    // -1 is the default when the mode extra is absent and matches none of the
                    // cases, so nothing is logged for it.
                    int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
                    switch (mode) {
                        case BluetoothAdapter.SCAN_MODE_NONE:
                            MyLog.d(TAG, "onReceive: 没有启用扫描模式");
                            break;
                        case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                            MyLog.d(TAG, "onReceive: 可连接模式");
                            break;
                        case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                            MyLog.d(TAG, "onReceive: 可连接和可被发现模式");
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    MyLog.d(TAG, "onReceive: 结束扫描");
                    break;

                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    MyLog.d(TAG, "onReceive: 绑定状态改变:" + device.getName() + " addr:" + device.getAddress());
                    // The bond state is only logged; pairing itself is not started or changed
                    // here.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            MyLog.d(TAG, "onReceive: 删除配对");
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            MyLog.d(TAG, "onReceive: 配对中");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            MyLog.d(TAG, "onReceive: 已配对");
                            break;
                    }
                    break;

                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    MyLog.d(TAG, "onReceive: 蓝牙设备已连接:" + device.getName() + " addr:" + device.getAddress());
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    MyLog.w(TAG, "onReceive: 蓝牙设备已断开:" + device.getName() + " addr:" + device.getAddress());
                    break;
            }
        }
    };

    /**
     * Posts BT_STOP_SCAN with "goRegist", then, if BLUETOOTH_CONNECT is held, shows a toast that
     * labels the device a host or a display unit by CommUtil.isHost.
     */
    private void goRegist(BluetoothDevice device) {
        MyLog.d(TAG, "goRegist: 打开注册页面");
        EventBus.getDefault().post(new MessageEvent("BT_STOP_SCAN","goRegist"));
        // The stop event is posted before this check, so scanning stops even when the toast is
        // skipped.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            MyLog.e(TAG,"goRegist checkSelfPermission error:BLUETOOTH_CONNECT ");
            return;
        }
        String addr = device.getAddress();

        if (CommUtil.isHost(device.getName())) {
            ToastUtils.showLong("发现主机：" + addr);
        } else {
            ToastUtils.showLong("发现展机：" + addr);
        }
    }
}
