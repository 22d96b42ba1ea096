/*
 * Reflection-based converter from an object's instance fields to a name-to-value map.
 */
package com.pellera.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * 实体转请求参数: 字段名 -> 字段值, 跳过null值及static/transient字段
 */
public class Bean2mapUtil {

    public static HashMap<String, Object> beanToMap(Object bean) {
        HashMap<String, Object> map = new HashMap<>();
        // Walks from the runtime class up to, but not including, Object; if a subclass and a
        // superclass declare fields with the same name, the superclass value is put last and wins
        // unless it is null.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped too.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    if (value != null) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is logged and skipped, and the rest of the map
                    // is still built.
                    MyLog.e("Bean2mapUtil", "beanToMap: " + e);
                }
            }
        }
        return map;
    }
}
