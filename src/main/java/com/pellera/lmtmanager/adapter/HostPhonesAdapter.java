/*
 * Binds a list of LmtPhone records into RecyclerView rows and acts on single phones from each
 * row's buttons. Each row shows online, armed, Bluetooth and position state as colored labels. The
 * unbind and arm/disarm buttons first ask for confirmation through MessageDialog, then send a GET
 * request to a Common.API_URL endpoint through OkHttpUtil. After a successful unbind, EventBus
 * refresh events are posted. After a successful arm/disarm, the bound LmtPhone is patched in place
 * and the whole list is redrawn on the UI thread. The call button sends a fixed-layout byte frame
 * over both MQTT and UDP.
 */
package com.pellera.lmtmanager.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtPhone;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.UdpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.ActivityHostPhonesItemBinding;
import com.pellera.lmtmanager.utils.MqttUtil;
import com.pellera.lmtmanager.view.TriangleLabelView;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * {@link RecyclerView.Adapter} that can display a {@link LmtPhone}.
 */
public class HostPhonesAdapter extends RecyclerView.Adapter<HostPhonesAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. getItemCount and every bind read it live, so changes the
     * owner makes show only after a notify call.
     */
    private List<LmtPhone> phoneList;
    /**
     * Used for drawables, colors and the runOnUiThread call in stopWork. The constructor only
     * accepts a FragmentActivity.
     */
    Activity context;

    public HostPhonesAdapter(FragmentActivity context, List<LmtPhone> phoneList) {
        this.phoneList = phoneList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToParent is false because RecyclerView attaches the row itself.
        return new ViewHolder(ActivityHostPhonesItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A position at or past the list size binds nothing, so the recycled row keeps whatever it
        // showed before.
        if (phoneList.size() <= position) {
            return;
        }
        // mItem is the phone the dialogs and toasts act on. It is reassigned on every bind, so a
        // recycled row always acts on the phone it currently shows.
        holder.mItem = phoneList.get(position);
        // Only online state 1 counts as online; any other value, including unknown codes, renders
        // as offline.
        holder.online.setImageDrawable(context.getDrawable(phoneList.get(position).getOnlineState() == 1 ? R.drawable.switch_ios_track_on : R.drawable.switch_ios_track_off));
        holder.tlOnline.setPrimaryText(holder.mItem.getOnlineState() == 1 ? "在线" : "离线");
        holder.tlOnline.setTriangleBackgroundColor(context.getColor(holder.mItem.getOnlineState() == 1 ? R.color.colorGreen4FBB8B : R.color.colorRedfff93333));
        // Status 0 shows the armed label in green; any other value shows unarmed in red.
        holder.tlStatus.setPrimaryText(holder.mItem.getStatus() == 0 ? "布防中" : "未布防");
        holder.tlStatus.setTriangleBackgroundColor(context.getColor(holder.mItem.getStatus() == 0 ? R.color.colorGreen4FBB8B : R.color.colorRedfff93333));
        holder.appVer.setText(phoneList.get(position).getAppVer());
        holder.ip.setText(phoneList.get(position).getPhoneIp());
        // Concatenating "" turns a null serial or name into the text "null" instead of passing
        // null to setText.
        holder.sn.setText(phoneList.get(position).getPhoneSn() + "");
        holder.phoneType.setText(phoneList.get(position).getPhoneName() + "");
        // Bluetooth state 1 gives a green connected badge and anything else a red disconnected
        // one; position state below follows the same 1-or-else rule.
        holder.llBleStatus.setBackground(context.getResources().getDrawable(phoneList.get(position).getBleConnState() == 1 ? R.drawable.round_bg_green : R.drawable.round_bg_red));
        holder.tvBleStatus.setText(phoneList.get(position).getBleConnState() == 1 ? "已连接" : "已断开");
        holder.llPositionStatus.setBackground(context.getResources().getDrawable(phoneList.get(position).getPositionState() == 1 ? R.drawable.round_bg_green : R.drawable.round_bg_red));
        holder.tvPositionStatus.setText(phoneList.get(position).getPositionState() == 1 ? "在位" : "离位");
        // The label tests status == 1: status 1 offers to arm, and any other value, 0 included,
        // offers to disarm.
        holder.btStopWork.setText(phoneList.get(position).getStatus() == 1 ? "开启布防" : "解除布防");
        holder.btDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt names the phone by its id. The OK handler passes the position
                // captured at bind time together with holder.mItem.
                MessageDialog.show("解绑提示", String.format("确定要解绑展机%s吗？", phoneList.get(position).getPhoneId()), "确定", "取消")
                        .setCancelable(true)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                delPhone(position, holder.mItem);
                                return false;
                            }
                        });
            }
        });
        holder.btChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.btStopWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wording is picked from the status when the button is clicked. Status 1 asks
                // to arm; any other status warns that disarming will be logged.
                MessageDialog.show("警告", holder.mItem.getStatus() == 1 ? "确定要开启布防吗?" : "此操作有风险，将被记录操作日志。\n确定要停止布防吗？", "确定", "取消").setCancelable(true)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                // stopWork reads the status again when OK is pressed and sends the
                                // opposite value.
                                stopWork(position, holder.mItem);
                                return false;
                            }
                        });
            }
        });
        holder.btCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // frame: header, command, 20-byte phone id, terminator
                byte[] bytes = new byte[1 + 1 + 20 + 1];
                bytes[0] = ((byte) 0xAA);
                bytes[1] = 0x04;
                CommUtil.arraycopy(phoneList.get(position).getPhoneId(), 0, bytes, 2, 20);
                bytes[bytes.length - 1] = 13;
                // The same 23-byte frame goes out twice: it is published over MQTT on the topic
                // /lmt/phone/ followed by the phone id, and sent by UDP to the phone's stored IP
                // on port 8888.
                MqttUtil.getInstance().publish("/lmt/phone/" + phoneList.get(position).getPhoneId(), 2, bytes, false);
                UdpUtil.getInstance().sendMessage(bytes, phoneList.get(position).getPhoneIp(), 8888);

            }
        });
        // The toast tests status == 0, matching the label rule above.
        holder.tlStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort(holder.mItem.getStatus() == 0 ? "展机布防中" : "展机未布防");
            }
        });
        // The toast tests == 0 for the troubleshooting message. The badge tests == 1, so a value
        // other than 0 or 1 shows a red badge but the connected toast.
        holder.llBleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort(holder.mItem.getBleConnState() == 0 ? "展机蓝牙未连接，请检查：\n1、无线防盗app是否打开\n2、无线防盗主机是否正常" : "展机蓝牙已连接");
            }
        });
        // Uses the same == 0 test as the Bluetooth toast, against a badge that tests == 1.
        holder.llPositionStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort(holder.mItem.getPositionState() == 0 ? "展机防盗信号丢失，请检查：\n1、无线防盗app是否打开\n2、无线防盗主机是否正常" : "展机防盗信号正常");
            }
        });
    }

    @Override
    public int getItemCount() {
        // Live size of the shared list.
        return phoneList.size();
    }

    /**
     * Caches the views from the generated item binding once, so binds avoid repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView appVer;
        private final ImageView online;
        private TriangleLabelView tlOnline;
        private TriangleLabelView tlStatus;
        private LinearLayout llBleStatus;
        private LinearLayout llPositionStatus;
        public final TextView tvBleStatus;
        public final TextView tvPositionStatus;
        private final ImageView status;
        private final ImageView bleStatus;
        private final ImageView positionStatus;
        public final TextView sn;
        public final TextView ip;
        public final TextView phoneType;
        public final Button btDel;
        public final Button btChange;
        public final Button btCallPhone;
        public final Button btStopWork;
        /**
         * Null until the holder's first bind; set again on every bind.
         */
        public LmtPhone mItem;

        public ViewHolder(ActivityHostPhonesItemBinding binding) {
            super(binding.getRoot());
            appVer = binding.appVer;
            online = binding.online;
            tlOnline = binding.tlOnline;
            tlStatus = binding.tlStatus;
            llBleStatus = binding.llBleStatus;
            llPositionStatus = binding.llPositionStatus;
            tvBleStatus = binding.tvBleStatus;
            tvPositionStatus = binding.tvPositionStatus;
            status = binding.status;
            bleStatus = binding.bleStatus;
            positionStatus = binding.positionStatus;
            sn = binding.sn;
            ip = binding.ip;
            phoneType = binding.phoneType;
            btDel = binding.btDel;
            btChange = binding.btChange;
            btCallPhone = binding.btCallPhone;
            btStopWork = binding.btStopWork;
        }

    }

    /**
     * Sends phoneId and hostId. The response body is never inspected, so any delivered response
     * triggers the three refresh events, and the row disappears only when their handlers reload
     * the list.
     */
    private void delPhone(int position, LmtPhone lmtPhone) {
        String url = Common.API_URL + "delPhone";
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneId", lmtPhone.getPhoneId());
        params.put("hostId", lmtPhone.getHostId());

        // On failure only a toast appears; the list is left as it is.
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST", ""));
                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST", ""));
                EventBus.getDefault().post(new MessageEvent("GET_HOST_PHONE_LIST", ""));
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");
            }
        });
    }

    /**
     * Sends the same two ids as delPhone with no status field. A delivered response shows a toast
     * and posts two refresh events.
     */
    private void updatePhone(int position, LmtPhone lmtPhone) {
        String url = Common.API_URL + "updatePhone";
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneId", lmtPhone.getPhoneId());
        params.put("hostId", lmtPhone.getHostId());

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ToastUtils.showShort("操作成功");
                EventBus.getDefault().post(new MessageEvent("GET_HOST_PHONE_LIST", ""));
                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST", ""));
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Toggles arming for one phone and updates that row without reloading the list.
     */
    private void stopWork(int position, LmtPhone lmtPhone) {
        String url = Common.API_URL + "updatePhone";
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneId", lmtPhone.getPhoneId());
        params.put("hostId", lmtPhone.getHostId());
        // Flips the status: 1 becomes 0 and any other value becomes 1. For example, a phone with
        // status 0 is sent 1.
        int status = lmtPhone.getStatus() == 1 ? 0 : 1;
        params.put("status", status);

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ToastUtils.showShort("操作成功");
                // The phone the request was sent for is patched with the sent status instead of
                // being reloaded, so the row updates without a second request. runOnUiThread keeps
                // the patch and the list refresh on the main thread, whichever thread delivers the
                // response.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lmtPhone.setStatus(status);
                        notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                // On failure the phone object is not patched, so the row keeps its old status.
                ToastUtils.showShort("操作失败");
            }
        });
    }
}
