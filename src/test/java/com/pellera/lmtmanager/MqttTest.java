package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.listen;
import static com.pellera.lmtmanager.TestHosts.reaches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellera.lmtmanager.TestHosts.Events;
import com.pellera.lmtmanager.utils.MqttUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J15: the service the app starts connects MqttUtil to the broker of lmt.mqtt.url; the store's topic
 * reaches the app, frames go out on their topic with QoS 2, and stopping the service releases it.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    private static final List<String> RELOADS = List.of("GET_ALARM_LIST", "GET_HOST_LIST", "GET_PHONE_LIST", "GET_GATEWAY_LIST");

    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
    }

    @After
    public void tearDown() {
        TestHosts.leave();
    }

    @Test
    public void serviceConnectsPublishesSubscribesAndReleasesOnStop() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        MqttClient broker = listen("/lmt/host/#", (t, m) -> got.add(t + " " + Arrays.toString(m.getPayload()) + " " + m.getQos()));
        TestHosts.openMine(true);
        Events ev = new Events();
        EventBus.getDefault().register(ev);
        // a message on the store's topic makes the lists reload
        assertTrue(reaches(broker, ev));
        assertTrue(ev.got.containsAll(RELOADS));

        byte[] frame = {(byte) 0xAA, 0x00, 0x0D};
        MqttUtil.getInstance().publish("/lmt/host/A230100000001", 2, frame, false);
        assertTrue(TestHosts.runUntil(() -> !got.isEmpty()));
        assertEquals(List.of("/lmt/host/A230100000001 [-86, 0, 13] 2"), got);

        // the service stops: the client is released, nothing goes out or comes in any more
        TestHosts.service.onDestroy();
        TestHosts.service = null;
        got.clear();
        ev.got.clear();
        MqttUtil.getInstance().publish("/lmt/host/A230100000001", 2, frame, false);
        broker.publish("/lmt/manager/1", new byte[]{1}, 2, false);
        Thread.sleep(2000);
        TestHosts.runUntil(() -> true);
        assertEquals(new ArrayList<>(), got);
        // answers to the loads asked for above may still come in; no new load is asked for
        assertTrue(Collections.disjoint(ev.got, RELOADS));
        broker.disconnect();
    }
}
