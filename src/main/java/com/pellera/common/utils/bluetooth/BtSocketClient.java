/*
 * Keeps one RFCOMM client link to a remote Bluetooth device, chosen by address, and passes its
 * traffic through EventBus. connect opens an insecure RFCOMM socket on the shared service UUID and
 * connects it on a pooled thread. On success it posts BT_GATT_CONNECT_OK and hands the socket to
 * readData, which posts each received chunk as BT_SOCKET_RECEIVE with the device. sendMsg writes
 * bytes on the pool through the current socket. mServerSocket is the shared state: connect sets
 * it, disconnect closes and clears it, and the connect and read threads clear it when their own
 * socket ends, so a later connect to the same device is not ignored.
 */
package com.pellera.common.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.pellera.common.Common;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.OutputStringUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

public class BtSocketClient {
    /**
     * Created lazily by getInstance; volatile so the double-checked locking there publishes a
     * fully built object to other threads.
     */
    static volatile BtSocketClient mInstance;
    final String TAG = "BtSocketClient";
    BluetoothDevice remoteDevice;
    private volatile BluetoothSocket mServerSocket;
    private BluetoothAdapter mBluetoothAdapter;
    private InputStream in;
    private OutputStream out;
    private Context context;

    public BtSocketClient(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is the one kept; later calls get that same object whatever
     * context they pass.
     */
    public static BtSocketClient getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BtSocketClient.class) {
                if (mInstance == null) {
                    mInstance = new BtSocketClient(context);
                }
            }
        }
        return mInstance;
    }

    private Object lock = new Object();

    public void connect(String deviceId) {
        MyLog.e(TAG, "connect: " + deviceId);
        // A set socket to the same address, compared ignoring case, makes the call a no-op even
        // while that socket is still connecting; remoteDevice is always assigned before
        // mServerSocket, so it is non-null here.
        if (mServerSocket != null && deviceId.equalsIgnoreCase(remoteDevice.getAddress())) {
            Log.e(TAG, "connect: 已连接，忽略");
            return;
        }
        // A link to another device is closed first; its reader ends with it.
        disconnect();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        remoteDevice = mBluetoothAdapter.getRemoteDevice(deviceId);
        try {
            // Without BLUETOOTH_CONNECT the method returns after the disconnect above, leaving no
            // socket.
            if (!XXPermissions.isGranted(context, "android.permission.BLUETOOTH_CONNECT")) {
                return;
            }
            mServerSocket = remoteDevice.createInsecureRfcommSocketToServiceRecord(Common.MYUUID_D);
        } catch (IOException e) {

            e.printStackTrace();
            return;
        }
        // Captured in a local so the worker acts on this socket even if a later connect or
        // disconnect replaces mServerSocket meanwhile.
        final BluetoothSocket socket = mServerSocket;

        ThreadUtils.getCachedPool().submit(new Runnable() {
            @Override
            public void run() {
                // An active discovery scan slows an RFCOMM connect, so it is cancelled first.
                mBluetoothAdapter.cancelDiscovery();
                try {
                    // Blocks until the link is up or fails, which is why this runs on a pooled
                    // thread rather than the caller's.
                    socket.connect();

                } catch (Exception e) {
                    MyLog.e(TAG, "run: " + e.toString());
                    try {
                        socket.close();
                    } catch (IOException closeException) {
                        e.printStackTrace();
                    }
                    // the failed socket is dropped, so connect may try the device again
                    if (mServerSocket == socket) mServerSocket = null;
                    return;
                }
                MyLog.w(TAG, "mServerSocket连接成功: ");
                EventBus.getDefault().post(new MessageEvent("BT_GATT_CONNECT_OK", remoteDevice, null));
                // Reading moves to another pooled thread, and this connect task ends.
                readData(socket);
            }
        });
    }


    private void readData(BluetoothSocket socket) {
        ThreadUtils.getCachedPool().submit(new Runnable() {
            int length;

            byte[] buffer = new byte[1024];

            @Override
            public void run() {
                try {
                    in = socket.getInputStream();
                    out = socket.getOutputStream();

                    while (socket != null && socket.isConnected()) {
                            // A read of fewer than 2 bytes is skipped, so a lone byte is never
                            // posted; a 1024-byte buffer caps each chunk.
                            if ((length = in.read(buffer)) < 2) {
                                continue;
                            }
                            // A copy of exactly length bytes lets each event own its data while
                            // buffer is reused by the next read; a 5-byte read posts a 5-byte
                            // array.
                            byte[] data = new byte[length];

                            System.arraycopy(buffer, 0, data, 0, length);
                            EventBus.getDefault().post(new MessageEvent("BT_SOCKET_RECEIVE", remoteDevice, data));

                    }
                } catch (IOException e) {
                    // An IOException ends the loop, for example when disconnect closes the socket
                    // under a blocked read.
                    MyLog.e(TAG, "IOException: " + e.toString());
                } finally {
                    // a link that ended is dropped, so connect may open it again
                    if (mServerSocket == socket) mServerSocket = null;
                    try {
                        in.close();
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Encodes with the platform default charset.
     */
    public void sendMsg(String msg) {
        sendMsg(msg.getBytes());
    }

    public void sendMsg(final byte[] bytes) {
        ThreadUtils.getCachedPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses whichever socket mServerSocket holds when the task runs, not when
                    // sendMsg was called.
                    out = mServerSocket.getOutputStream();
                    if (out != null) {
                        out.write(bytes);
                        out.flush();
                        MyLog.e(TAG, "sendMsg: " + OutputStringUtil.toHexString(bytes));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // the connection is only closed when sending fails
                    try {
                        out.close();
                        mServerSocket.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        });
    }

    public void disconnect(){
        try {
            // Closing makes the reader's blocked read throw, so its finally block closes the
            // stream; the field is cleared only after close returns.
            if (mServerSocket != null){
                mServerSocket.close();
            }
            mServerSocket = null;
        } catch (IOException e) {
            MyLog.e(TAG, "close: " + e.toString());
        }
    }
}
