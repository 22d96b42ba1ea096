/*
 * Renders each LmtPhone in the list as a card showing its online, armed, Bluetooth and position
 * states, its identity and its alarm distance, and wires the card's buttons to server and device
 * actions. Delete, arm toggle and alarm-distance edits go out as HTTP GET requests to
 * Common.API_URL endpoints. Each callback reports 操作成功 or 操作失败 by toast; the arm and distance
 * paths then update the LmtPhone in place and redraw. Delete instead posts EventBus messages so
 * the lists are reloaded by whoever handles them. The call button sends one fixed-layout byte
 * command over both MQTT and UDP.
 */
package com.pellera.lmtmanager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtPhone;
import com.pellera.common.model.LmtPhoneAlarmParam;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.UdpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.FragmentPhoneItemBinding;
import com.pellera.lmtmanager.utils.MqttUtil;
import com.pellera.lmtmanager.view.TriangleLabelView;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.ViewHolder> {

    /**
     * The caller's list, kept by reference. Every bind and getItemCount reads it directly, so any
     * change to its contents made outside the adapter needs a matching notify call to keep the
     * rows in step.
     */
    private List<LmtPhone> phoneList;
    /**
     * The hosting activity. It resolves drawables and colors, and it moves server callbacks onto
     * the main thread through runOnUiThread.
     */
    Activity context;

    public PhoneAdapter(FragmentActivity context, List<LmtPhone> items) {
        this.phoneList = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated against the parent for its layout params but is not attached,
        // because RecyclerView adds the view itself.
        return new ViewHolder(FragmentPhoneItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Binds nothing when the position is past the end of the list, so a reused view keeps
        // whatever it last showed.
        if (phoneList.size() <= position)
            return;
        // The listeners below read holder.mItem when they are clicked, not at bind time, so a
        // recycled holder acts on the phone it was last bound to.
        holder.mItem = phoneList.get(position);

        //在线状态
        holder.online.setImageDrawable(context.getDrawable(phoneList.get(position).getOnlineState() == 1 ? R.drawable.switch_ios_track_on : R.drawable.switch_ios_track_off));
        // onlineState 1 is shown as online with a green label; any other value is shown as offline
        // in red.
        holder.tlOnline.setPrimaryText(holder.mItem.getOnlineState() == 1 ? "在线" : "离线");
        holder.tlOnline.setTriangleBackgroundColor(context.getColor(holder.mItem.getOnlineState() == 1 ? R.color.colorGreen4FBB8B : R.color.colorRedfff93333));
        //布防状态：0：布防、1：未布防
        holder.tlStatus.setPrimaryText(holder.mItem.getStatus() == 0 ? "布防中" : "未布防");
        // Status 0 means armed and is shown in green; any other value means not armed and is shown
        // in red.
        holder.tlStatus.setTriangleBackgroundColor(context.getColor(holder.mItem.getStatus() == 0 ? R.color.colorGreen4FBB8B : R.color.colorRedfff93333));

        holder.sn.setText(phoneList.get(position).getPhoneSn());
        holder.phoneType.setText(phoneList.get(position).getPhoneName());
        holder.phoneIp.setText(phoneList.get(position).getPhoneIp());
        // Shown as "hostId (hostName)": host 12 named A gives "12 (A)".
        holder.hostId.setText(phoneList.get(position).getHostId() + " (" + phoneList.get(position).getHostName() + ")");
        holder.appVer.setText(phoneList.get(position).getAppVer());
        //警报距离
        if (holder.mItem.getPhoneAlarmParam() != null)
            holder.dist.setText("报警距离:" + holder.mItem.getPhoneAlarmParam().getYellow() + "(米)");
        else
            holder.dist.setText("报警距离:3(米)");
        //解除布防
        holder.btStopWork.setText(phoneList.get(position).getStatus() == 1 ? "开启布防" : "解除布防");

        // 蓝牙连接状态与在位状态：1为已连接/在位，其他为已断开/离位
        holder.llBleStatus.setBackground(context.getResources().getDrawable(phoneList.get(position).getBleConnState() == 1 ? R.drawable.round_bg_green : R.drawable.round_bg_red));
        // Bluetooth and position both treat 1 as the good state. Every other value gets the red
        // background and the disconnected or away text.
        holder.tvBleStatus.setText(phoneList.get(position).getBleConnState() == 1 ? "已连接" : "已断开");
        holder.llPositionStatus.setBackground(context.getResources().getDrawable(phoneList.get(position).getPositionState() == 1 ? R.drawable.round_bg_green : R.drawable.round_bg_red));
        holder.tvPositionStatus.setText(phoneList.get(position).getPositionState() == 1 ? "在位" : "离位");

        holder.btDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // delPhone runs only from this dialog's OK button.
                MessageDialog.show("警告", "确定要删除展示手机吗？", "确定", "取消")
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

        holder.btCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(position, holder.mItem);
            }
        });
        //修改距离
        holder.btModifyDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog body is a custom layout holding all three thresholds. Only yellow is
                // tied to the seek bar; green and black are typed in.
                MessageDialog.show("修改报警距离", "")
                        .setCustomView(new OnBindView<MessageDialog>(R.layout.dialog_modify_distance) {
                            @Override
                            public void onBind(MessageDialog dialog, View v) {
                                TextView sn = v.findViewById(R.id.sn);
                                EditText green = v.findViewById(R.id.green);
                                EditText yellow = v.findViewById(R.id.yellow);
                                EditText black = v.findViewById(R.id.black);
                                Button bt_ok = v.findViewById(R.id.bt_ok);
                                TextView tv_alert_dis = v.findViewById(R.id.tv_alert_dis);
                                SeekBar sb_alert_dis = v.findViewById(R.id.sb_alert_dis);

                                sn.setText("展机SN: " + holder.mItem.getPhoneSn());
                                // The fields start from the phone's saved alarm parameters. If it
                                // has none, they start at 1.5, 3.0 and 10.0, which matches the
                                // 3-meter default shown on the card.
                                if (holder.mItem.getPhoneAlarmParam() != null) {
                                    green.setText(holder.mItem.getPhoneAlarmParam().getGreen());
                                    yellow.setText(holder.mItem.getPhoneAlarmParam().getYellow());
                                    tv_alert_dis.setText(holder.mItem.getPhoneAlarmParam().getYellow() + "");
                                    // The bar counts half meters. A saved yellow of "2.5" is
                                    // parsed as a float and doubled, giving progress 5.
                                    sb_alert_dis.setProgress((int) (Float.valueOf(holder.mItem.getPhoneAlarmParam().getYellow()) * 2));
                                    black.setText(holder.mItem.getPhoneAlarmParam().getBlack());
                                } else {
                                    green.setText("1.5");
                                    yellow.setText("3.0");
                                    tv_alert_dis.setText("3.0");
                                    sb_alert_dis.setProgress(6);
                                    black.setText("10.0");
                                }

                                // 进度条以0.5米为一档
                                sb_alert_dis.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        // Converts progress back to meters: progress 7 gives 3.5.
                                        // Locale.US keeps the decimal point a dot whatever the
                                        // device locale. Moving the bar overwrites anything typed
                                        // in the yellow field.
                                        float distance = progress / (float) 2;
                                        tv_alert_dis.setText(String.format(Locale.US, "%.1f", distance));
                                        yellow.setText(String.format(Locale.US, "%.1f", distance));
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                    }
                                });

                                bt_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The values are sent as the raw strings the user typed,
                                        // not as parsed floats, so "3" stays "3" rather than
                                        // becoming "3.0".
                                        String g = green.getText().toString();
                                        String y = yellow.getText().toString();
                                        String b = black.getText().toString();
                                        try {
                                            // Rejects any value of 100 or more. Text that does not
                                            // parse, including an empty field, throws
                                            // NumberFormatException and gets the same toast. In
                                            // both cases the dialog stays open for correction.
                                            if (Float.parseFloat(g) >= 100 || Float.parseFloat(y) >= 100 || Float.parseFloat(b) >= 100) {
                                                ToastUtils.showShort("请输入100以内的数字");
                                                return;
                                            }
                                        } catch (NumberFormatException e) {
                                            ToastUtils.showShort("请输入100以内的数字");
                                            return;
                                        }
                                        // The request is only started here. The dialog closes at
                                        // once, and the result arrives later as a toast and a
                                        // redraw of the row.
                                        updatePhoneAlarmParam(position, holder.mItem, g, y, b);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                return false;
                            }
                        });
            }
        });
        //解除布防
        holder.btStopWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt depends on the current status. Status 1 (not armed) asks whether to
                // start arming; any other value warns that stopping is logged.
                MessageDialog.show("警告", holder.mItem.getStatus() == 1 ? "确定要开启布防吗?" : "此操作有风险，将被记录操作日志。\n确定要停止布防吗？", "确定", "取消")
                        .setCancelable(true)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                // stopWork flips whatever status holder.mItem has at the moment OK
                                // is pressed.
                                stopWork(position, holder.mItem);
                                return false;
                            }
                        });
            }
        });

        //布防状态提示
        holder.tlStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping this label, or either status pill below, only explains the state by
                // toast; nothing is sent.
                ToastUtils.showShort(holder.mItem.getStatus() == 0 ? "展机布防中" : "展机未布防");
            }
        });
        //蓝牙状态
        holder.llBleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.showShort(holder.mItem.getBleConnState() == 0 ? "展机蓝牙未连接，请检查：\n1、无线防盗app是否打开\n2、无线防盗主机是否正常" : "展机蓝牙已连接");
            }
        });
        //位置状态
        holder.llPositionStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.showShort(holder.mItem.getPositionState() == 0 ? "展机防盗信号丢失，请检查：\n1、无线防盗app是否打开\n2、无线防盗主机是否正常" : "展机防盗信号正常");
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts straight from the shared list, the same size the bind guard compares against.
        return phoneList.size();
    }

    /**
     * Caches the row's views from its view binding so each bind can set them without lookups.
     * mItem is reassigned on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LmtPhone mItem;

        public ImageView online;
        public ImageView status;
        public ImageView positionStatus;

        //自定义三角标签
        private TriangleLabelView tlOnline;
        private TriangleLabelView tlStatus;

        public final TextView sn;
        public final TextView phoneType;
        public final TextView phoneIp;
        public final TextView hostId;
        public final TextView dist;
        public final TextView appVer;
        public final Button btDel;
        public final Button btStopWork;
        public final Button btCallPhone;
        public final Button btModifyDistance;
        public final TextView tvBleStatus;
        private LinearLayout llBleStatus;
        public final TextView tvPositionStatus;
        private LinearLayout llPositionStatus;

        public ViewHolder(FragmentPhoneItemBinding binding) {
            super(binding.getRoot());

            this.online = binding.online;
            this.tlOnline = binding.tlOnline;

            this.tlStatus = binding.tlStatus;

            this.tvBleStatus = binding.tvBleStatus;
            this.sn = binding.sn;
            this.appVer = binding.appVer;
            this.dist = binding.dist;
            this.status = binding.status;
            this.llBleStatus = binding.llBleStatus;
            this.tvPositionStatus = binding.tvPositionStatus;
            this.llPositionStatus = binding.llPositionStatus;
            this.phoneType = binding.phoneType;
            this.phoneIp = binding.phoneIp;
            this.hostId = binding.hostId;
            this.btDel = binding.btDel;
            this.btStopWork = binding.btStopWork;
            this.btCallPhone = binding.btCallPhone;
            this.btModifyDistance = binding.btModifyDistance;
        }


    }

    /**
     * Deletes the phone on the server. Any response that reaches onResponse counts as success and
     * is not inspected. On failure 操作失败 is shown and the card stays.
     */
    private void delPhone(int position, LmtPhone phone) {

        String url = Common.API_URL + "delPhone";
        HashMap<String, Object> map = new HashMap<>();

        map.put("phoneId", phone.getPhoneId());

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                // Rather than removing the row here, this posts reload requests for both the phone
                // list and the host list. The card goes away only when whoever handles those
                // events refreshes the data.
                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST", ""));
                EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST", ""));
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");

            }
        });
    }

    /**
     * Builds a 23-byte command: fixed bytes at 0 and 1, then 20 bytes copied from the phone id
     * into 2 through 21, then a fixed byte at 22. The phone is read from phoneList at position.
     */
    private void callPhone(int position, LmtPhone phone) {

        byte[] cmd = new byte[23];
        cmd[0] = (byte) 0xAA;
        cmd[1] = (byte) 0x04;
        CommUtil.arraycopy(phoneList.get(position).getPhoneId(), 0, cmd, 2, 20);
        cmd[22] = 0x0D;

        // The same command goes out twice: once published on an MQTT topic named after the phone
        // id, and once as a UDP datagram to the phone's IP on port 8888. No reply is awaited on
        // either.
        MqttUtil.getInstance().publish("/lmt/phone/" + phoneList.get(position).getPhoneId(), 2, cmd, false);

        UdpUtil.getInstance().sendMessage(cmd, phoneList.get(position).getPhoneIp(), 8888);
    }

    /**
     * Saves the three thresholds on the server. On success it copies them into the phone's
     * LmtPhoneAlarmParam, creating one if the phone had none, and redraws that row so the card's
     * distance text shows the new yellow value.
     */
    private void updatePhoneAlarmParam(int position, LmtPhone phone, String green, String yellow, String black) {

        String url = Common.API_URL + "updatePhoneAlarmParam";
        HashMap<String, Object> map = new HashMap<>();

        map.put("phoneId", phone.getPhoneId());
        map.put("green", green);
        map.put("yellow", yellow);
        map.put("black", black);
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ToastUtils.showShort("操作成功");
                if (phone.getPhoneAlarmParam() == null) {
                    phone.setPhoneAlarmParam(new LmtPhoneAlarmParam());
                }
                phone.getPhoneAlarmParam().setGreen(green);
                phone.getPhoneAlarmParam().setYellow(yellow);
                phone.getPhoneAlarmParam().setBlack(black);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // notifyItemChanged must run on the main thread, hence runOnUiThread; the
                        // thread the response callback runs on is not assumed.
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");
            }
        });
    }

    /**
     * Requests the opposite of the current status: status 1 sends 0, and status 0 or any other
     * value sends 1. The value is worked out once for the request map and again into status for
     * the callback, both from the same unchanged phone.
     */
    private void stopWork(int position, LmtPhone phone) {

        String url = Common.API_URL + "updatePhone";
        HashMap<String, Object> map = new HashMap<>();

        map.put("phoneId", phone.getPhoneId());
        map.put("hostId", phone.getHostId());
        map.put("status", phone.getStatus() == 1 ? 0 : 1);

        int status = phone.getStatus() == 1 ? 0 : 1;
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ToastUtils.showShort("操作成功");
                // Only the phone the request was sent for changes (the list may have been reloaded
                // meanwhile). Set and redrawn through runOnUiThread because RecyclerView must be
                // notified on the main thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        phone.setStatus(status);
                        // Redraws every row, not just the one that changed.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");
            }
        });
    }
}
