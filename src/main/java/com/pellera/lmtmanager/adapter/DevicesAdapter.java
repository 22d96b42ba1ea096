/*
 * Adapts a Bluetooth device list to the platform's two-line list rows, with the name coming from
 * CommUtil.getBleName and the address from the device.
 */
package com.pellera.lmtmanager.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellera.common.utils.CommUtil;

import java.util.List;

/**
 * Rows of the scanned Bluetooth devices: name over address. The list is kept by reference, so the
 * caller changes it and then calls notifyDataSetChanged.
 */
public class DevicesAdapter extends BaseAdapter {

    private List<BluetoothDevice> devices;
    Context context;

    public DevicesAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor fails here with NullPointerException.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id identifies a device only until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, which works because every row is the same
        // simple_list_item_2 layout with text1 and text2.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // If the list shrinks before notifyDataSetChanged runs, this get can throw
        // IndexOutOfBoundsException.
        BluetoothDevice device = devices.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(CommUtil.getBleName(context, device));
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
        return view;
    }
}
