/*
 * Adds, edits or replaces a store's gateway. In add and replace modes the page posts a scan
 * request over EventBus, which onMessage handles. It decodes the first well-formed info frame the
 * device sends into the shared gateway object and shows it, enabling the add button only when the
 * device reports a non-zero Wi-Fi IP. In edit mode the gateway comes from JSON passed in the
 * intent and no scan is made. doSave sends the entered name and gateway fields to the endpoint for
 * the current mode, and on success asks the gateway list to reload; the wake lock and Bluetooth
 * session follow the activity lifecycle.
 */
package com.pellera.lmtmanager.ui.gateway;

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
import com.pellera.common.model.DfsGateway;
import com.pellera.common.model.LmtUser;
import com.pellera.common.utils.Bean2mapUtil;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.ActivityAddGatewayBinding;
import com.pellera.lmtmanager.utils.ScanDevices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddGatewayActivity extends AppCompatActivity {

    private  String TAG="AddGatewayActivity";

    private ActivityAddGatewayBinding binding;
    /**
     * Default seek bar progress for A1, used in add mode and when replace mode gets no oldHostA1
     * extra.
     */
    final int DEFAULT_A1=50;
    int deskNo =1;
    /**
     * Record that doSave sends: filled from a device frame in add and replace modes, or replaced
     * by the parsed intent JSON in edit mode.
     */
    DfsGateway gateway =new DfsGateway();
    LmtUser user;
    /**
     * Set by the first accepted info frame; from then on BT_SOCKET_RECEIVE data is ignored, so
     * later frames cannot overwrite what is shown.
     */
    volatile boolean isReadOk=false;
    PowerManager powerManager =null;
    PowerManager.WakeLock wakeLock = null;
    // 1 add host;scan
    // 2 edit host
    // 3 change host strategy
    int pageType = -1;
    // old id ;change Host strategy
    String oldHostId;

    /**
     * Runs on the main thread whatever thread posted the event, so the timer below can post a
     * rescan from its own thread while this method still touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent msg){
        MyLog.d(TAG, "onMessage: "+msg.getMessage());
        String content = msg.getContent();
        byte[] bytes = msg.bytes;
        Timer timer;
        switch (msg.getMessage()){
            case "BT_START_SCAN":
                binding.tips.setText("蓝牙连接中");
                ScanDevices.getInstance(this).startScan(content,"addGateway");
                break;
            case "BT_GATT_CONNECT_OK":
                binding.tips.setText("信息读取中");
                break;
            case "BT_SOCKET_RECEIVE":
                if(!isReadOk)
                    dealData(bytes);
                break;
            case "BT_GATT_DISCONNECTED":
                binding.tips.setText("连接断开，重连中");
                timer =  new Timer();
                // Each disconnect schedules its own single rescan 1000 ms later, so a device that
                // keeps dropping is retried once per drop.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // 重连一次
                        EventBus.getDefault().post(new MessageEvent("BT_START_SCAN","HOST"));
                        timer.cancel(); // its thread ends with this one run
                    }
                }, 1000);

                break;
        }

    }

    // 解析返回值
    private synchronized void dealData(byte[] bytes){

        /**
         * 0xAA 0x20
         * sn (20 bytes)
         * hostType
         * bleMac1
         * bleMac2
         * bleMac3
         * wifiMac
         * wifiIp
         * softVer
         * bleVer
         * pcbVer
         * 0x0D
         */
        if(bytes.length>2){
            // A frame is accepted only when it starts with 0xAA, ends with 0x0D, carries command
            // byte 0x20 and is at least 57 bytes long; anything else is dropped silently and the
            // page keeps waiting.
            if((bytes[0]== (byte) 0xaa)&&bytes[bytes.length-1]==(byte)0x0D) {
                if (bytes[1]==(byte) 0x20 && bytes.length > 56) {
                    binding.tips.setText("信息读取成功");
                    isReadOk=true;

                    // Bytes 2 to 21 hold the serial number; trim strips surrounding whitespace and
                    // control bytes such as zero padding.
                    byte[] data =new byte[20];
                    System.arraycopy(bytes,2,data,0,20);
                    String id = new String(data).trim();
                    byte type = bytes[22];
                    byte[] ble1 = new byte[6];
                    System.arraycopy(bytes,22,ble1,0,6);
                    String ble1Str="";
                    String ble2Str="";
                    String ble3Str="";
                    String wifiMacStr="";
                    String wifiIpStr="";
                    String softVer="";
                    String bleSoftVer="";
                    String pcbVer="";
                    // Bytes 23–28, 29–34 and 35–40 are three Bluetooth MACs and 41–46 the Wi-Fi
                    // MAC, each printed as upper-case hex pairs joined by colons, so 00 1A 2B 3C
                    // 4D 5E becomes "00:1A:2B:3C:4D:5E".
                    for (int i=0;i<6;i++){
                        ble1Str += String.format("%02X", bytes[i+23])+(i==5?"":":");
                    }
                    ble1Str.trim();
                    for (int i=0;i<6;i++){
                        ble2Str += String.format("%02X", bytes[i+29])+(i==5?"":":");
                    }
                    ble2Str.trim();
                    for (int i=0;i<6;i++){
                        ble3Str += String.format("%02X", bytes[i+35])+(i==5?"":":");
                    }
                    ble3Str.trim();
                    for (int i=0;i<6;i++){
                        wifiMacStr += String.format("%02X", bytes[i+41])+(i==5?"":":");
                    }
                    wifiMacStr.trim();
                    for (int i=0;i<4;i++){
                        wifiIpStr += String.format("%d",bytes[i+47]&0xff)+(i==3?"":".");
                    }
                    wifiIpStr.trim();
                    // Bytes 51–53 give the software version and 54–56 the Bluetooth version, each
                    // as dotted decimals such as 1.2.0.
                    for (int i=0;i<3;i++){
                        softVer += String.format("%d",bytes[i+51]&0xff)+(i==2?"":".");
                    }
                    softVer.trim();
                    for (int i=0;i<3;i++){
                        bleSoftVer += String.format("%d",bytes[i+54]&0xff)+(i==2?"":".");
                    }
                    bleSoftVer.trim();
                    // The PCB version in bytes 57–59 is read only from frames of at least 61
                    // bytes; shorter frames leave it empty.
                    if(bytes.length>60){
                        for (int i=0;i<3;i++){
                            pcbVer += String.format("%d",bytes[i+57]&0xff)+(i==2?"":".");
                        }
                        pcbVer.trim();
                    }

                    // Store, Wi-Fi name and password come from the logged-in user's store, not
                    // from the frame.
                    gateway.setStoreId(user.getStoreId());
                    gateway.setStoreName(user.getStore().getStoreName());
                    gateway.setSn(id);
                    gateway.setIp(wifiIpStr);
                    gateway.setMac(wifiMacStr);
                    gateway.setWifiName(user.getStore().getWifiName());
                    gateway.setWifiPwd(user.getStore().getWifiPwd());
                    gateway.setSoftVer(softVer);
                    gateway.setPcbVer(pcbVer);
                    // initData must run after the setters above, since it copies these fields into
                    // the views.
                    initData();
                    // Type byte 2 means "B", any other value "A"; replace mode checks this view.
                    binding.hostType.setText(type == 2 ? "B" : "A");

                    MyLog.d(TAG, "addGateway id: "+id+" type:"+type+" bleMac1:"+ble1Str+" bleMac2:"+ble2Str+" wifiMac:"+wifiMacStr+" wifiIp:"+wifiIpStr+" softVer:"+softVer+" bleVer:"+bleSoftVer );


                    if(!wifiIpStr.equals("0.0.0.0")){
                        binding.btAdd.setEnabled(true);
                    }else {
                        ToastUtils.showLong("网关初始化失败，请检查门店网络配置信息");
                    }

                }
            }
        }
    }







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate: ");
        // FULL_WAKE_LOCK keeps the screen on during the scan and read. It is acquired in onResume
        // (once, however often the page resumes) and released in onStop.
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                //防止锁屏
                PowerManager.FULL_WAKE_LOCK,
                //Tag这个wakelock的tag, 你可任意选个有意义的名字
                "myapp:addGateway_lock");
        // Registered before any BT_START_SCAN is posted below, so this activity receives its own
        // scan request; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        user = LmtManagerApplication.user;

        binding = ActivityAddGatewayBinding.inflate(getLayoutInflater());

        View view = binding.getRoot();
        setContentView(view);
        binding.wifiName.setText(user.getStore().getWifiName());
        binding.wifiPwd.setText(user.getStore().getWifiPwd());


        List<String> desks=new ArrayList<>();
        for (int i=0;i<user.getStore().getDeskCount();i++){
            desks.add((i+1)+"桌");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,desks);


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
        // Moving the bar mirrors its value into the dBm label and the a1 and brssi fields.
        binding.sbA.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                binding.tvA1.setText(String.valueOf(progress)+"dBm");
                binding.a1.setText(progress+"");
                binding.brssi.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A non-empty oldHostId selects replace mode (3) and wins over data. Otherwise non-empty
        // data selects edit mode (2), and with neither the page opens in add mode (1).
        oldHostId = getIntent().getStringExtra("oldHostId");
        String data = getIntent().getStringExtra("data");
        if(!StringUtils.isEmpty(oldHostId)){
            pageType=3;
            String oldHostName = getIntent().getStringExtra("oldHostName");
            int a1 = getIntent().getIntExtra("oldHostA1", DEFAULT_A1);
            binding.hostName.setText(oldHostName);
            // Replace mode carries over the old gateway's name and A1 value, falling back to 50
            // when the extra is missing.
            binding.sbA.setProgress(a1);
            binding.btAdd.setText(R.string.replace);
            binding.include.title.setText(R.string.change_host);
            EventBus.getDefault().post(new MessageEvent("BT_START_SCAN","HOST"));

        }else if(!StringUtils.isEmpty(data)){

            DfsGateway model = GsonUtils.fromJson(data, DfsGateway.class);
            // If parsing yields null, the empty default gateway is kept and the page still opens
            // in edit mode.
            if(model!=null)
            gateway=model;
            pageType=2;
            binding.llTips.setVisibility(View.GONE);
            binding.btAdd.setText(R.string.save);
            binding.include.title.setText(R.string.edit_gateway);
            // No device read happens in edit mode, so the button is enabled at once.
            binding.btAdd.setEnabled(true);
            initData();
        } else {
            pageType=1;
            binding.llTips.setVisibility(View.VISIBLE);
            binding.btAdd.setText(R.string.add);
            binding.sbA.setProgress(DEFAULT_A1);
            binding.include.title.setText(R.string.add_gateway);
            EventBus.getDefault().post(new MessageEvent("BT_START_SCAN","HOST"));
        }

    }

    /**
     * The name view is overwritten only when the gateway has a name, so a name carried over in
     * replace mode survives the device read, whose frame sets no name.
     */
    private void initData(){
        binding.hostSn.setText(gateway.getSn());
        if (!StringUtils.isEmpty(gateway.getName()))
        binding.hostName.setText(gateway.getName());

        binding.wifiMac.setText(gateway.getMac());
        binding.wifiIp.setText(gateway.getIp());
        binding.hostVer.setText(gateway.getSoftVer());
        binding.pcbVer.setText(gateway.getPcbVer());
    }

    private void doSave(){

        String hostName = binding.hostName.getText().toString().trim();
        // An empty or blank name stops the save before any request is built.
        if(StringUtils.isEmpty(hostName)){
            ToastUtils.showLong("请输入网关名称");
            binding.hostName.requestFocus();
            return;
        }

        gateway.setName(hostName);
        String url="";
        HashMap<String ,Object> map=new HashMap<>();
        // Add and replace send every gateway field through Bean2mapUtil, while edit sends only
        // storeId, id and name.
        if (pageType==1) {
            url = Common.API_URL+"addGateway";
            map = Bean2mapUtil.beanToMap(gateway);
        } else if (pageType==2) {
            url = Common.API_URL+"updateGateway";
            map.put("storeId",gateway.getStoreId());
            map.put("id",gateway.getId());
            map.put("name",gateway.getName());
        }else if (pageType==3) {
            String hostType = binding.hostType.getText().toString();
            // hostType was set from the device's type byte; a B-type gateway is refused for
            // replacement and no request is made.
            if("B".equals(hostType)) {
                ToastUtils.showLong("AB网关不可互换，请使用A型网关重试");
                return;
            }
            url = Common.API_URL+"changeHost";
            map = Bean2mapUtil.beanToMap(gateway);
            // The server is told which gateway the new one replaces.
            map.put("oldId",oldHostId);
        }

        // On success, the gateway list is told to reload before this page closes. On failure, the
        // page stays open and tells so.
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                EventBus.getDefault().post(new MessageEvent("GET_GATEWAY_LIST",""));
                finish();
            }

            @Override
            public void onFailure(Exception ex) {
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
        if (null !=wakeLock && !wakeLock.isHeld()){
            wakeLock.acquire();
        }

    }
    @Override
    public void onStop() {
        MyLog.d(TAG, "onStop: ");
        super.onStop();
        if (null !=wakeLock && wakeLock.isHeld()){
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy: ");
        // Asks the Bluetooth side to stop scanning and drop the device connection before this
        // activity stops receiving events.
        EventBus.getDefault().post(new MessageEvent("BT_STOP_SCAN","addGatewayDestroy"));
        EventBus.getDefault().post(new MessageEvent("BT_GO_DISCONNECT_DEVICE",""));
        EventBus.getDefault().unregister(this);
    }
}
