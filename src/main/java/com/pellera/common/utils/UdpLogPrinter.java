/*
 * Implements xlog's Printer to send each log line as a UDP broadcast while the printer is switched
 * on. println adds the level and time as a prefix. udpBroadcast then sends the text from a pooled
 * thread through a fresh socket to the limited broadcast address on remotePort.
 */
package com.pellera.common.utils;

import com.blankj.utilcode.util.ThreadUtils;
import com.elvishew.xlog.printer.Printer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义打印器
 * 开启后将日志通过UDP广播发出
 */
public class UdpLogPrinter implements Printer {

    private String TAG = "UdpLogPrinter";
    /**
     * Off by default, and nothing in this class switches it on, so it must be set from elsewhere
     * in the package.
     */
    boolean isOn = false;
    int remotePort = 6666;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");


    @Override
    public void println(int logLevel, String tag, String msg) {
        if (isOn == false) return;

        // Errors are ignored so that logging never throws into the caller.
        try {

            String timestamp = sdf.format(new Date());
            // E.g. level 3, tag Net and message hi give "3 12:00:01.250 Net hi".
            msg = String.format("%s %s %s %s", logLevel, timestamp, tag, msg);

            udpBroadcast(msg);
        } catch (Exception ex) {
        }
    }

    private void udpBroadcast(String msg) {

        ThreadUtils.getCachedPool().submit(new Runnable() {
            public void run() {

                // A new socket per line, closed by try-with-resources after the send; send errors
                // are only printed.
                try (DatagramSocket mSocketSend = new DatagramSocket()) {
                    // 发送广播报文
                    byte[] sendData = msg.getBytes();
                    InetAddress targetAddress = InetAddress.getByName("255.255.255.255");
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, targetAddress, remotePort);
                    mSocketSend.send(sendPacket);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });

    }


}
