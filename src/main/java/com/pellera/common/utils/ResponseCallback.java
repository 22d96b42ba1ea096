/*
 * Receives the outcome of an OkHttpUtil request: either the unwrapped text or an exception, which
 * can be null.
 */
package com.pellera.common.utils;

public interface ResponseCallback {
    void onFailure(Exception e);

    void onResponse(String text);
}
