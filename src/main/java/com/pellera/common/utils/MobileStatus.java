/*
 * Defines the phone motion states, each with an integer code and a Chinese description. A static
 * map from code to constant lets parseType turn a stored code back into its state.
 */
package com.pellera.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MobileStatus {
    STOP(0, "静止"),
    STAND_PLAY(1, "站着玩"),
    STAN_TURNAROUND(2, "站着转"),
    WALK(3, "走"),
    IN_POCKET(4, "放兜里走")
    ;

    private final int status;
    private final String desc;

    MobileStatus(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * Counts identity matches, so [WALK, STOP, WALK] with key WALK gives 2.
     */
    public static int count(List<MobileStatus> list, MobileStatus key) {
        int count = 0;
        for (MobileStatus status : list) {
            if (status == key) {
                count++;
            }
        }
        return count;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The map must stay declared above the static block, which fills it once the constants exist.
     */
    private final static Map<Integer, MobileStatus> mapping = new HashMap<>(values().length);

    static {
        for (MobileStatus value : values()) {
            mapping.put(value.status, value);
        }
    }

    /**
     * Returns null for an unknown code or a null argument.
     */
    public static MobileStatus parseType(Integer type) {
        return mapping.get(type);
    }
}
