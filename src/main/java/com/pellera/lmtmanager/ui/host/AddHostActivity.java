/*
 * Screen for adding, editing or replacing a host device record. onCreate picks one of three modes
 * from intent extras. In add and replace modes it posts BT_START_SCAN, and onMessage then follows
 * Bluetooth progress events until a data frame arrives. dealData parses that frame into the shared
 * host object, and initData shows it. The save button sends host to one of three server endpoints
 * chosen by pageType, then asks the host list to reload and closes. A wake lock is held between
 * onResume and onStop, and onDestroy posts events to stop scanning and disconnect before
 * unregistering from EventBus.
 */
package com.pellera.lmtmanager.ui.host;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtHost;
import com.pellera.common.model.LmtUser;
import com.pellera.common.utils.Bean2mapUtil;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.ActivityAddHostBinding;
import com.pellera.lmtmanager.utils.ScanDevices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lint suppression covers the many setText calls built by joining numbers with units or empty
 * strings.
 */
@SuppressLint("SetTextI18n")
public class AddHostActivity extends AppCompatActivity {

    private String TAG = "AddHostActivity";
    private ActivityAddHostBinding binding;
    /**
     * Starting seek bar value in add mode, and the fallback when the replace intent has no
     * oldHostA1 extra.
     */
    final int DEFAULT_A1 = 50;
    int deskNo = 1;
    /**
     * Shared record filled by dealData from the device frame, or by onCreate from JSON in edit
     * mode, then read by initData and doSave; it starts as an empty object so the setters never
     * act on null.
     */
    LmtHost host = new LmtHost();
    LmtUser user;
    /**
     * Becomes true after the first frame passes the checks in dealData; from then on onMessage
     * stops forwarding received bytes, so the displayed data is not overwritten by later frames.
     */
    volatile boolean isReadOk = false;
    /**
     * A non-empty value puts onCreate into replace mode, and doSave sends it as oldId.
     */
    String oldHostId;  // 原有主机SN-ID

    PowerManager powerManager = null;
    /**
     * Created in onCreate with FULL_WAKE_LOCK, acquired in onResume and released in onStop, so the
     * screen stays on while this page is in the foreground.
     */
    PowerManager.WakeLock wakeLock = null;

    /**
     * Stays -1 until onCreate picks a mode; doSave chooses both the endpoint and the parameter set
     * from it.
     */
    int pageType = -1; //1-->新增  2-->编辑 3-->更换


