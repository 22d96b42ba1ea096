/*
 * Stand-in for the Cactus keep-alive library (com.gyf.cactus), which no registry serves: told when the
 * app's last started activity stops (true) and when one starts again (false).
 */
package com.gyf.cactus.callback;

public interface CactusBackgroundCallback {
    void onBackground(boolean isBackground);
}
