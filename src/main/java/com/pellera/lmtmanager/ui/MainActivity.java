/*
 * Runs the app's main screen: four tab fragments switched from a bottom navigation bar, plus the
 * startup work for the whole app, which covers permissions, the login check, user-info refresh,
 * the update check and a store-settings dialog. Other components drive it by posting EventBus
 * MessageEvents, which onMessage dispatches on the main thread by their message string. The shared
 * state is LmtManagerApplication.user and the SP_TOKEN preference, which holds the whole user JSON
 * from getUserInfo. While the activity is started, a Timer requests a Wi-Fi scan every 5 seconds;
 * WifiScanReceiver collects the results, and showEditStore copies them into its spinner list. The
 * call order is: onCreate registers the listeners and fragments; each onResume asks for
 * permissions until all are granted; afterGetPermission then starts the service, loads the user or
 * opens login, and checks for updates.
 */
package com.pellera.lmtmanager.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtStore;
import com.pellera.common.model.LmtUser;
import com.pellera.common.utils.Bean2mapUtil;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.UdpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.LmtManagerService;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.adapter.DevicesAdapter;
import com.pellera.lmtmanager.databinding.ActivityMainBinding;
import com.pellera.lmtmanager.receiver.WifiScanReceiver;
import com.pellera.lmtmanager.ui.alarm.AlarmFragment;
import com.pellera.lmtmanager.ui.host.HostFragment;
import com.pellera.lmtmanager.ui.login.LoginActivity;
import com.pellera.lmtmanager.ui.mine.MineFragment;
import com.pellera.lmtmanager.ui.phone.PhoneFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
    final String TAG = MainActivity.class.getSimpleName();
    private ListView listView;
    private DevicesAdapter adapter;
    private ActivityMainBinding binding;
    /**
     * Passed to DevicesAdapter in init, so startScan can clear this list and then notify the
     * adapter to redraw.
     */
    private CopyOnWriteArrayList<BluetoothDevice> btList = new CopyOnWriteArrayList<>(); //蓝牙列表
    Activity activity;
    PowerManager powerManager = null;
    /**
     * A FULL_WAKE_LOCK created in onCreate. It is acquired in onResume and released in onStop, so
     * it is held only while the activity is in the foreground.
     */
    PowerManager.WakeLock wakeLock = null;
    /**
     * Order matters: indices 0 to 3 are what FragmentUtils.showHide receives for the four
     * navigation titles, and index 0 is the tab shown first.
     */
    Fragment[] fragments = new Fragment[4];
    /**
     * Set to true only when every requested permission is granted. Until then, each onResume calls
     * getPermission again. It is volatile because the permission callback writes it and lifecycle
     * methods read it.
     */
    volatile boolean isPermissionOk = false;
    /**
     * Created in onStart and cancelled in onStop. A cancelled Timer cannot be rescheduled, so a
     * new one is built each time.
     */
    Timer wifiScanTimer;
    public static final String[] permissions = new String[]{
            android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.BLUETOOTH_ADMIN,
            android.Manifest.permission.BLUETOOTH_PRIVILEGED,
            android.Manifest.permission.BLUETOOTH_CONNECT,
            android.Manifest.permission.BLUETOOTH_CONNECT,
            android.Manifest.permission.BLUETOOTH_SCAN,
            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,

    };
    /**
     * Runs on the main thread because of ThreadMode.MAIN, so dialogs and toasts can be shown
     * directly. A message that matches no case is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        // Only the DOWNLOAD_DONE case uses the content; there it holds the path of the downloaded
        // file.
        final String apk = event.getContent();
        MyLog.d(TAG, "onMessage: " + event.getMessage());

        switch (event.getMessage()) {
            case "CHECK_UPDATE":
                checkUpdate(true);
                break;

            case "GO_LOGIN_PAGE":
                // Prevents stacking several login screens when more than one GO_LOGIN_PAGE
                // arrives. Both tab selection and afterGetPermission post it.
                if (!(ActivityUtils.getTopActivity() instanceof LoginActivity)) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case "DOWNLOAD_DONE":
                // Only content containing "apk" gets the install prompt, for example a path ending
                // in ".apk". Any other content is dropped without a prompt.
                if (apk.contains("apk")) {
                    new AlertDialog.Builder(activity)
                            .setCancelable(true)
                            .setTitle("新版本提醒")
                            .setMessage("检测有新版本已下载完成，是否安装升级?")
                            .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.installApp(apk);
                                    MyLog.w(TAG, "普通安装:%s", apk);
                                }
                            })
                            .show();
                }
                break;

            // getUserInfo posts GET_USER_INFO_OK, not this message, so handling this message does
            // not loop.
            case "GET_USER_INFO":
                getUserInfo();
                break;

            // getUserInfo posts this when the store's Wi-Fi name or password is empty.
            case "GO_EDIT_STORE":
                showEditStore();
                break;

            case "SHOW_WAITING":
                WaitDialog.show("请稍后");
                break;

            case "DISMISS_WAITING":
                WaitDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in this order. The UDP helper is initialised on port 9999 and closed in
        // onDestroy. This activity is registered with EventBus before anything here can post. The
        // scan receiver is registered here and unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate: ");
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        UdpUtil.getInstance().init(9999);
        EventBus.getDefault().register(this);
        activity = this;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wifiManager = (WifiManager) Utils.getApp().getSystemService(Context.WIFI_SERVICE);
        // The lock is only created here; onResume acquires it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myapp:main_lock");
        wifiScanReceiver = new WifiScanReceiver();
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiScanReceiver, intentFilter);



        // On a fresh start the four fragments are created and added, with index 0 visible. After
        // recreation the FragmentManager has already restored them, so they are looked up by class
        // instead; adding them again would duplicate them.
        if (savedInstanceState == null) {
            fragments[0] = new AlarmFragment();
            fragments[1] = new HostFragment();
            fragments[2] = new PhoneFragment();
            fragments[3] = new MineFragment();

            FragmentUtils.add(getSupportFragmentManager(), fragments, R.id.nav_host_fragment_activity_main, 0);
        } else {
            fragments[0] = FragmentUtils.findFragment(getSupportFragmentManager(), AlarmFragment.class);
            fragments[1] = FragmentUtils.findFragment(getSupportFragmentManager(), HostFragment.class);
            fragments[2] = FragmentUtils.findFragment(getSupportFragmentManager(), PhoneFragment.class);
            fragments[3] = FragmentUtils.findFragment(getSupportFragmentManager(), MineFragment.class);
        }

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Switch fragments by the title of the selected menu item
        navView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                MyLog.d(TAG, "onNavigationItemSelected: " + item.getItemId());
                // Tabs are chosen by title text, not by item id. A title that matches no case
                // switches nothing, but the item still counts as selected because true is
                // returned.
                switch (item.getTitle().toString()) {
                    case "报警管理":
                        FragmentUtils.showHide(0, fragments);
                        break;
                    case "主机":
                        FragmentUtils.showHide(1, fragments);
                        break;
                    case "展机":
                        FragmentUtils.showHide(2, fragments);
                        break;
                    case "我的":
                        FragmentUtils.showHide(3, fragments);
                        break;
                }

                // Every tab selection checks again for stored login data and sends the user to the
                // login screen when none is saved.
                if (StringUtils.isEmpty(SPUtils.getInstance().getString("SP_TOKEN"))) {
                    EventBus.getDefault().post(new MessageEvent("GO_LOGIN_PAGE", ""));
                }

                return true;
            }
        });


        // Must run after setContentView because init looks up views in the inflated layout.
        init();
    }


    /**
     * Refreshes the logged-in user from the server. It does nothing while no user is loaded, and
     * failures are ignored. Callers are onResume, afterGetPermission, the GET_USER_INFO event and
     * a successful updateStore.
     */
    private void getUserInfo() {
        Log.d(TAG, "getUserInfo: ");
        if (LmtManagerApplication.user == null) {
            return;
        }
        String url = Common.API_URL + "getUserInfo";
        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", LmtManagerApplication.user.getUserId());

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, param, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The full response JSON is stored under SP_TOKEN. afterGetPermission later parses
                // it back into an LmtUser, and an empty value there means the user is not logged
                // in.
                SPUtils.getInstance().put("SP_TOKEN", response);
                LmtManagerApplication.user = GsonUtils.fromJson(response, LmtUser.class);
                OkHttpUtil.getInstance(activity).setToken(LmtManagerApplication.user.getToken());
                LmtStore store = LmtManagerApplication.user.getStore();
                // Covers three cases. A null store causes no prompt. A store with an empty Wi-Fi
                // name or an empty Wi-Fi password triggers the store editor. For example, wifiName
                // "" with a non-empty password still opens the dialog.
                if (store != null && (StringUtils.isEmpty(store.getWifiName()) || StringUtils.isEmpty(store.getWifiPwd()))) {
                    EventBus.getDefault().post(new MessageEvent("GO_EDIT_STORE", ""));
                }
                EventBus.getDefault().post(new MessageEvent("GET_USER_INFO_OK", ""));

                // Crash reports carry the store name, or an empty string when there is no store.
                CrashReport.putUserData(activity, "store", store == null ? "" : store.getStoreName());
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Asks for coarse and fine location plus the Bluetooth permission group. Only a full grant
     * sets isPermissionOk and moves on to afterGetPermission. A partial grant just shows a toast,
     * so the next onResume asks again.
     */
    private void getPermission() {
        MyLog.d(TAG, "getPermission");
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
        XXPermissions.with(this)
                .permission(permissions)
                .permission(Permission.Group.BLUETOOTH)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        MyLog.d(TAG, "权限: " + all + " permissions:" + permissions.toString());
                        if (all == false) {
                            ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        isPermissionOk = true;
                        afterGetPermission();

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        MyLog.w(TAG, "拒绝权限: " + never + " permissions:" + permissions.toString());
                        // When never is true the system will not show the request dialog again, so
                        // the app's permission settings page is opened instead.
                        if (never) {
                            ToastUtils.showShort("被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(activity, permissions);
                        } else {
                            ToastUtils.showShort("获取权限失败");
                        }
                    }
                });
    }

    private void afterGetPermission() {
        MyLog.d(TAG, "afterGetPermission");
        // Missing notification permission does not stop startup; it only opens the notification
        // settings page.
        if (!NotificationUtils.areNotificationsEnabled()) {
            MyLog.e(TAG, "打开通知设置");
            ToastUtils.showLong("请打开应用通知权限开关");
            com.pellera.common.utils.NotificationUtils.gotoNotificationSetting(activity);
        }
        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            MyLog.d(TAG, "IgnoringBatteryOptimizations");

        }

        // The background service starts only after all permissions are granted, because this
        // method is reached only from a full grant.
        startService(new Intent(MainActivity.this, LmtManagerService.class));
        if (StringUtils.isEmpty(SPUtils.getInstance().getString("SP_TOKEN"))) {
            EventBus.getDefault().post(new MessageEvent("GO_LOGIN_PAGE", ""));
        } else {
            // Restores the user from the stored JSON and gives its token to OkHttpUtil before
            // getUserInfo sends its request.
            LmtManagerApplication.user = GsonUtils.fromJson(SPUtils.getInstance().getString("SP_TOKEN"), LmtUser.class);
            OkHttpUtil.getInstance(activity).setToken(LmtManagerApplication.user.getToken());
            getUserInfo();
        }

        // A silent check: with showMsg false, the "already latest version" toasts are not shown.
        checkUpdate(false);
    }

    @Override
    protected void onResume() {
        MyLog.d(TAG, "onResume: ");
        super.onResume();
        // The isHeld check matters because a wake lock is reference-counted by default. Acquiring
        // it twice would need two releases, and onStop releases only once.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // Other components read this flag; onStop clears it again.
        LmtManagerApplication.isForeGround = true;
        // The first onResume usually runs before any user is loaded. In that case the getUserInfo
        // call below returns at once, and loading happens after permissions through
        // afterGetPermission.
        if (!isPermissionOk) {
            getPermission();
        }
        startScan();
        getUserInfo();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancels any existing timer first, so a restart never leaves two scan timers running.
        cancelWifiScanTimer();
        wifiScanTimer = new Timer();
        // The first scan starts immediately (delay 0) and then repeats every 5000 ms on the
        // timer's own thread.
        wifiScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                wifiManager.startScan();
                Log.d(TAG, "开始扫描wifi: ");
            }
        }, 0, 5000);
    }

    @Override
    protected void onPause() {
        MyLog.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        MyLog.d(TAG, "onStop: ");
        super.onStop();
        // Undoes the onResume and onStart work: the wake lock is released, the foreground flag
        // cleared and scanning stopped.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        LmtManagerApplication.isForeGround = false;
        cancelWifiScanTimer();
        // Clearing the collected results means the next store dialog shows only networks found
        // after the activity returns.
        wifiScanReceiver.getList().clear();
    }

    private void cancelWifiScanTimer() {
        if (wifiScanTimer != null) {
            wifiScanTimer.cancel();
            wifiScanTimer = null;
        }
    }

    /**
     * Binds btList to the device list view. It also shows the ivTest image only when
     * Common.API_URL equals one particular address.
     */
    private void init() {
        MyLog.d(TAG, "init: ");
        listView = findViewById(R.id.listview);
        adapter = new DevicesAdapter(this, btList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        binding.ivTest.setVisibility(Common.API_URL.equals("http://api.example:8090/api/") ? View.VISIBLE : View.GONE);

    }


    @SuppressLint("MissingPermission")
    public void onClick(View view) {
        // Any click routed to this handler resets the device list through startScan.
        startScan();
    }

    /**
     * Empties the device list and redraws it. It needs the adapter from init, so it is only valid
     * after onCreate.
     */
    @SuppressLint("MissingPermission")
    public void startScan() {
        btList.clear();
        adapter.notifyDataSetChanged();

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    };

    WifiManager wifiManager;
    WifiScanReceiver wifiScanReceiver;

    private void showEditStore() {
        // startTime is the base for the t1 to t4 timing logs printed while the dialog is built and
        // shown.
        startTime = System.currentTimeMillis();
        wifiManager.startScan();
        // Without coarse location permission the method stops after a toast, and no dialog
        // appears.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MyLog.w(TAG, "checkSelfPermission error");
            ToastUtils.showLong("请检查获取位置权限");
            return;
        }
        // An empty receiver list leaves the previous wifiList as it is, so opening the dialog
        // before any scan result arrives keeps the older networks.
        if (!wifiScanReceiver.getList().isEmpty()) {
            wifiList.clear();
            wifiList.addAll(wifiScanReceiver.getList());
        }
        Log.d(TAG, "showEditStore: t1 " + (System.currentTimeMillis() - startTime));
        MessageDialog.show("门店信息", "")
                .setCustomView(new OnBindView<MessageDialog>(R.layout.dialog_store) {
                    @Override
                    public void onBind(MessageDialog dialog, View v) {
                        Log.d(TAG, "showEditStore: t2 " + (System.currentTimeMillis() - startTime));
                        TextView storeName = v.findViewById(R.id.storeName);
                        TextView storeId = v.findViewById(R.id.storeId);
                        AppCompatSpinner wifiName = v.findViewById(R.id.wifiName);
                        EditText wifiPwd = v.findViewById(R.id.wifiPwd);
                        EditText deskCount = v.findViewById(R.id.deskCount);
                        Switch autoCancel = v.findViewById(R.id.auto_cancel);
                        Switch autoReboot = v.findViewById(R.id.auto_reboot);
                        LinearLayout ll_reboot_time = v.findViewById(R.id.ll_reboot_time);
                        TextView autoRebootTime = v.findViewById(R.id.auto_reboot_time);
                        EditText back_time = v.findViewById(R.id.back_time);
                        EditText low_battery = v.findViewById(R.id.low_battery);
                        EditText cluster_rssi = v.findViewById(R.id.cluster_rssi);
                        EditText phone = v.findViewById(R.id.phone);
                        Button bt_ok = v.findViewById(R.id.bt_ok);
                        // newStore starts empty. It gets the spinner, switch and time choices only
                        // when those controls fire their listeners, and the numeric fields only
                        // when OK is pressed.
                        LmtStore newStore = new LmtStore();
                        // Assumes a loaded user. In the shown code, GO_EDIT_STORE is posted only
                        // from getUserInfo after the user has been set.
                        LmtStore store = LmtManagerApplication.user.getStore();
                        if (store != null) {
                            storeName.setText(store.getStoreName());
                            storeId.setText(store.getStoreId());
                            // The saved network name is appended when no scan found it, so the
                            // spinner can still preselect it.
                            if (store.getWifiName() != null && !wifiList.contains(store.getWifiName())) {
                                wifiList.add(store.getWifiName());
                            }

                            // The adapter wraps wifiList itself, so position i in the spinner is
                            // the same as wifiList.get(i) in the selection listener.
                            wifiName.setAdapter(new ArrayAdapter(activity, R.layout.simple_spinner_item, wifiList));
                            setSpinnerItemSelectedByValue(wifiName, store.getWifiName());
                            wifiPwd.setText(store.getWifiPwd());
                            deskCount.setText(store.getDeskCount() + "");
                            autoCancel.setChecked(store.getAutoCancel() == 1);
                            back_time.setText(store.getBackTime() + "");
                            low_battery.setText(store.getLowBattery() + "");
                            autoReboot.setChecked(store.getAutoReboot() == 1);
                            // The reboot-time row is visible only when automatic reboot is on
                            // (value 1). The autoReboot listener keeps this in sync.
                            ll_reboot_time.setVisibility(store.getAutoReboot() == 1 ? View.VISIBLE : View.GONE);
                            autoRebootTime.setText(store.getAutoRebootTime());
                            cluster_rssi.setText(store.getClusterRssi() + "");
                            phone.setText(store.getPhone());


                            wifiName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    MyLog.d(TAG, "onItemSelected: " + i);
                                    newStore.setWifiName(wifiList.get(i));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });

                            autoCancel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    // Stores 1 for on and 0 for off. If the switch is never
                                    // toggled, this field keeps LmtStore's default in the update.
                                    newStore.setAutoCancel(b ? 1 : 0);
                                }
                            });
                            autoReboot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    newStore.setAutoReboot(b ? 1 : 0);
                                    ll_reboot_time.setVisibility(b ? View.VISIBLE : View.GONE);
                                }
                            });
                            autoRebootTime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The picker opens at the stored time, not at the text
                                    // currently shown, and defaults to 04:00 when blank. "HH:mm"
                                    // is split on the colon, so "03:30" gives hour 3 and minute
                                    // 30.
                                    String time = store.getAutoRebootTime();
                                    int hourOfDay = 4;
                                    int minute = 0;
                                    if (!StringUtils.isTrimEmpty(time)) {
                                        hourOfDay = Integer.parseInt(time.split(":")[0]);
                                        minute = Integer.parseInt(time.split(":")[1]);
                                    }

                                    TimePickerDialog dPicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int h, int m) {
                                            // Pads both parts to two digits, so 7 and 5 become
                                            // "07:05". Only the text view changes; the OK button
                                            // reads it from there.
                                            String time = String.format("%02d:%02d", h, m);
                                            autoRebootTime.setText(time);
                                        }
                                    }, hourOfDay, minute, true);
                                    dPicker.show();


                                }
                            });
                        }


                        // Builds and sends the update. If any numeric field fails to parse,
                        // including an empty field, a toast is shown, nothing is sent and the
                        // dialog stays open. For example, deskCount "" throws
                        // NumberFormatException.
                        bt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // newStore is never null here, so the real condition is the store.
                                // With no store, pressing OK does nothing.
                                if (store != null && newStore != null) {
                                    // storeId is copied from the loaded store so the server can
                                    // tell which store the partial update applies to.
                                    newStore.setStoreId(store.getStoreId());
                                    try {
                                        newStore.setDeskCount(Integer.parseInt(deskCount.getText().toString()));
                                        newStore.setWifiPwd(wifiPwd.getText().toString());
                                        newStore.setBackTime(Integer.parseInt(back_time.getText().toString()));
                                        newStore.setLowBattery(Integer.parseInt(low_battery.getText().toString()));
                                        newStore.setAutoRebootTime(autoRebootTime.getText().toString());
                                        newStore.setClusterRssi(Integer.parseInt(cluster_rssi.getText().toString()));
                                    } catch (NumberFormatException e) {
                                        ToastUtils.showShort("请输入数字");
                                        return;
                                    }
                                    newStore.setPhone(phone.getText().toString());


                                    // The dialog closes as soon as the request is sent, without
                                    // waiting for the result. updateStore refreshes the user when
                                    // the request succeeds.
                                    updateStore(newStore);
                                    dialog.dismiss();
                                }

                            }
                        });
                        Log.d(TAG, "showEditStore: t3 " + (System.currentTimeMillis() - startTime));
                    }
                }).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        return false;
                    }
                })
                .setDialogLifecycleCallback(new DialogLifecycleCallback<MessageDialog>() {
                    @Override
                    public void onShow(MessageDialog dialog) {
                        super.onShow(dialog);
                        Log.d(TAG, "showEditStore: t4 " + (System.currentTimeMillis() - startTime));
                    }

                    @Override
                    public void onDismiss(MessageDialog dialog) {
                        super.onDismiss(dialog);

                    }
                });


    }

    /**
     * Used only for the dialog timing logs.
     */
    private long startTime;
    /**
     * Kept across dialog openings. A saved network name added for preselection stays in the list
     * until a later non-empty scan replaces the contents.
     */
    CopyOnWriteArrayList<String> wifiList = new CopyOnWriteArrayList<>();

    /**
     * Selects the first adapter item whose toString equals value, by linear search. A null value
     * or no match leaves the current selection unchanged. The spinner's adapter must be an
     * ArrayAdapter, otherwise the cast throws.
     */
    public void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
        ArrayAdapter spinnerAdapter = (ArrayAdapter) spinner.getAdapter(); //得到SpinnerAdapter对象
        int k = spinnerAdapter.getCount();
        for (int i = 0; i < k; i++) {
            if (spinnerAdapter.getItem(i).toString().equals(value)) {
                spinner.setSelection(i, true);// 默认选中项
                break;
            }
        }
    }


    /**
     * Sends every LmtStore field, converted to a map, to updateStore. On success it shows a toast
     * and reloads the user, so the app state reflects the saved store. Failures are ignored.
     */
    private void updateStore(LmtStore newStore) {
        String url = Common.API_URL + "updateStore";
        HashMap<String, Object> param = Bean2mapUtil.beanToMap(newStore);

        OkHttpUtil.getInstance(LmtManagerApplication.context).post(url, param, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ToastUtils.showShort("操作成功");
                getUserInfo();
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void checkUpdate(boolean showMsg) {
        MyLog.d(TAG, "checkUpdate: ");
        // Runs on a background pool and returns early when CommUtil.isAvailable reports false, so
        // nothing is requested then.
        ThreadUtils.getCachedPool().submit(new Runnable() {
            @Override
            public void run() {
                if (!CommUtil.isAvailable()) {
                    return;
                }

                String url = Common.API_URL + "checkUpdate";
                HashMap<String, Object> param = new HashMap<>();
                param.put("devType", 3);

                OkHttpUtil.getInstance(activity).get(url, param, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        MyLog.d(TAG, "onResponse: " + response);
                        // An empty body or "{}" means there is no newer release.
                        if (!StringUtils.isEmpty(response) && !"{}".equals(response)) {
                            String fileName = JsonUtils.getString(response, "fileName");
                            String verName = JsonUtils.getString(response, "verName");
                            // The server version is its version name with the dots removed:
                            // "1.2.3" becomes 123, which is compared with the installed
                            // versionCode. A name with non-digit characters makes parseInt throw.
                            int ver = Integer.parseInt(verName.replace(".", ""));
                            String filePath = JsonUtils.getString(response, "filePath");
                            JsonUtils.getString(response, "remark");
                            String md5 = JsonUtils.getString(response, "md5");
                            // The download address is Common.API_URL with "/api/" removed,
                            // followed by the returned filePath.
                            String fullUrl = Common.API_URL.replace("/api/", "") + filePath;

                            if (ver > AppUtils.getAppVersionCode()) {
                                // The prompt is posted with runOnUiThread because this code runs
                                // inside a callback started from a pool thread, and the dialog
                                // must be built on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(activity)
                                                .setCancelable(true)
                                                .setTitle("新版本提醒")
                                                .setMessage("检测有新版本v" + verName + ",是否下载升级?")
                                                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Starts the download with the expected md5. With
                                                        // showMsg set, the user is also told that an install
                                                        // prompt will follow.
                                                        OkHttpUtil.getInstance(activity).downloadFile(fullUrl, fileName, md5);
                                                        if (showMsg) {
                                                            ToastUtils.showLong("开始下载，稍后弹出安装页面");

                                                        }

                                                    }
                                                })
                                                .show();
                                    }
                                });
                            } else {

                                // The "latest version" toast appears only for a user-requested
                                // check.
                                if (showMsg) {
                                    ToastUtils.showLong("已安装最新版本");
                                }
                            }
                        } else {
                            if (showMsg) {
                                ToastUtils.showLong("已安装最新版本");

                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        MyLog.e(TAG, "onFailure: " + e);

                    }
                });

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy: ");
        // Undoes the onCreate registrations: EventBus, the UDP socket and the scan receiver.
        EventBus.getDefault().unregister(this);
        UdpUtil.getInstance().closeSocket();
        if (wifiScanReceiver != null) {
            unregisterReceiver(wifiScanReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