    /**
     * Delivered on the main thread, so views can be updated directly, even for events posted from
     * the timer thread below; unmatched messages fall through and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        MyLog.d(TAG, "onMessage: " + event.getMessage());
        switch (event.getMessage()) {
            case "BT_START_SCAN":
                binding.tips.setText("蓝牙连接中");
                // The event content is passed on as the scan address; this activity posts the
                // event with "HOST".
                String addr = event.getContent();
                ScanDevices.getInstance(this).startScan(addr, "addHost");
                break;
            case "BT_GATT_CONNECT_OK":
                binding.tips.setText("信息读取中");
                break;
            case "BT_SOCKET_RECEIVE":
                byte[] bytes = event.bytes;
                // Frames received after a successful parse are dropped here and never reach
                // dealData.
                if (!isReadOk) dealData(bytes);
                break;
            case "BT_GATT_DISCONNECTED":
                binding.tips.setText("连接断开，重连中");
                // Each disconnect starts a one-shot Timer that posts BT_START_SCAN after 1000 ms;
                // that event returns to the case above, so a new scan begins one second after
                // every disconnect.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent("BT_START_SCAN", "HOST"));
                        timer.cancel(); // its thread ends with this one run
                    }
                };
                timer.schedule(timerTask, 1000);
                break;
        }
    }


    /**
     * Frame layout: byte 0 = 0xAA, byte 1 = 0x20, last byte = 0x0D. Bytes 2-21 hold the ID, byte
     * 22 the type, 23-28/29-34/35-40 the three BLE MACs and 41-46 the WiFi MAC. Bytes 47-50 hold
     * the IP, 51-53 the soft version, 54-56 the BLE version, and 57-59 the PCB version. Frames of
     * two bytes or fewer, and frames too short to hold the BLE version, are dropped.
     */
    synchronized private void dealData(byte[] bytes) {
        if (bytes.length <= 2) return;

        // A frame that fails any check is ignored and isReadOk stays false, so the next received
        // frame is still tried.
        if (bytes[0] == (byte) 0xAA && bytes[bytes.length - 1] == (byte) 0x0D && bytes[1] == (byte) 0x20 && bytes.length > 56) {
            binding.tips.setText("信息读取成功");
            // Set at the start of parsing; onMessage stops forwarding frames from this point on.
            isReadOk = true;
            String id;

            byte[] temp = new byte[20];
            System.arraycopy(bytes, 2, temp, 0, 20);
            // The 20 ID bytes are decoded with the platform charset, and trim drops leading and
            // trailing spaces and zero bytes used as padding.
            id = new String(temp).trim();
            // Value 2 becomes host type "B" further down; any other value becomes "A".
            byte type = bytes[22];
            String ble1 = "";
            String ble2 = "";
            String ble3 = "";
            String wifiIp = "";
            String wifiMac = "";
            String softVer = "";
            String bleVer = "";
            String pcbVer = "";

            temp = new byte[6];
            System.arraycopy(bytes, 22, temp, 0, temp.length);

            // Each MAC is six bytes printed as two-digit uppercase hex joined by colons; negative
            // bytes print as unsigned, so 01 02 0A 0B 0C FF gives "01:02:0A:0B:0C:FF".
            for (int i = 0; i < 6; i++) {
                ble1 += String.format("%02X", bytes[23 + i]) + (i == 5 ? "" : ":");
            }
            ble1 = ble1.trim();

            for (int i = 0; i < 6; i++) {
                ble2 += String.format("%02X", bytes[29 + i]) + (i == 5 ? "" : ":");
            }
            ble2 = ble2.trim();

            for (int i = 0; i < 6; i++) {
                ble3 += String.format("%02X", bytes[35 + i]) + (i == 5 ? "" : ":");
            }
            ble3 = ble3.trim();

            for (int i = 0; i < 6; i++) {
                wifiMac += String.format("%02X", bytes[41 + i]) + (i == 5 ? "" : ":");
            }
            wifiMac = wifiMac.trim();


            for (int i = 0; i < 4; i++) {
                wifiIp += String.format("%d", bytes[47 + i] & 0x0ff) + (i == 3 ? "" : ".");
            }
            wifiIp = wifiIp.trim();

            // Versions are three unsigned bytes joined by dots, so 1, 2, 0 give "1.2.0".
            for (int i = 0; i < 3; i++) {
                softVer += String.format("%d", bytes[51 + i] & 0x0ff) + (i == 2 ? "" : ".");
            }
            softVer = softVer.trim();

            for (int i = 0; i < 3; i++) {
                bleVer += String.format("%d", bytes[54 + i] & 0x0ff) + (i == 2 ? "" : ".");
            }
            bleVer = bleVer.trim();

            // Only frames longer than 60 bytes carry the PCB version at bytes 57-59; for shorter
            // frames pcbVer stays an empty string.
            if (bytes.length > 60) {
                for (int i = 0; i < 3; i++) {
                    pcbVer += String.format("%d", bytes[57 + i] & 0x0ff) + (i == 2 ? "" : ".");
                }
                pcbVer = pcbVer.trim();
            }


            // Store identity and Wi-Fi credentials come from the logged-in user's store, not from
            // the frame.
            host.setStoreId(user.getStoreId());
            host.setStoreName(user.getStore().getStoreName());
            host.setHostId(id);
            host.setHostType(type == 2 ? "B" : "A");
            host.setBle1Mac(ble1);
            host.setBle2Mac(ble2);
            host.setBle3Mac(ble3);
            host.setWifiIp(wifiIp);
            host.setWifiMac(wifiMac);
            host.setWifiName(user.getStore().getWifiName());
            host.setWifiPwd(user.getStore().getWifiPwd());
            host.setSoftVer(softVer);
            host.setBleVer(bleVer);
            host.setPcbVer(pcbVer);

            // Refresh the read-only fields now that host holds the parsed values.
            initData();

            MyLog.d(TAG, "addhost id: " + id + " type:" + type + " bleMac1:" + ble1 + " bleMac2:" + ble2 + " wifiMac:" + wifiMac + " wifiIp:" + wifiIp + " softVer:" + softVer + " bleVer:" + bleVer);

            if (!wifiIp.equals("0.0.0.0")) {
                binding.btAdd.setEnabled(true);
            } else {
                ToastUtils.showLong("主机初始化失败，请检查门店网络配置信息");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate: ");

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myapp:addHost_lock");

        // Registration comes before the mode branch below posts BT_START_SCAN, so this activity
        // receives its own scan event.
        EventBus.getDefault().register(this);

        // Assumes a logged-in user with a store; HostFragment starts this screen only after
        // checking both.
        user = LmtManagerApplication.user;

        binding = ActivityAddHostBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.wifiName.setText(user.getStore().getWifiName());
        binding.wifiPwd.setText(user.getStore().getWifiPwd());

        List<String> desks = new ArrayList<>();
        for (int i = 0; i < user.getStore().getDeskCount(); i++) {
            desks.add((i + 1) + "桌");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, desks);

        binding.btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSave();
            }
        });

