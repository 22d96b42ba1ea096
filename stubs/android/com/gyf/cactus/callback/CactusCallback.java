/*
 * Stand-in for the Cactus keep-alive library (com.gyf.cactus), which no registry serves: the callback
 * that Cactus.register calls with the count of register calls (1 first, 2 and more on a restart).
 */
package com.gyf.cactus.callback;

public interface CactusCallback {
    void doWork(int times);

    void onStop();
}
