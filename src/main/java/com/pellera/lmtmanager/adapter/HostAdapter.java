/*
 * Shows each LmtHost as a RecyclerView card and turns the card's buttons into actions on that
 * host. onBindViewHolder fills a ViewHolder from the host at its position and attaches every
 * listener. Confirmation dialogs then lead to HTTP calls (stopWork, delHost), to 23-byte frames
 * sent over both MQTT and UDP, or to AddHostActivity and HostPhonesActivity. The adapter keeps the
 * very list object its caller passed in, so what it shows depends on that list and on notify
 * calls. A delete does not touch the list; it posts a GET_HOST_LIST event instead.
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
import com.pellera.common.model.LmtHost;
import com.pellera.common.model.LmtPhone;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.UdpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.FragmentHostItemBinding;
import com.pellera.lmtmanager.ui.host.AddHostActivity;
import com.pellera.lmtmanager.ui.host.HostPhonesActivity;
import com.pellera.lmtmanager.utils.MqttUtil;
import com.pellera.lmtmanager.view.TriangleLabelView;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HostAdapter extends RecyclerView.Adapter<HostAdapter.ViewHolder> {
	/**
	 * The constructor stores this reference without copying it. getItemCount and every bind and
	 * click read its current contents.
	 */
	private List<LmtHost> hostList;
	private String TAG = "HostAdapter";
	/**
	 * Used for drawables, colors and Intents, and in stopWork for runOnUiThread. The constructor
	 * only accepts a FragmentActivity.
	 */
	Activity context;

	public HostAdapter(FragmentActivity context, List<LmtHost> items) {
		hostList = items;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		return new ViewHolder(FragmentHostItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// If the list has shrunk below this position, the holder keeps whatever it showed before
		// instead of failing in get.
		if (hostList.size() <= position) {
			return;
		}
		holder.mItem = hostList.get(position);

		// Only an online state of exactly 1 counts as online, for both the switch drawable and the
		// green 在线 triangle label. Any other value shows red 离线.
		holder.online.setImageDrawable(context.getDrawable(hostList.get(position).getOnlineState() == 1 ?
				 R.drawable.switch_ios_track_on : R.drawable.switch_ios_track_off));
		holder.tlOnline.setPrimaryText(holder.mItem.getOnlineState() == 1 ? "在线" : "离线");
		holder.tlOnline.setTriangleBackgroundColor(context.getColor(holder.mItem.getOnlineState() == 1 ?
				 R.color.colorGreen4FBB8B : R.color.colorRedfff93333));
		holder.mIdView.setText(hostList.get(position).getHostId());
		holder.mNameView.setText(hostList.get(position).getHostName());
		List<LmtPhone> lmtPhoneList = hostList.get(position).getLmtPhoneList();
		// A host whose phone list is null shows "0台" rather than failing.
		holder.mPhoneView.setText((lmtPhoneList == null ? 0 : lmtPhoneList.size()) + "台");
		holder.hostType.setText(hostList.get(position).getHostType());
		holder.hostIp.setText(hostList.get(position).getWifiIp());
		// For example, softVer "1.2" and bleVer "3" display as "v1.2_3".
		holder.hostVer.setText("v" + hostList.get(position).getSoftVer()+ "_" + hostList.get(position).getBleVer());

		// Holders are recycled, so both branches set visibility explicitly; otherwise a card
		// reused after a type-B host would keep its buttons hidden. A null host type takes the
		// else branch. With A1 = -60 both branches show "报警信号:-60dBm".
		if("B".equalsIgnoreCase(hostList.get(position).getHostType())){
			holder.btPhones.setVisibility(View.GONE);
			holder.btChange.setVisibility(View.GONE);
			holder.btCall.setVisibility(View.GONE);
			holder.llHostCnt.setVisibility(View.GONE);
			holder.alarmSignal.setText("报警信号:" + hostList.get(position).getA1() + "dBm");
		}else {
			holder.btPhones.setVisibility(View.VISIBLE);
			holder.btChange.setVisibility(View.VISIBLE);
			holder.btCall.setVisibility(View.VISIBLE);
			holder.llHostCnt.setVisibility(View.VISIBLE);
			holder.alarmSignal.setText("报警信号:" + hostList.get(position).getA1() + "dBm");
		}

		// Status 0 shows the bfz image, a green 布防中 label and a 解除布防 button. Status 1 shows wbf,
		// red 未布防 and 开启布防. Any other value gets bfz, red 未布防 and 解除布防.
		holder.status.setImageDrawable(
				context.getResources().getDrawable(hostList.get(position).getStatus() == 1 ?
				R.mipmap.wbf : R.mipmap.bfz));
		holder.tlStatus.setPrimaryText(holder.mItem.getStatus() == 0 ? "布防中" : "未布防");
		holder.tlStatus.setTriangleBackgroundColor(context.getColor(holder.mItem.getStatus() == 0 ?
				R.color.colorGreen4FBB8B : R.color.colorRedfff93333));
		holder.btStopWork.setText(hostList.get(position).getStatus() == 1 ? "开启布防" : "解除布防");

		// Each bind replaces the listeners left on a recycled holder. Some listeners read
		// hostList.get(position) when clicked; others read holder.mItem.
		holder.btCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callHost(hostList.get(position));
			}
		});
		holder.llRoot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the llRoot click listener below does
				// not also open the editor.
				MessageDialog.show("删除提示", String.format("确定要删除主机\"%s\"吗？",
								hostList.get(position).getHostName()), "确定", "取消")
						.setCancelable(true)
						.setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
							@Override
							public boolean onClick(MessageDialog baseDialog, View v) {
								delHost(position, holder.mItem);
								return false;
							}
						});
				return true;
			}
		});
		holder.btDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same deletion path as the long press, but the prompt omits the host name.
				MessageDialog.show("删除提示", "确定要删除主机吗？", "确定", "取消")
						.setCancelable(true)
						.setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
							@Override
							public boolean onClick(MessageDialog baseDialog, View v) {
								delHost(position, holder.mItem);
								return false;
							}
						});
			}
		});
		holder.btChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing passes only the id, name and A1 as separate extras. A plain row click
				// instead passes the whole host as JSON under "data".
				Intent intent = new Intent(context, AddHostActivity.class);
				intent.putExtra("oldHostId", holder.mItem.getHostId());
				intent.putExtra("oldHostName", holder.mItem.getHostName());
				intent.putExtra("oldHostA1", holder.mItem.getA1());

				ActivityUtils.startActivity(intent);
			}
		});
		holder.btPhones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HostPhonesActivity.class);
				intent.putExtra("hostId", holder.mItem.getHostId());
				intent.putExtra("hostName", holder.mItem.getHostName());
				ActivityUtils.startActivity(intent);
			}
		});
		holder.btStopWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prompt follows the current status: status 1 asks to arm; anything else warns
				// that the action is logged. stopWork then sends the opposite value.
				MessageDialog.show("警告", holder.mItem.getStatus() == 1 ? "确定要开启布防吗?" : "此操作有风险，将被记录操作日志。\n确定要停止布防吗？",
						"确定", "取消").setCancelable(true).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
					@Override
					public boolean onClick(MessageDialog baseDialog, View v) {
						stopWork(position, holder.mItem);
						return false;
					}
				});
			}
		});
		holder.btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.show("警告", "确定要解除主机报警吗",
						"确定", "取消").setCancelable(true).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
					@Override
					public boolean onClick(MessageDialog baseDialog, View v) {
						// Frame layout: bytes 0 and 1 are fixed, bytes 2 through 21 receive 20
						// bytes of the host id through CommUtil.arraycopy, and byte 22 is fixed.
						// It goes out both through MQTT on "/lmt/host/" plus the id and by UDP to
						// the host's Wi-Fi IP on port 8888.
						byte[] data = new byte[23];
						data[0] = (byte) 0xAA;
						data[1] = (byte) 0x00;
						CommUtil.arraycopy(hostList.get(position).getHostId(), 0, data, 2, 20);
						data[22] = 0x0D;
						MqttUtil.getInstance().publish("/lmt/host/" + hostList.get(position).getHostId(), 2, data, false);
						UdpUtil.getInstance().sendMessage(data, hostList.get(position).getWifiIp(), 8888);
						return false;
					}
				});
			}
		});
		holder.llRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddHostActivity.class);
				intent.putExtra("data", GsonUtils.toJson(holder.mItem));
				ActivityUtils.startActivity(intent);
			}
		});
		holder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.showLong(holder.mItem.getStatus() == 0 ? "主机布防中" : "主机未布防");
			}
		});
		holder.hostType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.showLong(holder.mItem.getHostType() + "主机");
			}
		});

	}

	private void callHost(LmtHost host) {
		Log.d(TAG, "callHost: ");
		// Same 23-byte layout and the same two send paths as the alarm-clear frame, but with a
		// different second byte. Bytes 2 to 21 stay zero, so the host is picked out only by the
		// MQTT topic and the UDP address.
		byte[] data = new byte[23];
		data[0] = (byte) 0xAA;
		data[1] = (byte) 0x04;
		data[22] = 0x0D;
		MqttUtil.getInstance().publish("/lmt/host/" + host.getHostId(), 2, data, false);
		UdpUtil.getInstance().sendMessage(data, host.getWifiIp(), 8888);
	}

	@Override
	public int getItemCount() {
		// Counts the shared list as it is now, so bind's size guard only matters if the list
		// changes before a bind.
		return hostList.size();
	}

	/**
	 * Holds the card's views, taken once from the binding. mItem is reassigned on every bind, and
	 * the click listeners read the host through it.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		private TriangleLabelView tlOnline;
		private TriangleLabelView tlStatus;
		private final ImageView online;
		private final ImageView status;
		private TextView alarmSignal;
		private TextView xy;
		public final TextView mIdView;
		public final TextView mPhoneView;
		public final TextView hostIp;
		public final TextView hostVer;
		public final TextView mNameView;
		public final TextView hostType;
		public final Button btDel;
		public final Button btChange;
		public final Button btPhones;
		public final Button btStopWork;
		public final Button btCancel;
		public final Button btCall;
		public LinearLayout llHostCnt;
		private LinearLayout llRoot;
		public LmtHost mItem;

		public ViewHolder(FragmentHostItemBinding binding) {
			super(binding.getRoot());
			llRoot = binding.llRoot;
			llHostCnt = binding.llHostCnt;
			mIdView = binding.hostId;
			online = binding.online;
			tlOnline = binding.tlOnline;
			tlStatus = binding.tlStatus;
			status = binding.status;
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

	private void stopWork(int position, LmtHost item) {
		// Sends the inverse of the current status: 1 becomes 0, and 0 or any other value becomes
		// 1. For example, an armed host (status 0) is sent status 1 along with its id and type.
		String url = Common.API_URL + "updateHost";
		HashMap<String, Object> params = new HashMap<>();
		params.put("hostId", item.getHostId());
		params.put("hostType", item.getHostType());
		int status = item.getStatus() == 1 ? 0 : 1;
		params.put("status", status);

		OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params,
				new ResponseCallback() {
					@Override
					public void onResponse(String result) {
						ToastUtils.showShort("操作成功");
						// The local status changes only after the server responds, so a failed
						// request leaves the card as it was and shows 操作失败. Only the host the
						// request was sent for changes (the list may have been reloaded meanwhile),
						// on the main thread with the redraw, where notifyDataSetChanged must run.
						context.runOnUiThread(new Runnable() {
							public void run() {
								item.setStatus(status);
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

	private void delHost(int position, LmtHost item) {
		// The host is not removed from hostList here. On success, a MessageEvent "GET_HOST_LIST"
		// with an empty payload is posted so that a subscriber can reload. On failure only a toast
		// appears and the card stays.
		String url = Common.API_URL + "delHost";
		HashMap<String, Object> params = new HashMap<>();
		params.put("hostId", item.getHostId());
		OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params,
				new ResponseCallback() {
					@Override
					public void onResponse(String result) {
						EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST", ""));
					}

					@Override
					public void onFailure(Exception e) {
						ToastUtils.showShort("操作失败");
					}
				});
	}
}
