/*
 * Listens as an RFCOMM server and serves one connected client at a time, passing received data
 * through EventBus. startListen closes any earlier listening socket, opens a new insecure one on
 * the shared UUID named with the Android ID, and runs an accept loop on a pooled thread. While the
 * current client socket reports connected the loop waits a second and checks again instead of
 * accepting. Each accepted socket goes to readData, which posts every chunk of 2 or more bytes as
 * BT_SOCKET_RECEIVE with the device. sendMsg writes to the latest accepted client and
 * getConnectDevice reports its device; the loop ends when accept throws, as after stopListen
 * closes the listening socket.
 */
package com.pellera.common.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.DeviceUtils;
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

public class BtSocketServer {
    /**
     * Created lazily by getInstance; volatile so double-checked locking publishes a fully built
     * object.
     */
    static volatile BtSocketServer mInstance;
    final String TAG = "BtSocketServer";
    Context context;
    private volatile BluetoothSocket mClientSocket;
    private volatile BluetoothServerSocket mServerSocket;
    private volatile BluetoothDevice remoteDevice;
    private BluetoothAdapter mBluetoothAdapter;
    private InputStream in;
    private OutputStream out;
    private Object lock = new Object();

    public BtSocketServer(Context context) {
        this.context = context;
    }

    public static BtSocketServer getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BtSocketServer.class) {
                if (mInstance == null) {
                    mInstance = new BtSocketServer(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 开启监听连接线程
     */
    public void startListen() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Closing the earlier listening socket makes a pending accept in an old loop throw, ending
        // that loop.
        stopListen();
        MyLog.e(TAG, "startListen");
        try {
            if (!XXPermissions.isGranted(context, "android.permission.BLUETOOTH_CONNECT")) {
                return;
            }
            // A second check through the platform API; either check failing returns before any
            // socket or loop exists.
            if (ActivityCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                MyLog.e(TAG, "checkSelfPermission error");
                return;
            }
            // The service record name is "phone_" followed by this device's Android ID, so clients
            // can tell phones apart.
            mServerSocket = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("phone_" + DeviceUtils.getAndroidID(), Common.MYUUID_D);
            MyLog.d(TAG, "BluetoothService: " + mServerSocket.toString());
        } catch (IOException e) {

            e.printStackTrace();
        }

        ThreadUtils.getCachedPool().submit(new Runnable() {
            @Override
            public void run() {
                for (; ; ) {
                    // One client at a time: while it stays connected the loop rechecks each second
                    // instead of calling accept.
                    if (mClientSocket != null && mClientSocket.isConnected()) {
                        Log.e(TAG, "run: 已有设备连接，忽略1s");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    try {
                        // Blocks until a client connects; the field is read on each pass, so the
                        // loop uses the latest listening socket.
                        mClientSocket = mServerSocket.accept();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any accept failure, including the close done by stopListen, ends this
                        // loop for good until startListen runs again.
                        break;
                    }
                    if (mClientSocket != null) {
                        // Kept for getConnectDevice and for the events readData posts.
                        remoteDevice = mClientSocket.getRemoteDevice();
                        MyLog.e(TAG, "客户端已连接: " + remoteDevice.getName() + " addr:" + remoteDevice.getAddress());
                        readData(mClientSocket);
                    }
                }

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

                    while (socket != null && socket.isConnected()) {

                        // Reads under 2 bytes are not posted; each chunk holds at most 1024 bytes.
                        if ((length = in.read(buffer)) < 2) {
                            continue;
                        }
                        // An exact-length copy, because buffer is overwritten by the next read.
                        byte[] data = new byte[length];

                        System.arraycopy(buffer, 0, data, 0, length);
                        EventBus.getDefault().post(new MessageEvent("BT_SOCKET_RECEIVE", remoteDevice, data));

                    }
                } catch (IOException e) {
                    MyLog.e(TAG, "IOException: " + e.toString());
                } finally {
                    try {
                        in.close();
                        // Once this socket is closed it reports not connected, so the accept loop
                        // stops waiting and accepts the next client.
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Only the listening socket is closed; a connected client socket stays open and the field
     * keeps its old reference.
     */
    public void stopListen() {
        MyLog.e(TAG, "stopListen");
        try {
            if (mServerSocket != null)
                mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendMsg(String msg) {
        sendMsg(msg.getBytes());
    }

    public void sendMsg(final byte[] bytes) {
        ThreadUtils.getCachedPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes to the most recently accepted client socket as it stands when the
                    // task runs.
                    out = mClientSocket.getOutputStream();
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
                        mClientSocket.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the device of the last accepted client, still set after that client disconnects, and
     * null before any accept.
     */
    public BluetoothDevice getConnectDevice() {
        return remoteDevice;
    }
}
