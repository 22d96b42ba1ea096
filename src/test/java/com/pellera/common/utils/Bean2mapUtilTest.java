/*
 * Checks Bean2mapUtil.beanToMap on a subclass. The inherited field is included and field types
 * survive: 50 must map to an Integer, because HashMap equality would fail against a Double. The
 * null, static and transient fields must be left out.
 */
package com.pellera.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class Bean2mapUtilTest {

    static class Base {
        String storeId = "S1";
    }

    static class Bean extends Base {
        static String TYPE = "bean";
        int deskCount = 50;
        Double rssi = -61.5;
        String wifiName;
        transient String cache = "c";
    }

    @Test
    public void beanToMapKeepsNamesAndTypesAndSkipsNullsAndTransients() {
        Map<String, Object> expected = new HashMap<>();
        expected.put("storeId", "S1");
        expected.put("deskCount", 50);
        expected.put("rssi", -61.5);
        assertEquals(expected, Bean2mapUtil.beanToMap(new Bean()));
    }
}
