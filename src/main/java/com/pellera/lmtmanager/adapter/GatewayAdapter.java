/*
 * Binds a list of DfsGateway records to RecyclerView rows and turns row taps into gateway actions.
 * onBindViewHolder fills each row's online and arming indicators from getOnlineState and
 * getStatus, then attaches listeners. The delete and arming buttons first ask for confirmation in
 * a MessageDialog, then call delete or stopWork, which send HTTP requests through OkHttpUtil. The
 * alarm-cancel button publishes a fixed 23-byte MQTT frame, and the other buttons open
 * HostPhonesActivity or AddGatewayActivity. The adapter keeps the caller's list by reference, so a
 * successful delete only posts a GET_GATEWAY_LIST EventBus event for a reload, while stopWork
 * changes the record in place and redraws.
 */
package com.pellera.lmtmanager.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.DfsGateway;
import com.pellera.common.model.LmtHost;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.UdpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.FragmentGatewayItemBinding;
import com.pellera.lmtmanager.ui.gateway.AddGatewayActivity;
import com.pellera.lmtmanager.ui.host.HostPhonesActivity;
import com.pellera.lmtmanager.utils.MqttUtil;
import com.pellera.lmtmanager.view.TriangleLabelView;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GatewayAdapter extends RecyclerView.Adapter<GatewayAdapter.ViewHolder> {
    private String TAG = "GatewayAdapter";
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear here once the
     * adapter is notified; getItemCount reads its size directly.
     */
    private List<DfsGateway> list;
    /**
     * Typed as Activity so stopWork can post back with runOnUiThread; binding also uses it to
     * resolve drawables and colors, and it is the source context for every Intent built here.
     */
    Activity context;

    public GatewayAdapter(FragmentActivity context, List<DfsGateway> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each row inflates its own binding with attachToParent false, because RecyclerView adds
        // the view to the parent itself.
        return new ViewHolder(FragmentGatewayItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Guards against a position past the end of the shared list, for example after it has
        // shrunk before a rebind; the row then keeps whatever it showed before.
        if (list.size() <= position) {
            return;
        }
        // The record is stored on the holder so the listeners read the gateway bound here; every
        // listener is replaced on each bind, so a recycled holder acts on its new record.
        holder.mItem = list.get(position);
        // An online state of 1 selects the on image, the online label and green; any other value,
        // such as 0, selects the off variants.
        holder.online.setImageDrawable(context.getDrawable(list.get(position).getOnlineState()==1? R.drawable.switch_ios_track_on:R.drawable.switch_ios_track_off));
        holder.tlOnline.setPrimaryText(holder.mItem.getOnlineState()==1?"在线":"离线");
        holder.tlOnline.setTriangleBackgroundColor(context.getColor(holder.mItem.getOnlineState()==1? R.color.colorGreen4FBB8B: R.color.colorRedfff93333));
        // The empty-string concatenation hands setText a CharSequence; if getSn returns a number,
        // setText would otherwise treat it as a string resource id.
        holder.mIdView.setText(""+list.get(position).getSn());
        holder.mNameView.setText(list.get(position).getName());
        holder.hostVer.setText("v"+list.get(position).getSoftVer());
        // Status 1 picks the wbf image and any other value picks bfz, while the label and its
        // color below test status 0.
        holder.status.setImageDrawable(context.getResources().getDrawable(list.get(position).getStatus() == 1? R.mipmap.wbf:R.mipmap.bfz));
        holder.tlStatus.setPrimaryText(holder.mItem.getStatus()==0?"布防中":"未布防");
        holder.tlStatus.setTriangleBackgroundColor(context.getColor(holder.mItem.getStatus()==0?R.color.colorGreen4FBB8B: R.color.colorRedfff93333));

        // The button text names the action a tap will take: status 1 offers to arm, any other
        // value to disarm, matching the flip computed in stopWork.
        holder.btStopWork.setText(list.get(position).getStatus() == 1? "开启布防":"解除布防");
        holder.llRoot.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                // The confirmation puts the gateway's name in its message and reads it through the
                // position captured at bind time.
                MessageDialog.show("删除提示",
                        String.format("确定要删除网关\"%s\"吗？", list.get(position).getName()),
                        "确定", "取消").setCancelable(true).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        // Returning false from the OK handler lets the DialogX dialog close after
                        // the delete request starts.
                        delete(position, holder.mItem);
                        return false;
                    }
                });
                // Returning true consumes the long press, so the row's short-click handler does
                // not also run.
                return true;
            }
        });
        // Same confirmation as the long press but without the name; both paths end in delete with
        // the holder's record.
        holder.btDel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MessageDialog.show("删除提示",
                        "确定要删除网关吗？",
                        "确定", "取消").setCancelable(true).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                delete(position, holder.mItem);
                                return false;
                            }
                });
            }
        });
        holder.btPhones.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the phone list for this gateway, keyed by its id and name under the
                // extras HostPhonesActivity reads.
                Intent intent = new Intent(context, HostPhonesActivity.class);
                intent.putExtra("hostId", holder.mItem.getId() + "");
                intent.putExtra("hostName", holder.mItem.getName());
                ActivityUtils.startActivity(intent);
            }
        });
        holder.btChange.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Replaces this gateway by the one read over Bluetooth, under the extras
                // AddGatewayActivity reads for its replace mode.
                Intent intent = new Intent(context, AddGatewayActivity.class);
                intent.putExtra("oldHostId", holder.mItem.getId() + "");
                intent.putExtra("oldHostName", holder.mItem.getName());
                ActivityUtils.startActivity(intent);
            }
        });
        holder.btStopWork.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The warning text follows the current status: 1 asks to arm, any other value
                // warns that disarming is logged.
                MessageDialog.show("警告",
                        holder.mItem.getStatus() == 1? "确定要开启布防吗?":"此操作有风险，将被记录操作日志。\n确定要停止布防吗？",
                        "确定", "取消").setCancelable(true).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        stopWork(position, holder.mItem);
                        return false;
                    }
                });
            }
        });
        holder.btCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MessageDialog.show("警告",
                        "确定要解除网关报警吗",
                        "确定", "取消").setCancelable(true).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                // Builds a 23-byte frame of two header bytes, then the id text
                                // handed to CommUtil.arraycopy for offset 2 and length 20, which
                                // fills exactly the space before the last byte at index 22; bytes
                                // not written stay zero, as new arrays start zeroed.
                                byte[] data = new byte[23];
                                data[0] = (byte)0xaa;
                                data[1] = (byte)0x00;
                                CommUtil.arraycopy(list.get(position).getId()+"", 0, data, 2, 20);
                                data[22] = ((byte) 13);
                                // The topic is built from the gateway id, so the frame goes to
                                // this gateway's topic through the shared MqttUtil instance.
                                MqttUtil.getInstance().publish("/lmt/host/"+list.get(position).getId(), 2, data, false);
                                return false;
                            }
                });
            }
        });

        // A plain tap opens AddGatewayActivity with the whole record serialized as JSON under
        // data, unlike the replace button, which passes only oldHostId and oldHostName.
        holder.llRoot.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddGatewayActivity.class);
                intent.putExtra("data", GsonUtils.toJson(holder.mItem));
                ActivityUtils.startActivity(intent);
            }
        });
        holder.status.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Tapping the status icon only shows a toast; like the triangle label, its text
                // tests status 0.
                ToastUtils.showLong(holder.mItem.getStatus() == 0? "网关布防中":"网关未布防");
            }
        });
        holder.hostType.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Sends one 23-byte frame, with header bytes 0xaa and 0x04, no id bytes and 13 as the last
     * byte, both over MQTT on the host's topic and by UDP to the host's Wi-Fi address on port
     * 8888.
     */
    private void callHost(LmtHost host) {
        Log.d(TAG, "callHost: ");
        byte[] data = new byte[23];
        data[0] = (byte)0xaa;
        data[1] = (byte)0x04;
        data[22] = ((byte) 13);
        MqttUtil.getInstance().publish("/lmt/host/"+host.getHostId(), 2, data, false);
        UdpUtil.getInstance().sendMessage(data, host.getWifiIp(), 8888);
    }

    @Override
    public int getItemCount() {
        // The count is taken live from the shared list; the bounds check in onBindViewHolder
        // covers binds made against a list that is now shorter.
        return list.size();
    }

    /**
     * 切换布防状态
     */
    private void stopWork(int position, DfsGateway gateway) {
        String url = Common.API_URL + "updateHost";
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", gateway.getId());
        // The new status is computed before the request: 1 becomes 0 and any other value becomes
        // 1, and the same value is applied locally once the request succeeds.
        int status = gateway.getStatus() == 1 ? 0 : 1;
        params.put("status", status);
        // Any call to onResponse counts as success, because the response body is never inspected.
        OkHttpUtil.getInstance(LmtManagerApplication.context)
                    .get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ToastUtils.showShort("操作成功");
                // Only the gateway the request was sent for is changed (the list may have been
                // reloaded meanwhile), on the main thread with its redraw, because RecyclerView
                // must be notified there.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gateway.setStatus(status);
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Exception ex) {
                // On failure nothing changes locally, so the row keeps its old status, label and
                // button text.
                ToastUtils.showShort("操作失败");
            }
        });
    }

    /**
     * 删除网关
     */
    private void delete(int position, DfsGateway gateway) {
        String url = Common.API_URL + "delGateway";
        HashMap<String, Object> params = new HashMap<>();
        // The request identifies the gateway by its id alone and goes to the delGateway endpoint
        // through OkHttpUtil.get.
        params.put("id", gateway.getId());
        OkHttpUtil.getInstance(LmtManagerApplication.context)
                .get(url, params, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // The list is not edited here; the row stays until a subscriber to
                        // GET_GATEWAY_LIST reloads and rebinds the data.
                        EventBus.getDefault().post(new MessageEvent("GET_GATEWAY_LIST", ""));
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        // A failed delete leaves the list and rows unchanged and shows only a
                        // toast.
                        ToastUtils.showShort("操作失败");
                    }
                });
    }

    /**
     * Caches the binding's views once per holder so binds never look them up again; mItem is the
     * only field that changes on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llRoot;
        public LinearLayout llHostCnt;
        public final TextView mIdView;
        private final ImageView online;
        private TriangleLabelView tlOnline;
        private TriangleLabelView tlStatus;
        private final ImageView status;
        private TextView alarmSignal;
        private TextView xy;
        public final TextView mPhoneView;
        public final TextView hostIp;
        public final TextView hostVer;
        public final TextView mNameView;
        public final TextView hostType;
        /**
         * Set in onBindViewHolder and read by every listener when tapped, so each action uses the
         * record shown in the row at that moment.
         */
        public DfsGateway mItem;
        public final Button btDel;
        public final Button btChange;
        public final Button btPhones;
        public final Button btStopWork;
        public final Button btCancel;
        public final Button btCall;

        public ViewHolder(FragmentGatewayItemBinding binding) {
            super(binding.getRoot());
            llRoot = binding.llRoot;
            llHostCnt = binding.llHostCnt;
            mIdView = binding.hostId;
            online = binding.online;
            tlOnline = binding.tlOnline;
            tlStatus = binding.tlStatus;
            status = binding.status;
            // The binding field an is stored under the name alarmSignal.
            alarmSignal = binding.an;
            xy = binding.xy;

            mPhoneView = binding.hostPhone;
            hostIp = binding.hostIp;
            hostVer = binding.hostVer;
            mNameView = binding.hostName;
            hostType = binding.hostType;
            btDel = binding.btDel;
            btChange = binding.btChange;
            btPhones = binding.btPhones;
            btStopWork = binding.btStopWork;
            btCancel = binding.btCancel;
            btCall = binding.btCall;
        }

    }
}
