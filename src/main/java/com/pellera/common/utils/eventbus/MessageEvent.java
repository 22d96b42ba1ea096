/*
 * Each constructor fills one group of fields and leaves the others null: a text event has no
 * device or bytes, and a Bluetooth event has null content, so receivers pick fields by message.
 */
package com.pellera.common.utils.eventbus;

import android.bluetooth.BluetoothDevice;

/**
 * EventBus消息: message为类型, content为文本内容, 蓝牙消息带设备和数据
 */
public class MessageEvent {
    public String message;
    public String content;
    public BluetoothDevice bluetoothDevice;
    public byte[] bytes;

    public MessageEvent(String message, String content) {
        this.message = message;
        this.content = content;
    }

    public MessageEvent(String message, BluetoothDevice bluetoothDevice, byte[] bytes) {
        this.message = message;
        this.bluetoothDevice = bluetoothDevice;
        this.bytes = bytes;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * Returns the array passed to the constructor, not a copy.
     */
    public byte[] getBytes() {
        return bytes;
    }
}
