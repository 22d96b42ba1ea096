/*
 * Screen that lists the store's host clusters and lets the user add or edit one. Network callbacks
 * never touch views; they post MessageEvents on EventBus, and onMessage handles them on the main
 * thread by refilling clusterList, the list handed to the adapter. A loaded cluster list is shown
 * only once the application's host list is non-empty, or later when GET_HOST_LIST_OK arrives. The
 * add/edit dialog passes its result through the editCluster field, which addCluster and
 * updateCluster read to build their requests, and each success triggers a reload.
 */
package com.pellera.lmtmanager.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtCluster;
import com.pellera.common.model.LmtHost;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.adapter.ClusterAdapter;
import com.pellera.lmtmanager.adapter.ClusterItemAdapter;
import com.pellera.lmtmanager.databinding.ActivityClusterBinding;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnBindView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClusterActivity extends AppCompatActivity {
    private ActivityClusterBinding binding;
    private String TAG = "ClusterActivity";
    List<LmtCluster> clusterList = new ArrayList<>();
    /**
     * Only one request is ever made: page 1 with up to 500 clusters. Neither value changes in this
     * class.
     */
    int pageNum = 1;
    int pageSize = 500;
    /**
     * Null puts the dialog in add mode; otherwise it holds the cluster being edited and, after OK,
     * the values sent to the server.
     */
    volatile LmtCluster editCluster = null;
    ClusterAdapter adapter;

    /**
     * Event names are plain strings matched exactly. MAIN mode runs every case on the UI thread,
     * so the adapter and views can be changed here whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        String content = event.getContent();
        switch (event.getMessage()) {
            case "GET_CLUSTER_LIST_OK":

                //判断 获取数据是否为空
                if (!StringUtils.isEmpty(content)) {
                    // An empty response leaves the current list as it is. Otherwise the old rows
                    // are cleared and the adapter told before the new ones are parsed in.
                    clusterList.clear();
                    adapter.notifyDataSetChanged();
                    Type type = new TypeToken<ArrayList<LmtCluster>>() {
                    }.getType();
                    List<LmtCluster> list = GsonUtils.fromJson(content, type);
                    clusterList.addAll(list);

                    //hostList是否已经存在数据？可能获取不到数据的情况
                    if (LmtManagerApplication.hostList.isEmpty()) {
                        //host list 为空时cluster没法显示，需要等待host list刷新后(GET_HOST_LIST_OK)再刷新cluster
                        MyLog.e(TAG, "hostList为空");
                        // The parsed clusters stay in clusterList, and the refresh spinner keeps
                        // running until GET_HOST_LIST_OK renders them.
                        return;
                    } else {
                        Log.d(TAG, "onMessage: showClusterList2");
                        showClusterList();
                    }
                }
                break;
            case "GET_HOST_LIST_OK":
                // Covers either arrival order. If hosts come first, GET_CLUSTER_LIST_OK renders
                // directly. If clusters come first, they are rendered here. With no clusters
                // loaded yet, nothing is drawn.
                if(!clusterList.isEmpty()){
                    showClusterList();
                    Log.d(TAG, "onMessage: showClusterList1");
                }
                break;
            case "SHOW_CLUSTER_EDIT":
                // The content is a decimal position into clusterList; for example "2" selects the
                // third cluster.
                editCluster = clusterList.get(Integer.parseInt(event.getContent()));
                showClusterDialog();
                break;
            // Lets any bus poster request a reload through the same path as swipe-to-refresh.
            case "GET_CLUSTER_LIST":
                getClusterList();
                break;
            case "GET_CLUSTER_LIST_FAIL":
                // On failure the previous rows stay on screen; only the spinner stops.
                binding.refresh.setRefreshing(false);
                break;
        }
    }

    /**
     * Shared final step for both load orders: redraws rows, replays the slide-in animation,
     * switches the empty-state view and stops the spinner.
     */
    private void showClusterList()
    {
        adapter.notifyDataSetChanged();
        binding.recycleView.scheduleLayoutAnimation();
        if (clusterList.size() < 1) {
            binding.noData.noData.setVisibility(View.VISIBLE);
        } else {
            binding.noData.noData.setVisibility(View.GONE);
        }
        binding.refresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Registered before any request is sent, so no response event can arrive while
        // unsubscribed.
        EventBus.getDefault().register(this);
        binding = ActivityClusterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getClusterList();
            }
        });

        //先获取host
        EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST",""));


        binding.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cluster is made of hosts, so the dialog is refused until hosts exist.
                if(LmtManagerApplication.hostList.isEmpty()){
                    ToastUtils.showShort("主机列表为空，请先添加主机");
                    return;
                }

                // Clears any cluster left from an earlier edit so the dialog opens in add mode.
                editCluster = null;
                showClusterDialog();
            }
        });

        //实现标题和返回
        binding.included.title.setText(R.string.title_activity_cluster);
        binding.included.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.recycleView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given clusterList itself; onMessage changes it in place and then calls
        // notifyDataSetChanged.
        adapter = new ClusterAdapter(this, clusterList);
        binding.recycleView.setAdapter(adapter);
        binding.recycleView.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.layout_anim_item_right_slipe);
        binding.recycleView.setLayoutAnimation(controller);
        // Called after the adapter is set, because the response handler calls adapter methods.
        getClusterList();
    }

    /**
     * Builds the add/edit dialog. Only hosts of type "A" are offered, and each is pre-checked if
     * it belongs to the cluster being edited.
     */
    private void showClusterDialog() {
        MessageDialog.show(editCluster == null ? "添加集群" : "编辑集群", "")
                .setCustomView(new OnBindView<MessageDialog>(R.layout.dialog_cluster) {

                    @Override
                    public void onBind(MessageDialog dialog, View v) {
                        RecyclerView recycleView = v.findViewById(R.id.recycleView);
                        Button btnOk = v.findViewById(R.id.bt_ok);
                        EditText clusterName = v.findViewById(R.id.cluster_name);
                        recycleView.setLayoutManager(new GridLayoutManager(ClusterActivity.this, 1));

                        List<LmtHost> hosts = new ArrayList<>();
                        for (LmtHost host : LmtManagerApplication.hostList)
                        {
                            if ("A".equals(host.getHostType()))
                            {
                                // The checked flag is stored on the application's shared LmtHost
                                // objects, so it is reset here to keep a previous dialog's choices
                                // from carrying over.
                                host.setChecked(false);
                                hosts.add(host);
                            }
                        }
                        if (editCluster != null) {
                            clusterName.setText(editCluster.getClusterName());

                            // Host ids are stored comma-separated with a trailing comma; split
                            // drops the trailing empty piece, so "3,7," gives "3" and "7". Ids
                            // with no matching type "A" host are ignored.
                            String[] selectHostIds = editCluster.getHostIds().split(",");

                            for (String hid : selectHostIds)
                            {
                                for(LmtHost host:hosts)
                                {
                                    if(host.getHostId().equals(hid))
                                    {
                                        host.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                        // With no type "A" host, the dialog stays open but its OK button gets no
                        // listener.
                        if(hosts.isEmpty()){
                            ToastUtils.showShort("请先添加主机");
                            return;
                        }
                        recycleView.setAdapter(new ClusterItemAdapter(ClusterActivity.this, hosts, editCluster));
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checked hosts are joined with a trailing comma and counted. For
                                // example, with hosts 3 and 7 checked, hostIds is "3,7," and size
                                // is 2.
                                String name = clusterName.getText().toString();
                                String hostIds = "";
                                int size = 0;
                                for (LmtHost host : hosts) {
                                    if (host.isChecked()) {
                                        hostIds += host.getHostId() + ",";
                                        size++;
                                    }
                                }

                                // The name is checked first, so an empty name is reported even
                                // when too few hosts are chosen.
                                if (StringUtils.isTrimEmpty(name)) {
                                    ToastUtils.showShort("请输入集群名称");
                                    return;
                                }

                                if (size < 2) {
                                    ToastUtils.showShort("请至少选择两台主机");
                                    return;
                                }

                                // editCluster's fields are set before the request because the
                                // request reads them from the field. An edited cluster is a copy,
                                // so the list keeps the saved values until the reload.
                                if(editCluster != null){
                                    editCluster = GsonUtils.fromJson(GsonUtils.toJson(editCluster), LmtCluster.class);
                                    editCluster.setClusterName(name);
                                    editCluster.setHostIds(hostIds);
                                    updateCluster();
                                }else{
                                    editCluster = new LmtCluster();
                                    editCluster.setClusterName(name);
                                    editCluster.setHostIds(hostIds);
                                    addCluster();
                                }

                                // The dialog closes right away; the request continues
                                // asynchronously, and its result arrives as a reload or as a
                                // failure toast.
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Without a logged-in user it returns silently. Otherwise it sends the new cluster's store,
     * name and host ids, and any response, whatever its body, triggers a reload.
     */
    private void addCluster() {
        if (LmtManagerApplication.user == null)
            return;
        String url = Common.API_URL + "addCluster";

        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", LmtManagerApplication.user.getStoreId());
        params.put("clusterName", editCluster.getClusterName());
        params.put("hostIds", editCluster.getHostIds());

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                getClusterList();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");
            }
        });
    }

    /**
     * Same as addCluster, plus clusterId taken from the edited copy, so the server knows which
     * cluster to overwrite.
     */
    private void updateCluster() {
        if (LmtManagerApplication.user == null)
            return;

        String url = Common.API_URL + "updateCluster";

        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", LmtManagerApplication.user.getStoreId());
        params.put("clusterId", editCluster.getClusterId());
        params.put("clusterName", editCluster.getClusterName());
        params.put("hostIds", editCluster.getHostIds());

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                ToastUtils.showShort("操作成功");
                getClusterList();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");
            }
        });
    }


    /**
     * Results are handed back only as bus events, so parsing and view updates happen in onMessage
     * on the main thread. Without a logged-in user nothing is sent and the spinner is not stopped.
     */
    private void getClusterList() {
        if (LmtManagerApplication.user == null)
            return;
        String url = Common.API_URL + "getClusterList";

        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", LmtManagerApplication.user.getStoreId());
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                Log.d(TAG, "onResponse: " + result);
                EventBus.getDefault().post(new MessageEvent("GET_CLUSTER_LIST_OK", result));
            }

            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "onFailure: " + Log.getStackTraceString(e));
                // Posting the failure lets onMessage stop the refresh spinner.
                EventBus.getDefault().post(new MessageEvent("GET_CLUSTER_LIST_FAIL", e.getMessage()));
            }
        });
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");


        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");

        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Unregistering ends event delivery, so responses that arrive after the screen closes are
        // dropped.
        EventBus.getDefault().unregister(this);
    }

}
