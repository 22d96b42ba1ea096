/*
 * Sends UDP datagrams and receives them on one listening port, through a singleton whose sockets
 * are shared. Sends run on pooled threads and create the send socket on first use. init stores the
 * listening port and starts a loop that posts each received packet to EventBus. closeSocket
 * cancels that loop and closes both sockets, which the next send or init creates again.
 */
package com.pellera.common.utils;

import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.pellera.common.utils.eventbus.EventBusMsg;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;

/**
 * UDP发送指令和接收数据的工具类
 */
public class UdpUtil {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    static volatile UdpUtil udpUtil;
    private String TAG = "UdpUtil";

    DatagramSocket mSocketSend;
    DatagramSocket mSocketRecv;

    Future future;

    int localPort = 0;
    int serverPort = 0;

    public static UdpUtil getInstance() {

        if (udpUtil == null) {
            synchronized (UdpUtil.class) {
                if (udpUtil == null) {
                    udpUtil = new UdpUtil();
                }
            }
        }
        return udpUtil;
    }

    /**
     * Each call submits another receive loop. A new port takes effect only after closeSocket has
     * cleared the existing receive socket.
     */
    public void init(int port) {
        this.serverPort = port;
        receiveMessage();
    }

    //Ip, port-----------接收方的地址和监听的端口
    public void sendMessage(String msg, String ip, int port) {
        // Encodes with the platform default charset.
        byte[] data = msg.getBytes();
        sendMessage(data, ip, port);
    }

    /*****************************************
     * @param data---------发送的数据
     * @param ip---------发送数据给这个ip 的服务器
     * @param destServerCmdRcvPort-----------接收方监听的端口
     ****************************************/
    public void sendMessage(byte[] data, String ip, int destServerCmdRcvPort) {

        ThreadUtils.getCachedPool().submit(new Runnable() {
            @Override
            public void run() {

                try {

                    // When CommUtil.isAvailable() returns false, the message is dropped without an
                    // error.
                    if (CommUtil.isAvailable() == false) {
                        return;
                    }

                    // Locking the instance makes concurrent first sends share one socket instead
                    // of each creating its own.
                    synchronized (UdpUtil.this) {
                        if (mSocketSend == null) {
                            //端口0, 表示让客户端自行分配一个端口
                            mSocketSend = new DatagramSocket(localPort);
                        }
                    }

                    int dataLen = data.length;

                    InetAddress address = InetAddress.getByName(ip);   //创建发送方的ip的地址信息对象。
                    DatagramPacket dp = new DatagramPacket(data, dataLen, address, destServerCmdRcvPort);       //创建数据包对象封装数据
                    mSocketSend.send(dp);              //通过 udpSocket服务，将 数据包发出。
                } catch (Exception e) {
                    Log.e(TAG, "udp send error: ", e);
                }
            }
        });
    }

    //向本网段1~254逐个发送
    public void sendBroadCast(byte[] buf) {

        // Sends one datagram to each host .1 to .254 that shares the broadcast address's first
        // three parts, always on port 8888; e.g. a.b.c.255 gives a.b.c.1 through a.b.c.254. Each
        // send is a separate pooled task. An address with fewer than three dot-separated parts
        // throws, and the exception is caught and printed.
        try {
            NetworkUtils.getBroadcastIpAddress();
            for (int i = 1; i <= 254; i++) {
                String[] split = NetworkUtils.getBroadcastIpAddress().split("\\.");
                String serverIP = String.format("%s.%s.%s.%s", split[0], split[1], split[2], i);
                sendMessage(buf, serverIP, 8888);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void receiveMessage() {
        Log.d(TAG, "start receiveMessage: ");
        future = ThreadUtils.getCachedPool().submit(new Runnable() {
            public void run() {

                try {
                    // 创建一个DatagramSocket对象并指定一个端口号，注意，如果客户端需要接收服务器的返回数据,还需要使用这个端口号来receive
                    if (mSocketRecv == null) {
                        // Bound only once; a socket left from an earlier init is reused and keeps
                        // its port.
                        mSocketRecv = new DatagramSocket(serverPort);
                    }

                    // The loop ends on interrupt, or when closeSocket closes the socket, which
                    // makes the blocked receive throw into the catch below.
                    while (Thread.currentThread().isInterrupted() == false) {

                        // 创建一个byte类型的数组，用于存放接收到的数据
                        byte[] buffer = new byte[1024];

                        // 创建一个空的DatagramPacket对象
                        DatagramPacket socketPacket = new DatagramPacket(buffer, buffer.length);

                        // 用udpSocket的receive方法把接收到的数据存入packet中，若无数据到来程序会一直停留在这个地方
                        mSocketRecv.receive(socketPacket);

                        // A new 1024-byte buffer per packet lets subscribers keep the posted
                        // packet without it being overwritten; longer datagrams are cut to 1024
                        // bytes.
                        EventBus.getDefault().post(new EventBusMsg("UDP_DATA", socketPacket));

                        // An interrupt from closeSocket during this sleep also ends the loop
                        // through the catch.
                        Thread.sleep(100);  //暂停100ms后继续接收
                    }
                } catch (Exception e) {
                    Log.e(TAG, "udp read error: " + Log.getStackTraceString(e));
                }

            }
        });

    }

    public void closeSocket() {
        Log.d(TAG, "closeSocket: ");
        // cancel(true) interrupts the loop thread. Closing the sockets then unblocks a pending
        // receive, and setting them to null lets the next send or init create new ones.
        if (future != null)
            future.cancel(true);
        if (mSocketSend != null) {
            mSocketSend.close();
            mSocketSend = null;
        }
        if (mSocketRecv != null) {
            mSocketRecv.close();
            mSocketRecv = null;
        }
    }


}
