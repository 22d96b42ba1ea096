/*
 * Builds the store owner's settings screen from LmtManagerApplication.user, showing the store's
 * open or closed status, its duty time range and the app version. Its controls toggle the store
 * status, edit the time range, log out, send a homing command to every phone, or open other
 * screens. The fragment registers with EventBus for as long as its view exists. Store changes are
 * posted to the server's updateStore endpoint, and success posts a "GET_USER_INFO" event; the
 * display changes only when a "GET_USER_INFO_OK" event comes back and initData runs again. The
 * volatile isOnListener flag is lowered while code sets the store switch, so those programmatic
 * changes send no request.
 */
package com.pellera.lmtmanager.ui.mine;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtPhone;
import com.pellera.common.model.LmtStore;
import com.pellera.common.utils.Bean2mapUtil;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.UdpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.FragmentMineBinding;
import com.pellera.lmtmanager.ui.ClusterActivity;
import com.pellera.lmtmanager.ui.KeyActivity;
import com.pellera.lmtmanager.ui.VoiceActivity;
import com.pellera.lmtmanager.ui.gateway.GatewayActivity;
import com.pellera.lmtmanager.ui.login.LoginActivity;
import com.pellera.lmtmanager.utils.MqttUtil;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends Fragment implements View.OnTouchListener {
    private String TAG = "MineFragment";

    private MineViewModel mViewModel;
    private FragmentMineBinding binding;

    /**
     * Guard read by the store switch listener. It is false while initData or the failure rollback
     * sets the switch, so those changes do not call updateStore(boolean). It is true otherwise,
     * once the first store data has been shown.
     */
    volatile boolean isOnListener = false;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * Delivered on the main thread, so initData may touch views here. Only "GET_USER_INFO_OK" is
     * acted on; any other message is logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent messageEvent) {
        MyLog.d(TAG, "onMessage: " + messageEvent.getMessage());
        switch (messageEvent.getMessage()) {
            case "GET_USER_INFO_OK":
                initData();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Paired with the unregister in onDestroyView, so each new view registers exactly once;
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        binding = FragmentMineBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        initView();
        // Must follow inflation because initData writes to binding views.
        initData();

        return root;
    }

    private void initView() {
        // Fires onTriggerClick only after ten quick taps on the title. It wipes all
        // SharedPreferences, including the token, and stores the other SERVER_TYPE: if
        // Common.SERVER_TYPE is 1 it stores 3, and any other value, such as 3, stores 1. The app
        // then exits 3000 ms later.
        binding.title.setOnClickListener(new ClickUtils.OnMultiClickListener(10) {
            @Override
            public void onTriggerClick(View v) {

                SPUtils.getInstance().clear();
                SPUtils.getInstance().put("SERVER_TYPE", Common.SERVER_TYPE == 1 ? 3 : 1);
                ToastUtils.showShort("服务器切换成功，即将退出...");
                // The Timer thread delays the exit so the toast can be seen first.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AppUtils.exitApp();
                    }
                }, 3000);
            }

            // No feedback is given for the taps before the tenth.
            @Override
            public void onBeforeTriggerClick(View v, int count) {
            }
        });


        binding.btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MessageDialog.show("退出登录", "确定要退出登录吗？", "确定", "取消")
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog dialog, View v) {

                                // Leaves the store's MQTT topic before the token is dropped; with
                                // no loaded user there is no topic to leave.
                                if (LmtManagerApplication.user != null) {
                                    MqttUtil.getInstance().unSubscribe("/lmt/manager/" + LmtManagerApplication.user.getStoreId());
                                }
                                // Only the token is removed; other preferences, including
                                // SERVER_TYPE, stay.
                                SPUtils.getInstance().remove("SP_TOKEN");
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                // Returning false lets DialogX close the confirmation dialog after
                                // the handler runs.
                                return false;
                            }
                        });

            }
        });

        // 呼叫归位
        binding.llHoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MessageDialog.show("全局归位整理", "确定要呼叫所有未在位的手机吗？", "确定", "取消")
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog dialog, View v) {
                                // callHoming repeats this null check itself, because the user can
                                // be cleared between the dialog opening and the tap.
                                if (LmtManagerApplication.user != null) {
                                    callHoming();
                                }
                                return false;
                            }
                        });

            }
        });

        // 用户信息
        binding.llUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills a custom layout from the cached user. Fields stay at their layout defaults
                // when no user is loaded, and the role name is shown only when a role object
                // exists.
                MessageDialog.show("用户信息", "")
                        .setCustomView(new OnBindView<MessageDialog>(R.layout.dialog_user) {
                            @Override
                            public void onBind(MessageDialog dialog, View v) {
                                final TextView userName = v.findViewById(R.id.userName);
                                final TextView userID = v.findViewById(R.id.userID);
                                final TextView role = v.findViewById(R.id.role);
                                final Button btOk = v.findViewById(R.id.bt_ok);
                                if (LmtManagerApplication.user != null) {
                                    userName.setText(LmtManagerApplication.user.getUserName());
                                    userID.setText(LmtManagerApplication.user.getUserId());
                                    if (LmtManagerApplication.user.getRole() != null) {
                                        role.setText(LmtManagerApplication.user.getRole().getRoleName());
                                    }
                                }

                                // The layout's own button closes the dialog, alongside the
                                // dialog's standard OK button below.
                                btOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog dialog, View v) {
                                return false;
                            }
                        });
            }
        });

        // 编辑店铺信息
        binding.llStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store editing is not done here; a subscriber of "GO_EDIT_STORE" elsewhere
                // handles it.
                EventBus.getDefault().post(new MessageEvent("GO_EDIT_STORE", ""));
            }
        });

        // The cluster, key, gateway and voice entries each just start their activity from this
        // fragment's host.
        binding.llCluster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(new Intent(getActivity(), ClusterActivity.class));
            }
        });

        binding.llKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(new Intent(getActivity(), KeyActivity.class));
            }
        });

        // 网关设置
        binding.llGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(new Intent(getActivity(), GatewayActivity.class));
            }
        });
        // 声音设置
        binding.llSetVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(new Intent(getActivity(), VoiceActivity.class));
            }
        });

        // 当班时间
        binding.llSetTime.setOnClickListener(new View.OnClickListener() {

            EditText curEdit;

            @Override
            public void onClick(View v) {
                // onBind below reads user.getStore() without a null check, so the dialog is opened
                // only when both are present.
                if (LmtManagerApplication.user == null || LmtManagerApplication.user.getStore() == null) {
                    return;
                }

                MessageDialog.show("布防时间", "")
                        .setCustomView(new OnBindView<MessageDialog>(R.layout.dialog_store_time) {
                            @Override
                            public void onBind(MessageDialog dialog, View v) {

                                final TextView startTime = v.findViewById(R.id.start_time);
                                final TextView endTime = v.findViewById(R.id.end_time);
                                final Button btOk = v.findViewById(R.id.bt_ok);

                                // The click handler opens this only once the user and its store are loaded.
                                final String start = LmtManagerApplication.user.getStore().getStartTime();
                                final String end = LmtManagerApplication.user.getStore().getEndTime();
                                // Blank or null times fall back to 10:00 and 22:00, the same
                                // defaults initData shows.
                                final String tmpStart = StringUtils.isEmpty(start) ? "10:00" : start;
                                final String tmpEnd = StringUtils.isEmpty(end) ? "22:00" : end;

                                startTime.setText(tmpStart);
                                endTime.setText(tmpEnd);

                                startTime.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The picker opens at the time currently shown, in 24-hour
                                        // mode. Parsing expects "hour:minute" text with a colon;
                                        // text without one makes the split or parseInt throw.
                                        TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                // Zero padding makes plain string comparison follow
                                                // clock order. "09:30" sorts before "10:00", while
                                                // the unpadded "9:30" would sort after it.
                                                String chooseTime = String.format("%02d:%02d", hourOfDay, minute);
                                                // A start after the end is refused and the old start
                                                // kept; an equal time is allowed. For example, with
                                                // the end at "22:00", picking 23:15 gives "23:15",
                                                // which compares greater, so the toast shows.
                                                if (chooseTime.compareTo(endTime.getText().toString()) > 0) {
                                                    ToastUtils.showShort("开始时间不能大于结束时间");
                                                } else {
                                                    startTime.setText(chooseTime);
                                                }
                                            }
                                        }, Integer.parseInt(startTime.getText().toString().split(":")[0]),
                                                Integer.parseInt(startTime.getText().toString().split(":")[1]), true);
                                        tpd.show();
                                    }
                                });


                                endTime.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                String chooseTime = String.format("%02d:%02d", hourOfDay, minute);
                                                // The mirror check: an end earlier than the start is
                                                // refused, and an end equal to the start is
                                                // accepted.
                                                if (chooseTime.compareTo(startTime.getText().toString()) < 0) {
                                                    ToastUtils.showShort("开始时间不能大于结束时间");
                                                } else {
                                                    endTime.setText(chooseTime);
                                                }
                                            }
                                        }, Integer.parseInt(endTime.getText().toString().split(":")[0]),
                                                Integer.parseInt(endTime.getText().toString().split(":")[1]), true);
                                        tpd.show();
                                    }
                                });

                                // A fresh LmtStore rather than the cached one, so the request is
                                // built from the store id and the two times alone.
                                final LmtStore newStore = new LmtStore();
                                final LmtStore store = LmtManagerApplication.user.getStore();
                                // Reads the texts at tap time. The dialog closes at once without
                                // waiting for the server, and a failure only shows a toast.
                                btOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        newStore.setStoreId(store.getStoreId());
                                        newStore.setStartTime(startTime.getText().toString());
                                        newStore.setEndTime(endTime.getText().toString());
                                        updateStore(newStore);
                                        dialog.dismiss();
                                    }
                                });
                            }

                        })
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog dialog, View v) {
                                return false;
                            }
                        });
            }
        });

        // 检查更新
        binding.llUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check itself runs in whichever subscriber handles "CHECK_UPDATE".
                ToastUtils.showShort("检查更新中，请稍后");
                EventBus.getDefault().post(new MessageEvent("CHECK_UPDATE", ""));
            }
        });

        binding.storeOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only user toggles get through; switch changes made by code while the flag is
                // false are ignored.
                if (isOnListener) {
                    updateStore(isChecked);
                }
            }
        });
    }

    // 修改当班时间
    private void updateStore(LmtStore store) {

        String url = Common.API_URL + "updateStore";
        HashMap<String, Object> hashMap = Bean2mapUtil.beanToMap(store);
        OkHttpUtil.getInstance(LmtManagerApplication.context).post(url, hashMap, new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                ToastUtils.showShort("操作成功");
                EventBus.getDefault().post(new MessageEvent("GET_USER_INFO", ""));
            }

            @Override
            public void onFailure(Exception e) {
                // The dialog has already closed, so the edited times are lost and the screen keeps
                // the old range.
                ToastUtils.showShort("操作失败");
            }
        });
    }

    // 修改开店状态
    private void updateStore(boolean onOff) {
        String url = Common.API_URL + "updateStore";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("storeId", LmtManagerApplication.user.getStoreId());
        hashMap.put("status", onOff ? "0" : "1");

        OkHttpUtil.getInstance(LmtManagerApplication.context).post(url, hashMap, new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                ToastUtils.showShort("操作成功");
                EventBus.getDefault().post(new MessageEvent("GET_USER_INFO", ""));
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");
                // Flips the switch back without another request; the listener guard is lowered
                // only around the toggle. The view is changed on the UI thread whatever thread
                // runs the callback, and only while the fragment still has its view.
                ThreadUtils.runOnUiThread(new Runnable() { // 失败还原按钮
                    @Override
                    public void run() {
                        if (binding == null) {
                            return;
                        }
                        isOnListener = false;
                        binding.storeOnOff.toggle();
                        isOnListener = true;
                    }
                });

            }
        });
    }

    // 呼叫归位
    private void callHoming() {
        Log.d(TAG, "callHoming: ");
        if (LmtManagerApplication.user == null) {
            return;
        }
        String url = Common.API_URL + "getPhoneList";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("storeId", LmtManagerApplication.user.getStoreId());
        hashMap.put("pageNum", 1);
        hashMap.put("pageSize", 500);

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, hashMap, new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                Log.e(TAG, "onResponse: " + data);
                List<LmtPhone> phoneList = new ArrayList<>();
                phoneList.clear();
                // The response body is parsed directly as a JSON array of LmtPhone.
                phoneList.addAll(GsonUtils.fromJson(data, new TypeToken<List<LmtPhone>>() {
                }.getType()));
                byte[] payload;
                // 归位指令，经 MQTT 和 UDP 发给每台手机
                payload = new byte[]{(byte) 0xAA, 0x06, 0x0d};

                for (LmtPhone lmtPhone : phoneList) {
                    MqttUtil.getInstance().publish("/lmt/phone/" + lmtPhone.getPhoneId(), 2, payload, false);
                    UdpUtil.getInstance().sendMessage(payload, lmtPhone.getPhoneIp(), 8888);
                }

                // Passes on the raw list JSON so other subscribers can refresh from the same
                // response without another request.
                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST_OK", data));
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onFailure: " + Log.getStackTraceString(e));
                // Failure sends no command to any phone; only the event carrying the exception
                // message is posted.
                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST_FAIL", e.getMessage()));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so it lives as long as the fragment, not its view.
        mViewModel = new ViewModelProvider(this).get(MineViewModel.class);
        Log.d(TAG, "onActivityCreated: ");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    /**
     * Reads only the cached user, with no network call. Without a user or store, the switch and
     * duty time keep their current values and isOnListener is not raised. The version line is
     * still set.
     */
    private void initData() {

        if (LmtManagerApplication.user != null && LmtManagerApplication.user.getStore() != null) {

            int status = LmtManagerApplication.user.getStore().getStatus();
            // Lowered first so setChecked below does not send a status update back to the server.
            isOnListener = false;
            binding.storeOnOff.setChecked(0 == status);
            // Status 1 shows the red closed label; any other value shows the green open label.
            binding.tvStoreOnOf.setText(1 == status ? "闭店中" : "开店中");
            binding.tvStoreOnOf.setBackground(getActivity().getDrawable(1 == status ? R.drawable.round_bg_red : R.drawable.round_bg_green));

            String start = LmtManagerApplication.user.getStore().getStartTime();
            String end = LmtManagerApplication.user.getStore().getEndTime();
            final String tmpStart = StringUtils.isEmpty(start) ? "10:00" : start;
            final String tmpEnd = StringUtils.isEmpty(end) ? "22:00" : end;
            // Shown as "start~end", for example "10:00~22:00" when the store has no times set.
            binding.dutyTime.setText(tmpStart + "~" + tmpEnd);
            isOnListener = true;
        }

        binding.version.setText("v" + AppUtils.getAppVersionName());
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
        // After this, binding is null; the failure rollback in updateStore(boolean) checks for
        // that before touching the switch.
        EventBus.getDefault().unregister(this);
        binding = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);
        // When the fragment is shown again, it requests a user reload, and the fields refresh once
        // "GET_USER_INFO_OK" arrives.
        if (!hidden) {
            EventBus.getDefault().post(new MessageEvent("GET_USER_INFO", ""));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Consumes every touch event delivered to this listener.
        return true;
    }
}
