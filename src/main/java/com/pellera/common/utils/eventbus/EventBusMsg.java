/*
 * Untyped event pair whose public fields can be reassigned after construction; receivers must cast
 * object to the type that the message implies.
 */
package com.pellera.common.utils.eventbus;

/**
 * EventBus消息: message为类型, object为数据(如UDP_DATA的DatagramPacket)
 */
public class EventBusMsg {
    public String message;
    public Object object;

    public EventBusMsg(String message, Object object) {
        this.message = message;
        this.object = object;
    }
}
