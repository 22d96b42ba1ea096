/*
 * Registers a display phone with the server: the phone reports its identity over Bluetooth or UDP,
 * and a valid report is posted to the addPhone API. Bluetooth and UDP frames arrive as EventBus
 * events and are parsed by matching handlers into an LmtPhone built from the same fixed-offset
 * layout. The shared isReadOk flag lets only one report through at a time; it reopens when the
 * phone reports itself offline or the request fails. On success, after 1.5 s, a short
 * acknowledgement frame goes back over the channel the report came in on, list refreshes are
 * posted, and the screen closes. Lifecycle callbacks start and stop scanning, hold a screen wake
 * lock and run a repeating timer.
 */
package com.pellera.lmtmanager.ui.phone;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtPhone;
import com.pellera.common.model.LmtUser;
import com.pellera.common.utils.Bean2mapUtil;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.UdpUtil;
import com.pellera.common.utils.eventbus.EventBusMsg;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.ActivityAddPhoneBinding;
import com.pellera.lmtmanager.utils.ScanDevices;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddPhoneActivity extends AppCompatActivity {
    private ActivityAddPhoneBinding binding;
    private String TAG = "AddPhoneActivity";
    /**
     * Both come from the launching Intent in onCreate and are copied into every LmtPhone built
     * from a report.
     */
    String hostId, hostName;
    LmtUser user;

    /**
     * One-based desk number picked in the spinner: position 0 gives 1. The default of 1 matches
     * the first entry.
     */
    int deskNo = 1;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

    /**
     * Holds at most one repeating timer; onResume cancels the old one before creating a new one,
     * and onStop cancels it.
     */
    Timer udpTimer;
    /**
     * Marked volatile because the flag is written from the EventBus handlers on the UI thread and
     * from a failed addPhone's callback, and read on the UI thread.
     */
    volatile boolean isReadOk = false;

    /**
     * Delivered on the main thread, so the binding views can be touched directly. Events this
     * screen posts itself, such as BT_START_SCAN, also come back through here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        MyLog.d(TAG, "onMessage: " + event.getMessage());
        // A message with no matching case is only logged.
        switch (event.getMessage()) {
            case "BT_SOCKET_RECEIVE": {
                BluetoothDevice device = event.getBluetoothDevice();
                byte[] value = event.bytes;
                //此处处理server端的数据
                if (!isReadOk) {
                    // Once one frame has been parsed, later Bluetooth frames are ignored unless
                    // it showed the phone offline or its addPhone request fails.
                    dealBleData(device, value);
                }
                // This tip is set for every received Bluetooth frame, including frames ignored
                // because a report was already taken or rejected as malformed.
                binding.tips.setText("信息读取成功");
            }
            break;
            case "BT_GATT_CONNECT_OK": {
                binding.tips.setText("信息读取中");
            }
            break;
            // After a one-second delay, a BT_START_SCAN with tag "PHONE" is posted. It comes back
            // to the BT_START_SCAN case below, which starts a new scan.
            case "BT_GATT_DISCONNECTED": {
                binding.tips.setText("连接断开，重连中");
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent("BT_START_SCAN", "PHONE"));
                    }
                }, 1000);
            }
            break;
            // Also reached when onCreate posts the first scan request; the event content becomes
            // the scan tag.
            case "BT_START_SCAN": {
                binding.tips.setText("蓝牙连接中");
                String tag = event.getContent();
                // The scanner is fetched from a getInstance factory with this activity and is
                // started with the "addPhone" source label.
                ScanDevices scanDevices = ScanDevices.getInstance(this);
                scanDevices.startScan(tag, "addPhone");
            }
            break;
        }
    }

    //UDP数据处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void udpData(EventBusMsg event) {
        if (event.message.equals("UDP_DATA")) {
            DatagramPacket packet = (DatagramPacket) event.object;
            String remoteIp = packet.getAddress().getHostAddress();  //device ip
            int port = packet.getPort();
            // getData returns the whole receive buffer, which can be larger than the datagram.
            // Only the first getLength bytes are copied, so the end-byte check in dealUdpData
            // looks at the real last byte.
            byte[] data = packet.getData();
            int length = packet.getLength();  //数据有效长度
            byte[] value = new byte[length];
            System.arraycopy(data, 0, value, 0, length);

            // 忽略本机回环地址的数据; once one frame has been parsed, later frames are ignored too,
            // unless it showed the phone offline or its addPhone request fails
            if ("::1".equals(remoteIp)) {
                return;
            } else if (!isReadOk) {
                dealUdpData(value, remoteIp);
            }
        }
    }

    /**
     * Parses a UDP identity report and sends it to the server. Its parsing is the same as
     * dealBleData; only the reply path differs, since remoteIp is later used to send the
     * acknowledgement.
     */
    private void dealUdpData(byte[] value, String remoteIp) {
        // More than two bytes are needed so that the start byte, the type byte and the end byte
        // are separate bytes.
        if (value.length > 2) {
            // A frame starts with 0xAA and ends with 0x0D. Anything else is dropped silently and
            // isReadOk is left unchanged.
            if ((value[0] == (byte) 0xAA) && (value[value.length - 1] == (byte) 0x0D)) {
                // Type 0x21 is the identity report. More than 144 bytes are needed because the
                // version bytes are read at offsets 142 to 144.
                if (value[1] == 0x21 && value.length > 144) {
                    // The flag is set before parsing; udpData checks it, so only the first valid
                    // UDP frame sends an addPhone request, unless the phone is offline or that
                    // request fails.
                    isReadOk = true;
                    //解析到字符数组里面去
                    byte[] buffer = new byte[20];
                    // Seven 20-byte text fields follow the two header bytes: serial at 2, model at
                    // 22, name at 42, Bluetooth MAC at 62, Wi-Fi MAC at 82, Wi-Fi SSID at 102 and
                    // IP at 122. One buffer is reused, and each copy overwrites all 20 bytes, so
                    // no bytes carry over from the previous field.
                    System.arraycopy(value, 2, buffer, 0, 20);
                    // trim drops leading and trailing characters at or below a space, NUL padding
                    // included. A short serial padded with zero bytes comes out without them.
                    String sn = new String(buffer).trim();
                    System.arraycopy(value, 22, buffer, 0, 20);
                    String model = new String(buffer).trim();
                    System.arraycopy(value, 42, buffer, 0, 20);
                    String name = new String(buffer).trim();

                    System.arraycopy(value, 62, buffer, 0, 20);
                    String bleMac = new String(buffer).trim();
                    System.arraycopy(value, 82, buffer, 0, 20);
                    String wifiMac = new String(buffer).trim();
                    System.arraycopy(value, 102, buffer, 0, 20);
                    String wifiSSID = new String(buffer).trim();
                    System.arraycopy(value, 122, buffer, 0, 20);
                    String wifiIp = new String(buffer).trim();

                    // The three bytes at 142 to 144 are read unsigned and joined with dots. For
                    // example, bytes 1, 2 and 3 give "1.2.3", and a byte 0xFF gives 255, not -1.
                    String version = "";
                    for (int i = 0; i < 3; i++) {
                        version += String.format("%d", (value[i + 142] & 0xff));
                        version += (i == 2 ? "" : ".");
                    }
                    version = version.trim();

                    // The host ID shown here comes from the Intent, not from the frame.
                    binding.hostId.setText(hostId);
                    binding.phoneSn.setText(sn);
                    binding.phoneType.setText(model);
                    binding.wifiMac.setText(wifiMac);
                    binding.wifiIp.setText(wifiIp);
                    binding.bleMac.setText(bleMac);
                    binding.appVer.setText(version);

                    LmtPhone lmtPhone = new LmtPhone();
                    lmtPhone.setHostId(hostId);
                    lmtPhone.setHostName(hostName);
                    // The serial fills both phoneId and phoneSn, so the server receives the same
                    // value for each.
                    lmtPhone.setPhoneId(sn);
                    lmtPhone.setPhoneSn(sn);
                    // Store ID and name come from the logged-in user, not from the phone.
                    lmtPhone.setStoreId(user.getStoreId());
                    lmtPhone.setStoreName(user.getStore().getStoreName());
                    lmtPhone.setPhoneModel(model);
                    lmtPhone.setPhoneName(name);
                    lmtPhone.setPhoneIp(wifiIp);
                    lmtPhone.setWifiMac(wifiMac);
                    lmtPhone.setBleMac(bleMac);
                    lmtPhone.setAppVer(version);

                    MyLog.d(TAG, "sn: " + sn + " model:" + model + " bleMac:" + bleMac + " wifiMac:" + wifiMac + " wifiIp:" + wifiIp);
                    boolean isSame = wifiSSID.equals(user.getStore().getWifiName());
                    if (!wifiIp.equals("0.0.0.0")) {
                        binding.btAdd.setEnabled(true);
                        addPhoneByUdp(remoteIp, lmtPhone);
                    } else {
                        // nothing was sent: the phone's next frame, once it is online, is taken
                        isReadOk = false;
                        ToastUtils.showLong("展机未联网");
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("展机未联网，请检查网络")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Same frame checks and layout as dealUdpData. The Bluetooth device is passed on so the
     * acknowledgement can go back over Bluetooth.
     */
    private void dealBleData(BluetoothDevice device, byte[] value) {
        if (value.length > 2) {
            if ((value[0] == (byte) 0xAA) && (value[value.length - 1] == (byte) 0x0D)) {
                // Unlike dealUdpData, the flag is set here without a separate note. Its effect is
                // the same: onMessage skips parsing for later frames.
                if (value[1] == 0x21 && value.length > 144) {
                    isReadOk = true;
                    //解析到字符数组里面去
                    byte[] buffer = new byte[20];
                    System.arraycopy(value, 2, buffer, 0, 20);
                    String sn = new String(buffer).trim();
                    System.arraycopy(value, 22, buffer, 0, 20);
                    String model = new String(buffer).trim();
                    System.arraycopy(value, 42, buffer, 0, 20);
                    String name = new String(buffer).trim();

                    System.arraycopy(value, 62, buffer, 0, 20);
                    String bleMac = new String(buffer).trim();
                    System.arraycopy(value, 82, buffer, 0, 20);
                    String wifiMac = new String(buffer).trim();
                    System.arraycopy(value, 102, buffer, 0, 20);
                    String wifiSSID = new String(buffer).trim();
                    System.arraycopy(value, 122, buffer, 0, 20);
                    String wifiIp = new String(buffer).trim();

                    String version = "";
                    for (int i = 0; i < 3; i++) {
                        version += String.format("%d", (value[i + 142] & 0xff));
                        version += (i == 2 ? "" : ".");
                    }
                    version = version.trim();

                    binding.hostId.setText(hostId);
                    binding.phoneSn.setText(sn);
                    binding.phoneType.setText(model);
                    binding.wifiMac.setText(wifiMac);
                    binding.wifiIp.setText(wifiIp);
                    binding.bleMac.setText(bleMac);
                    binding.appVer.setText(version);

                    LmtPhone lmtPhone = new LmtPhone();
                    lmtPhone.setHostId(hostId);
                    lmtPhone.setHostName(hostName);
                    lmtPhone.setPhoneId(sn);
                    lmtPhone.setPhoneSn(sn);
                    lmtPhone.setStoreId(user.getStoreId());
                    lmtPhone.setStoreName(user.getStore().getStoreName());
                    lmtPhone.setPhoneModel(model);
                    lmtPhone.setPhoneName(name);
                    lmtPhone.setPhoneIp(wifiIp);
                    lmtPhone.setWifiMac(wifiMac);
                    lmtPhone.setBleMac(bleMac);
                    lmtPhone.setAppVer(version);

                    MyLog.d(TAG, "sn: " + sn + " model:" + model + " bleMac:" + bleMac + " wifiMac:" + wifiMac + " wifiIp:" + wifiIp);
                    boolean isSame = wifiSSID.equals(user.getStore().getWifiName());
                    if (!wifiIp.equals("0.0.0.0")) {
                        binding.btAdd.setEnabled(true);
                        addPhoneByBle(device,lmtPhone);
                    } else {
                        // nothing was sent: the phone's next frame, once it is online, is taken
                        isReadOk = false;
                        ToastUtils.showLong("展机未联网");
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("展机未联网，请检查网络")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate: ");
        // FULL_WAKE_LOCK keeps the screen on while held. The lock is only created here; onResume
        // acquires it.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myapp:addHost_lock");

        // 注册EventBus
        EventBus.getDefault().register(this);

        // Both extras may be null if the caller omits them; they are then displayed and sent as
        // null.
        hostId = getIntent().getStringExtra("hostId");
        hostName = getIntent().getStringExtra("hostName");
        user = LmtManagerApplication.user;

        // View Binding
        binding = ActivityAddPhoneBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.included.title.setText(R.string.add_phone);
        binding.included.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // user and its store are dereferenced without null checks, so LmtManagerApplication.user
        // must be set before this screen opens.
        binding.storeId.setText(user.getStoreId());
        binding.hostId.setText(hostId);
        binding.wifiName.setText(user.getStore().getWifiName());
        binding.wifiPwd.setText(user.getStore().getWifiPwd());

        // One entry per desk, labelled from 1. For example, a deskCount of 3 gives three entries
        // numbered 1 to 3; a count of 0 leaves the spinner empty.
        List<String> desks = new ArrayList<>();
        for (int i = 0; i < user.getStore().getDeskCount(); i++) {
            desks.add((i + 1) + "桌");
        }
        ArrayAdapter deskArray = new ArrayAdapter(this, R.layout.simple_spinner_item, desks);
        binding.spDesk.setAdapter(deskArray);
        binding.spDesk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                MyLog.d(TAG, "onItemSelected: " + i);
                deskNo = i + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        binding.btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        binding.btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Posts the first scan request, which this activity's own onMessage receives through its
        // BT_START_SCAN case once registration above is done.
        EventBus.getDefault().post(new MessageEvent("BT_START_SCAN", "PHONE"));
    }

    /**
     * Sends the parsed phone to the addPhone endpoint as GET query parameters. The request is
     * asynchronous, and the outcome arrives in the callback below.
     */
    private void addPhoneByBle(BluetoothDevice device,LmtPhone phone) {
        String url = Common.API_URL + "addPhone";
        // The bean's properties become the request parameters.
        HashMap<String, Object> paramsMap = Bean2mapUtil.beanToMap(phone);
        OkHttpUtil.getInstance(LmtManagerApplication.context)
                .get(url, paramsMap, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        ToastUtils.showLong("添加成功");
                        Timer timer = new Timer();
                        // The acknowledgement is a 3-byte frame: start byte 0xAA, type 0x30 and
                        // end byte 0x0D, the same framing the reports use.
                        byte[] buffer = new byte[]{(byte) 0xAA, (byte) 0x30, (byte) 0x0D};
                        // After 1.5 s, on the timer's thread, the acknowledgement goes to the
                        // reporting device, three list-refresh events are posted for other
                        // screens, and the activity finishes.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new MessageEvent("BT_SOCKET_SEND", device, buffer));
                                EventBus.getDefault().post(new MessageEvent("GET_HOST_PHONE_LIST", ""));
                                EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST", ""));
                                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST", ""));
                                finish();
                            }
                        }, 1500);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // nothing was added: the phone's next frame is taken
                        isReadOk = false;
                        ToastUtils.showLong("操作失败");
                    }
                });
    }

    /**
     * Same request and callbacks as addPhoneByBle. The acknowledgement goes by UDP to the address
     * the report came from.
     */
    private void addPhoneByUdp(String phoneIp,LmtPhone phone) {
        String url = Common.API_URL + "addPhone";
        HashMap<String, Object> paramsMap = Bean2mapUtil.beanToMap(phone);
        OkHttpUtil.getInstance(LmtManagerApplication.context)
                .get(url, paramsMap, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        ToastUtils.showLong("添加成功");
                        Timer timer = new Timer();
                        byte[] buffer = new byte[]{(byte) 0xAA, (byte) 0x30, (byte) 0x0D};
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The acknowledgement is sent to the phone's address on fixed port
                                // 8888, not to the datagram's source port.
                                UdpUtil.getInstance().sendMessage(buffer, phoneIp, 8888);
                                EventBus.getDefault().post(new MessageEvent("GET_HOST_PHONE_LIST", ""));
                                EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST", ""));
                                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST", ""));
                                finish();
                            }
                        }, 1500);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // nothing was added: the phone's next frame is taken
                        isReadOk = false;
                        ToastUtils.showLong("操作失败");
                    }
                });
    }


    @Override
    public void onStart() {
        MyLog.d(TAG, "onStart: ");
        super.onStart();

    }

    @Override
    public void onResume() {
        MyLog.d(TAG, "onResume: ");
        super.onResume();
        // The lock is acquired without a timeout, once however often the screen resumes. It stays
        // held until onStop releases it.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // Configuration frame of 107 bytes: 0xAA and type 0x12, then store ID at 2 (20 bytes),
        // host ID at 22 (20), Wi-Fi name at 42 (32), Wi-Fi password at 74 (32), and 0x0D at 106.
        // The widths add up: 2 + 20 + 20 + 32 + 32 = 106, so the end byte is the last byte.
        byte[] buf = new byte[107];
        buf[0] = (byte) 0xAA;
        buf[1] = (byte) 0x12;
        CommUtil.arraycopy(LmtManagerApplication.user.getStoreId(), 0, buf, 2, 20);
        CommUtil.arraycopy(hostId, 0, buf, 22, 20);
        CommUtil.arraycopy(LmtManagerApplication.user.getStore().getWifiName(), 0, buf, 42, 32);
        CommUtil.arraycopy(LmtManagerApplication.user.getStore().getWifiPwd(), 0, buf, 74, 32);
        buf[106] = (byte) 0x0D;
        // Cancelling first keeps a single timer even when onResume runs again without an onStop in
        // between.
        cancelUdpTimer();
        udpTimer = new Timer();
        // First run after 1000 ms, then every 3000 ms until cancelUdpTimer.
        udpTimer.schedule(new TimerTask() {
            @Override
            public void run() {

            }
        }, 1000, 3000);

    }

    @Override
    public void onStop() {
        MyLog.d(TAG, "onStop: ");
        super.onStop();
        // The isHeld check keeps a release of a lock that is not held from being attempted, for
        // example if onStop runs before any acquire.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Stops the repeating task while the screen is not visible; the next onResume starts a
        // fresh one.
        cancelUdpTimer();
    }

    /**
     * Nulling the field after cancel lets the next call tell that no timer is running and skip
     * cancelling.
     */
    private void cancelUdpTimer() {
        if (udpTimer != null) {
            udpTimer.cancel();
            udpTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy: ");
        // Scan-stop and disconnect requests are posted while this activity is still registered, so
        // its own onMessage sees them too. Neither matches a case, so they are only logged here.
        EventBus.getDefault().post(new MessageEvent("BT_STOP_SCAN", "addPhoneDestroy"));
        EventBus.getDefault().post(new MessageEvent("BT_GO_DISCONNECT_DEVICE", ""));

        // Unregistering last makes sure no later Bluetooth or UDP event reaches the handlers of a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
