/*
 * Binds a list of alarm log records to rows that show the host, phone id, phone name, a reason
 * label chosen from the alarm type code, and the creation time. Each row also has a close button
 * for an open alarm. The button opens one or two confirmation dialogs, and then closeAlarm sends
 * an update request to the server. The adapter never edits its own list; after a reply it posts a
 * GET_ALARM_LIST event so that subscribers can reload the logs and refresh this adapter.
 */
package com.pellera.lmtmanager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtAlarmLog;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.databinding.FragmentAlarmItemBinding;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * {@link RecyclerView.Adapter} that can display a {@link  LmtAlarmLog}.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.ViewHolder> {

    /**
     * Assigned straight from the constructor argument, so the list's owner must call the adapter's
     * notify methods after changing it.
     */
    private List<LmtAlarmLog> alarmLogs;
    Activity context;

    public AlarmAdapter(FragmentActivity activity, List<LmtAlarmLog> items) {
        alarmLogs = items;
        context = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(FragmentAlarmItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Returns early when the position is past the end of the list, and in that case the holder
        // keeps whatever it showed before.
        if (alarmLogs.size() <= position) {
            return;
        }




        // Stored on the holder so the listeners below read the item bound at click time.
        holder.mItem = alarmLogs.get(position);
        holder.hostId.setText(alarmLogs.get(position).getHostId()
                +" ("
                +alarmLogs.get(position).getHostName()
                +")");
        holder.sn.setText(alarmLogs.get(position).getPhoneId());
        holder.phoneType.setText(alarmLogs.get(position).getPhoneName());

        int alarmType = alarmLogs.get(position).getAlarmType();
        String reason = "";
        // Any code not listed, for example 0, leaves reason as the empty string, so the row shows
        // no reason text.
        switch (alarmType){
            case -3:
                reason = "展机低光报警";
                break;
            case 13:
                reason = "展机防盗信号丢失";
                break;
            case 1:
                reason = "展机防盗报警";
                break;
            case 2:
                reason = "展机未归位";
                break;
            case 3:
                reason = "展机电量低";
                break;
            case 4:
                reason = "展机蓝牙断开";
                break;
            case 5:
                reason = "展机防盗预警";
                break;
        }
        holder.reason.setText(reason);
        holder.time.setText(alarmLogs.get(position).getCreateTime());

        // Types 3 and 5 never show the close button. Other types show it only while the status
        // string is exactly "0", so a null or "1" status hides it. Both outcomes set visibility
        // explicitly because a recycled holder may still carry the previous row's state.
        if (alarmType == 3 || alarmType == 5){
            holder.btClose.setVisibility(View.GONE);
        }else if  ("0".equals(alarmLogs.get(position).getStatus())){
            holder.btClose.setVisibility(View.VISIBLE);
        }else{
            holder.btClose.setVisibility(View.GONE);
        }

        // A new listener replaces the previous one on every bind, so a recycled holder never acts
        // on the row it showed before.
        holder.btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 13 gets a message naming the phone id and phone name, and every other type
                // gets one generic confirmation text.
                String msg = holder.mItem.getAlarmType() == 13 ?
                        "请检查SN:"+holder.mItem.getPhoneId()
                                +" "+holder.mItem.getPhoneName()
                                +" 的展示样机，确保机器在店，且无线防盗APP正常运行！"
                        : "解除后布防将在归位后才开启，确定要关闭报警吗？";

                MessageDialog.show("警告",
                                msg,
                                "确定",
                                "取消")
                        .setCancelable(true)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                // Type 13 needs a second confirmation before closing, while other
                                // types close right after the first OK.
                                if (holder.mItem.getAlarmType() == 13){
                                    MessageDialog.show("警告",
                                                    "已确认样机状态正常？",
                                                    "确定",
                                                    "取消")
                                            .setCancelable(true)
                                            .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                                                @Override
                                                public boolean onClick(MessageDialog baseDialog, View v) {
                                                    closeAlarm(position, holder.mItem);
                                                    return false;
                                                }
                                            });
                                }else{
                                    closeAlarm(position, holder.mItem);
                                }

                                return false;
                            }
                        });


            }
        });

    }

    @Override
    public int getItemCount() {
        return alarmLogs.size();
    }

    private void closeAlarm(int position, LmtAlarmLog log) {
        // Sends a GET through the shared OkHttpUtil instance with the alarm, host and phone ids
        // and status 1.
        String url = Common.API_URL + "updateAlarm";

        HashMap<String, Object> para = new HashMap<>();

        para.put("alarmId", log.getAlarmId());
        para.put("hostId", log.getHostId());
        para.put("phoneId", log.getPhoneId());
        para.put("status", 1);

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, para, new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                // The response body is not inspected, so any reply that reaches onResponse counts
                // as success and only asks subscribers to reload the alarm list.
                EventBus.getDefault().post(new MessageEvent("GET_ALARM_LIST", ""));

            }

            @Override
            public void onFailure(Exception e) {
                // On failure the list and the button are left as they are, and only a short toast
                // is shown.
                ToastUtils.showShort("操作失败");
            }
        });
    }

    /**
     * Takes the row's views from the binding once, so each bind only sets text, visibility and
     * listeners, while mItem is replaced on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView hostId;
        public final TextView sn;
        public final TextView phoneType;
        public final TextView reason;
        public final TextView time;
        public final Button btClose;
        public LmtAlarmLog mItem;

        public ViewHolder(FragmentAlarmItemBinding binding) {
            super(binding.getRoot());
            hostId = binding.hostId;
            sn = binding.sn;
            phoneType = binding.phoneType;
            reason = binding.reason;
            time = binding.time;
            btClose = binding.btClose;
        }
    }
}
