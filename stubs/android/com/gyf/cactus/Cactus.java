/*
 * Stand-in for the Cactus keep-alive library (com.gyf.cactus), which no registry serves: only the
 * members this app calls. register() calls every CactusCallback's doWork with the number of register
 * calls so far in this process (1 the first time, 2 and more for a restart of the keep-alive work)
 * and reports the app's going to the background and coming back through the Application's activity
 * lifecycle.
 * The notification and music settings are taken and not used: no notification or service is started.
 */
package com.gyf.cactus;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.gyf.cactus.callback.CactusBackgroundCallback;
import com.gyf.cactus.callback.CactusCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Cactus {
    private static final Cactus INSTANCE = new Cactus();

    private final List<CactusCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<CactusBackgroundCallback> backgroundCallbacks = new CopyOnWriteArrayList<>();

    private int times;
    private Application application;
    private int startedActivities;
    private boolean background;

    private Cactus() {
    }

    public static Cactus getInstance() {
        return INSTANCE;
    }

    public Cactus isDebug(boolean debug) {
        return this;
    }

    public Cactus setChannelId(String channelId) {
        return this;
    }

    public Cactus setChannelName(String channelName) {
        return this;
    }

    public Cactus setTitle(String title) {
        return this;
    }

    public Cactus setContent(String content) {
        return this;
    }

    public Cactus setSmallIcon(int smallIcon) {
        return this;
    }

    public Cactus setPendingIntent(PendingIntent pendingIntent) {
        return this;
    }

    public Cactus setBackgroundMusicEnabled(boolean enabled) {
        return this;
    }

    public Cactus setMusicEnabled(boolean enabled) {
        return this;
    }

    public Cactus hideNotification(boolean hide) {
        return this;
    }

    public Cactus setCrashRestartUIEnabled(boolean enabled) {
        return this;
    }

    public Cactus setOnePixEnabled(boolean enabled) {
        return this;
    }

    public Cactus addBackgroundCallback(CactusBackgroundCallback callback) {
        backgroundCallbacks.add(callback);
        return this;
    }

    public Cactus addCallback(CactusCallback callback) {
        callbacks.add(callback);
        return this;
    }

    public void register(Context context) {
        int count;
        synchronized (this) {
            if (application != context.getApplicationContext()) {
                // a new Application is a new process (Robolectric keeps this class for the next test)
                application = (Application) context.getApplicationContext();
                application.registerActivityLifecycleCallbacks(new Lifecycle());
                times = startedActivities = 0;
            }
            count = ++times;
        }
        for (CactusCallback callback : callbacks) {
            callback.doWork(count);
        }
    }

    private void notifyBackground(boolean isBackground) {
        background = isBackground;
        for (CactusBackgroundCallback callback : backgroundCallbacks) {
            callback.onBackground(isBackground);
        }
    }

    private class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0 && background) {
                notifyBackground(false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedActivities == 0) {
                notifyBackground(true);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
