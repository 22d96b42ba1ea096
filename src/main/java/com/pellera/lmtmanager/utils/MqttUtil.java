/*
 * Wraps one process-wide Paho MqttAsyncClient. init replaces any earlier client, then blocks,
 * retrying the connect until it succeeds or the client is released or replaced. The volatile
 * client field is the shared state: publish, subscribe and unSubscribe read it once, and release
 * clears it. Each completed connect subscribes the store's topic again, and any message on a
 * /lmt/manager/ topic becomes four EventBus requests to refresh the alarm, host, phone and gateway
 * lists.
 */
package com.pellera.lmtmanager.utils;

import android.content.Context;
import android.util.Log;

import com.pellera.common.model.LmtUser;
import com.pellera.common.utils.MyLog;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

/**
 * MQTT工具类: 连接服务器(自动重连), 发布/订阅主题.
 * 连接成功(含重连)后订阅本店主题 /lmt/manager/<storeId>, 收到消息时通知各列表刷新.
 */
public class MqttUtil {

    /**
     * Double-checked locking; volatile makes a fully built instance visible to threads that skip
     * the synchronized block.
     */
    static volatile MqttUtil mqttUtil;
    private String TAG = "MqttUtil";

    /**
     * Volatile so that the retry loop in init, running on its own thread, sees release or a newer
     * init change the field and stops.
     */
    private volatile MqttAsyncClient client;

    public static MqttUtil getInstance() {
        if (mqttUtil == null) {
            synchronized (MqttUtil.class) {
                if (mqttUtil == null) {
                    mqttUtil = new MqttUtil();
                }
            }
        }
        return mqttUtil;
    }

    // 在线程池中调用, 阻塞直到连上; 首次连接失败时每5秒重试(Paho只在连上后断线时自动重连), release后停止
    public void init(Context ctx, String serverUri, String userName, String password, String clientId) {
        // Closes any earlier client first; its retry loop then ends, because client no longer
        // refers to it.
        release();
        MqttAsyncClient c;
        try {
            c = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        } catch (Exception e) {
            MyLog.e(TAG, "init error: " + Log.getStackTraceString(e));
            // If the client cannot be built, init returns with client still null, as release just
            // left it, so later calls only log.
            return;
        }
        c.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                MyLog.i(TAG, "connectComplete reconnect:%s, %s", reconnect, serverURI);
                // cleanSession: 每次连上都要重新订阅
                LmtUser user = LmtManagerApplication.user;
                // Before login there is no user, so nothing is subscribed here; LoginActivity
                // subscribes once login succeeds.
                if (user != null) {
                    subscribe("/lmt/manager/" + user.getStoreId());
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                MyLog.e(TAG, "connectionLost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                MyLog.d(TAG, "messageArrived %s: %s", topic, new String(message.getPayload()));
                // The payload is only logged; any message on a store topic refreshes all four
                // lists.
                if (topic.startsWith("/lmt/manager/")) {
                    EventBus.getDefault().post(new MessageEvent("GET_ALARM_LIST", ""));
                    EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST", ""));
                    EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST", ""));
                    EventBus.getDefault().post(new MessageEvent("GET_GATEWAY_LIST", ""));
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(userName);
        // A null password throws here, before any connect attempt.
        options.setPassword(password.toCharArray());
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        // Paho takes both values in seconds: a 10 s connect timeout and a 20 s keep-alive.
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(20);
        // Stored before connecting, so the loop can compare against it and subscribe from
        // connectComplete finds this client.
        client = c;
        // Each failed attempt waits up to the 10 s timeout, then sleeps 5 s, so retries come
        // roughly every 15 s while the broker is unreachable.
        while (client == c) {
            try {
                c.connect(options).waitForCompletion();
                MyLog.i(TAG, "connect ok: " + serverUri);
                return;
            } catch (Exception e) {
                MyLog.e(TAG, "connect error: " + e);
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // An interrupt ends the retries, just as release does.
                return;
            }
        }
    }

    // 异步发送, 不阻塞UI线程; 未连接时只记日志
    public void publish(String topic, int qos, byte[] payload, boolean retained) {
        // Reading the field once into a local keeps the null check and the call on the same
        // client, even if release runs in between.
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) {
            MyLog.e(TAG, "publish %s: mqtt not connected", topic);
            return;
        }
        try {
            // The call returns without waiting for delivery; errors thrown at once are logged and
            // the message is dropped.
            c.publish(topic, payload, qos, retained);
        } catch (Exception e) {
            MyLog.e(TAG, "publish error: " + Log.getStackTraceString(e));
        }
    }

    public void subscribe(String topic) {
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) {
            MyLog.e(TAG, "subscribe %s: mqtt not connected", topic);
            return;
        }
        try {
            // QoS 2 gives exactly-once delivery on the store topic.
            c.subscribe(topic, 2);
            MyLog.i(TAG, "subscribe: " + topic);
        } catch (Exception e) {
            MyLog.e(TAG, "subscribe error: " + Log.getStackTraceString(e));
        }
    }

    public void unSubscribe(String topic) {
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) {
            MyLog.e(TAG, "unSubscribe %s: mqtt not connected", topic);
            return;
        }
        try {
            c.unsubscribe(topic);
            MyLog.i(TAG, "unSubscribe: " + topic);
        } catch (Exception e) {
            MyLog.e(TAG, "unSubscribe error: " + Log.getStackTraceString(e));
        }
    }

    // 断开并关闭, 之后不再自动重连
    public synchronized void release() {
        // Clearing the field first stops init's retry loop, and other calls then see no client,
        // even if the disconnect below fails.
        MqttAsyncClient c = client;
        client = null;
        if (c == null) {
            return;
        }
        try {
            if (c.isConnected()) {
                // Waits at most 2 seconds for the disconnect to complete.
                c.disconnect().waitForCompletion(2000);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "disconnect error: " + Log.getStackTraceString(e));
        }
        try {
            // close(true) forces the client shut, whatever the disconnect above did.
            c.close(true);
        } catch (Exception e) {
            MyLog.e(TAG, "close error: " + Log.getStackTraceString(e));
        }
    }
}
