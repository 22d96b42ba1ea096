/*
 * Forwards log calls to XLog under the given tag, prefixing each message with the current thread
 * name and "- ", so a debug line from the main thread reads "main- text". The overloads that take
 * arguments leave formatting of the prefixed format string to XLog.
 */
package com.pellera.common.utils;

import com.elvishew.xlog.XLog;

public class MyLog {

    public static void writeLogFile(String s) {
    }

    private static String getThreadName() {
        return Thread.currentThread().getName() + "- ";
    }

    public static void d(String tag, String text) {
        XLog.tag(tag).d(getThreadName() + text);
    }

    public static void d(String tag, String format, Object... args) {
        XLog.tag(tag).d(getThreadName() + format, args);
    }

    public static void w(String tag, String text) {
        XLog.tag(tag).w(getThreadName() + text);
    }

    public static void w(String tag, String text, Object... args) {
        XLog.tag(tag).w(getThreadName() + text, args);
    }

    public static void v(String tag, String text) {
        XLog.tag(tag).v(getThreadName() + text);
    }

    public static void v(String tag, String text, Object... args) {
        XLog.tag(tag).v(getThreadName() + text, args);
    }

    public static void e(String tag, String text) {
        XLog.tag(tag).e(getThreadName() + text);
    }

    public static void e(String tag, String text, Throwable tr) {
        XLog.tag(tag).e(getThreadName() + text, tr);
    }

    public static void e(String tag, String format, Object... args) {
        XLog.tag(tag).e(getThreadName() + format, args);
    }

    /**
     * Unlike the other overloads, this one formats the message itself with String.format and then
     * passes it to XLog together with the throwable. The thread-name prefix becomes part of that
     * format string.
     */
    public static void e(String tag, Throwable tr, String format, Object... args) {
        XLog.tag(tag).e(String.format(getThreadName() + format, args), tr);
    }

    public static void i(String tag, String text) {
        XLog.tag(tag).i(getThreadName() + text);
    }

    public static void i(String tag, String format, Object... args) {
        XLog.tag(tag).i(getThreadName() + format, args);
    }



}