        binding.btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        binding.include.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The listener copies the value into tvA1 and into both a1 and brssi, so doSave finds the
        // same number whichever field it reads for the host type.
        binding.sbA.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                binding.tvA1.setText(progress + "dBm");
                binding.a1.setText("" + progress);
                binding.brssi.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A non-empty oldHostId takes priority over data; with neither extra, the screen adds a
        // new host.
        oldHostId = getIntent().getStringExtra("oldHostId");
        String data = getIntent().getStringExtra("data");

        if (!StringUtils.isEmpty(oldHostId)) {
            // 更换主机逻辑
            pageType = 3;
            binding.hostName.setText(getIntent().getStringExtra("oldHostName"));
            // Name and A1 are preloaded from the host being replaced; all other details still come
            // from the scan.
            binding.sbA.setProgress(getIntent().getIntExtra("oldHostA1", DEFAULT_A1));
            binding.btAdd.setText(R.string.replace);
            binding.include.title.setText(R.string.change_host);
            EventBus.getDefault().post(new MessageEvent("BT_START_SCAN", "HOST"));
        } else if (!StringUtils.isEmpty(data)) {
            // 编辑逻辑
            LmtHost temp = GsonUtils.fromJson(data, LmtHost.class);
            // A null parse result keeps the empty host created at field initialisation.
            if (temp != null) host = temp;

            pageType = 2;
            binding.llTips.setVisibility(View.GONE);
            binding.btAdd.setText(R.string.save);
            binding.include.title.setText(R.string.edit_host);
            binding.btAdd.setEnabled(true);

            // Type B hosts use only A1, which is shown in brssi; other types also fill n, x and y.
            if (host.getHostType().equalsIgnoreCase("B")) {
                binding.brssi.setText("" + host.getA1());
            } else {
                binding.a1.setText("" + host.getA1());
                binding.n.setText("" + host.getN());
                binding.x.setText("" + host.getX());
                binding.y.setText("" + host.getY());
            }

            binding.tvA1.setText("" + host.getA1());
            // If this changes the progress, the seek bar listener rewrites tvA1, a1 and brssi with
            // the same value.
            binding.sbA.setProgress(host.getA1());

            initData();

        } else {
            // 新增添加逻辑
            pageType = 1;
            binding.llTips.setVisibility(View.VISIBLE);
            binding.btAdd.setText(R.string.add);
            binding.sbA.setProgress(DEFAULT_A1);
            binding.include.title.setText(R.string.add_host);
            EventBus.getDefault().post(new MessageEvent("BT_START_SCAN", "HOST"));
        }

    }

    /**
     * Copies host fields into the display views. The name is written only when host has one, so
     * the name preloaded in replace mode is not cleared by the scanned host.
     */
    private void initData() {
        binding.hostSn.setText(host.getHostId());
        if (!StringUtils.isEmpty(host.getHostName())) binding.hostName.setText(host.getHostName());
        binding.hostType.setText(host.getHostType());
        binding.wifiMac.setText(host.getWifiMac());
        binding.wifiIp.setText(host.getWifiIp());
        binding.ble1Mac.setText(host.getBle1Mac());
        binding.ble2Mac.setText(host.getBle2Mac());
        binding.ble3Mac.setText(host.getBle3Mac());

        binding.hostVer.setText(host.getSoftVer());
        binding.bleVer.setText(host.getBleVer());
        binding.pcbVer.setText(host.getPcbVer());
    }


    /**
     * Requires a non-empty name, stores the name and A1 on host, then builds the URL and
     * parameters for the current pageType.
     */
    private void doSave() {

        String name = binding.hostName.getText().toString().trim();

        if (StringUtils.isEmpty(name)) {
            ToastUtils.showLong("请输入主机名称");
            binding.hostName.requestFocus();
            return;
        }

        host.setHostName(name);

        // A1 comes from brssi for type B and from a1 otherwise; the seek bar keeps both in sync,
        // so either holds its integer progress.
        if ("B".equalsIgnoreCase(host.getHostType())) {
            host.setA1(Integer.parseInt( binding.brssi.getText().toString()));
        } else {
            host.setA1(Integer.parseInt(binding.a1.getText().toString()));
        }


        String apiUrl = "";
        HashMap<String, Object> params = new HashMap<>();
        // Add and replace send the whole host converted to a map; edit sends only the identifying
        // and editable fields.
        if (pageType == 1) {
            apiUrl = Common.API_URL + "addHost";
            params = Bean2mapUtil.beanToMap(host);
        } else if (pageType == 2) {
            apiUrl = Common.API_URL + "updateHost";
            params.put("storeId", host.getStoreId());
            params.put("hostId", host.getHostId());
            params.put("hostType", host.getHostType());
            params.put("hostName", host.getHostName());
            params.put("a1", host.getA1());
            params.put("n", host.getN());
            params.put("x", host.getX());
            params.put("y", host.getY());

        } else if (pageType == 3) {

            // Replace mode checks the type shown for the newly read host and refuses type B before
            // any request is sent.
            if ("B".equals(binding.hostType.getText().toString())) {
                ToastUtils.showLong("AB主机不可互换，请使用A型主机重试");
                return;
            }

            apiUrl = Common.API_URL + "changeHost";
            params = Bean2mapUtil.beanToMap(host);
            params.put("oldId", oldHostId);
        }

        // On success, GET_HOST_LIST makes the host list reload before this screen closes. On
        // failure the screen stays open and tells so.
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(apiUrl, params, new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST", ""));
                finish();
            }

            @Override
            public void onFailure(Exception e) {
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
        // Held only while resumed; the isHeld checks keep acquire and release paired across
        // repeated resume and stop cycles.
        if (wakeLock != null && !wakeLock.isHeld()) wakeLock.acquire();
    }

    @Override
    public void onStop() {
        MyLog.d(TAG, "onStop: ");
        super.onStop();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy: ");
        // Stop scanning and drop the Bluetooth link before unregistering, so the connection this
        // screen started is torn down when it closes.
        EventBus.getDefault().post(new MessageEvent("BT_STOP_SCAN", "addHostDestroy"));
        EventBus.getDefault().post(new MessageEvent("BT_GO_DISCONNECT_DEVICE", ""));
        EventBus.getDefault().unregister(this);
    }

}
