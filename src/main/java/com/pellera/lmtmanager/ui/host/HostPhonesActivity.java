/*
 * Shows the phones bound to one host, given by the hostId and hostName extras, and lets the user
 * add a phone, unbind all phones or call all of them. HTTP calls go through OkHttpUtil, and their
 * callbacks post MessageEvents instead of touching views. onMessage receives those events on the
 * main thread and refills phoneList, the same list object the adapter was built with. A reload can
 * start from onCreate, a swipe refresh, an incoming GET_HOST_PHONE_LIST event or a successful
 * unbind, and the activity stays subscribed to EventBus from onCreate until onDestroy.
 */
package com.pellera.lmtmanager.ui.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtPhone;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.UdpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.adapter.HostPhonesAdapter;
import com.pellera.lmtmanager.databinding.ActivityHostPhonesBinding;
import com.pellera.lmtmanager.ui.phone.AddPhoneActivity;
import com.pellera.lmtmanager.utils.MqttUtil;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HostPhonesActivity extends AppCompatActivity {

    private String TAG = "HostPhonesActivity";
    private ActivityHostPhonesBinding binding;
    HostPhonesAdapter adapter;
    Activity activity;
    /**
     * Shared by reference with HostPhonesAdapter, so it is only cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    volatile List<LmtPhone> phoneList = new ArrayList<>();
    String hostId;
    String hostName;
    /**
     * pageNum stays 1 everywhere in this class, so each reload asks for page 1 with a page size of
     * 500.
     */
    int pageNum=1;
    int pageSize=500;

    /**
     * Runs on the main thread, so HTTP callbacks can hand their results here through EventBus and
     * views are updated only from this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        MyLog.d(TAG, "onMessage: " + event.getMessage());
        String content = event.getContent();
        switch (event.getMessage()){
            case "GET_HOST_PHONE_LIST":
                getList();
                break;
            case "GET_HOST_PHONE_LIST_OK":
                // With an empty body, the list, the empty view and the refresh spinner are all
                // left as they were.
                if (!StringUtils.isEmpty(content)) {
                    // The list is emptied and the adapter notified first, then refilled from the
                    // JSON array and notified again, so the adapter never sees old and new rows
                    // together.
                    phoneList.clear();
                    adapter.notifyDataSetChanged();
                    List<LmtPhone> list = GsonUtils.fromJson(content,new TypeToken<List<LmtPhone>>() {}.getType());
                    phoneList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Replays the layout animation loaded in onCreate so the refreshed rows slide
                    // in.
                    binding.recycleView.scheduleLayoutAnimation();
                    // The empty view shows only when the parsed array had no phones; a body of []
                    // gives size 0 and makes it VISIBLE.
                    if(phoneList.size()<1){
                        binding.noData.noData.setVisibility(View.VISIBLE);
                    }else {
                        binding.noData.noData.setVisibility(View.GONE);
                    }
                    binding.refresh.setRefreshing(false);
                }
                break;
            case "GET_HOST_PHONE_LIST_FAIL":
                binding.refresh.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG, "onCreate: ");
        // Registering before the getList call at the end of onCreate makes sure that first result
        // reaches onMessage.
        EventBus.getDefault().register(this);
        activity = this;

        hostId = getIntent().getStringExtra("hostId");
        hostName = getIntent().getStringExtra("hostName");
        binding = ActivityHostPhonesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        binding.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap counts the phones currently loaded: with 19 rows the add screen opens,
                // with 20 a toast is shown instead; hostId and hostName are forwarded to the add
                // screen.
                if(phoneList.size()<20) {
                    Intent intent = new Intent(HostPhonesActivity.this, AddPhoneActivity.class);
                    intent.putExtra("hostId", hostId);
                    intent.putExtra("hostName", hostName);
                    startActivity(intent);
                }else {
                    ToastUtils.showLong("最多添加20台手机");
                }
            }
        });
        binding.btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.show("一键解绑", "操作不可逆，确定要解绑所有展机吗？", "确定","取消")
                        .setCancelable(true)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                unbindByHostId();
                                return false;
                            }
                        });
            }
        });

        binding.btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.show("一键呼叫", "确定要呼叫所有展机吗？", "确定","取消")
                        .setCancelable(true)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                callAllPhone();
                                return false;
                            }
                        });
            }
        });

        binding.recycleView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives phoneList itself, which is why every later change mutates that same
        // list.
        adapter = new HostPhonesAdapter(this, phoneList);
        binding.recycleView.setAdapter(adapter);
        binding.recycleView.setItemAnimator( new DefaultItemAnimator());
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                getApplicationContext(), R.anim.layout_anim_item_right_slipe);
        binding.recycleView.setLayoutAnimation(controller);

        binding.included.title.setText(R.string.host_phones);
        binding.included.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getList();
    }

    /**
     * Sends one frame per loaded phone twice, published over MQTT on a topic ending in the phone
     * id and sent over UDP to the phone's IP on port 8888.
     */
    private void callAllPhone() {
        for (LmtPhone phone:phoneList){
            // A fresh frame per phone: index 0 holds 0xAA, index 1 holds 4, the 20 slots from
            // index 2 through 21 receive the phone id through CommUtil.arraycopy, and index 22
            // holds 0x0D, giving 1 + 1 + 20 + 1 = 23 bytes.
            byte[] buffer = new byte[23];//设置发送的编码
            buffer[0] = (byte) 0xAA;
            buffer[1] = 4;
            CommUtil.arraycopy(phone.getPhoneId(), 0, buffer, 2, 20);
            buffer[22] = 0x0D;
            MqttUtil.getInstance().publish("/lmt/phone/"+phone.getPhoneId(),2,buffer,false);
            UdpUtil.getInstance().sendMessage(buffer,phone.getPhoneIp(),8888);
        }
    }

    /**
     * Returns at once when no user is logged in, since the store id comes from that user;
     * otherwise requests this host's phones and reports success or failure only as an event.
     */
    private void getList() {
        if(LmtManagerApplication.user==null){
            return;
        }
        String url = Common.API_URL + "getPhoneList";
        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId",LmtManagerApplication.user.getStoreId());
        params.put("hostId",hostId);
        params.put("pageNum",pageNum);
        params.put("pageSize",pageSize);
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                MyLog.e(TAG, "onResponse: "+response );
                // The raw response string becomes the event content that onMessage parses as a
                // JSON array of LmtPhone.
                EventBus.getDefault().post(new MessageEvent("GET_HOST_PHONE_LIST_OK", response));
            }

            @Override
            public void onFailure(Exception e) {
                MyLog.e(TAG, "onFailure: "+ Log.getStackTraceString(e));
                EventBus.getDefault().post(new MessageEvent("GET_HOST_PHONE_LIST_FAIL", e.getMessage()));
            }
        });
    }

    /**
     * Asks the server to unbind every phone of this host. On any response it reloads this list and
     * posts GET_HOST_LIST and GET_PHONE_LIST so other subscribers can reload too; on failure it
     * only shows a toast.
     */
    private void unbindByHostId() {
        String url = Common.API_URL + "unbindByHostId";
        HashMap<String, Object> params = new HashMap<>();
        params.put("hostId",hostId);
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                MyLog.e(TAG, "onResponse: "+response );
                getList();
                EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST", ""));
                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST", ""));
            }

            @Override
            public void onFailure(Exception e) {
                MyLog.e(TAG, "onFailure: "+ Log.getStackTraceString(e));
                ToastUtils.showShort("操作失败");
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
    }

    @Override
    public void onStop() {
        MyLog.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy: ");
        // Matches the register call in onCreate so the destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }
}
