/*
 * Posts app notifications on one high-importance channel whose id is "default". getInstance keeps
 * a single instance whose constructor creates the channel, and in doing so caches the
 * NotificationManager that isEnable reads. Every send method builds its notification through
 * getNotification or getNotificationProgress and posts it under an id: 1 for the plain
 * title-and-content call, the caller's id for the overloads that take one, and 0 for progress. Two
 * static helpers check whether notifications are enabled and open the system settings without
 * needing an instance.
 */
package com.pellera.common.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.pellera.common.R;

public class NotificationUtils extends ContextWrapper {
    public static final String CHANNEL_ID = "default";
    public static final String CHANNEL_NAME = "默认";
    public static final String CHANNEL_DESCRIPTION = "this is default channel!";
    /**
     * Set once under double-checked locking; the context from the first getInstance call is the
     * one wrapped, and later contexts are ignored.
     */
    private static NotificationUtils mInstance ;
    private NotificationManager mManager;

    int notifyId = 100;

    public NotificationUtils(Context context) {
        super(context);
        createNotificationChannel();
    }

    public static NotificationUtils getInstance (Context context) {
        if (mInstance == null) {
            synchronized (NotificationUtils.class) {
                if (mInstance == null) {
                    mInstance = new NotificationUtils(context);
                }
            }
        }
        return mInstance;
    }

    private void createNotificationChannel() {
        //渠道的id
        String channelId = CHANNEL_ID;
        //渠道名字
        String channelName = CHANNEL_NAME;

        final int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.canBypassDnd();
        //设置可以绕过，请勿打扰模式
        notificationChannel.setBypassDnd(true);
        //锁屏时不显示通知
        notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
        //关闭震动
        notificationChannel.enableVibration(false);
        // Registering the channel goes through getManager, which also caches the
        // NotificationManager for later calls.
        getManager().createNotificationChannel(notificationChannel);
    }

    private NotificationManager getManager () {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * 判断是否开启了通知功能
     * @return
     */
    public boolean isEnable () {
        // Reads the cached field directly, relying on the constructor having set it through
        // getManager.
        boolean notificationEnabled = mManager.areNotificationsEnabled();
        MyLog.d("NotificationManager","是否开启通知："+notificationEnabled);
        return notificationEnabled;
    }

    /**
     * 打开通知
     */
    public void openNotifySetting() {
        if (!isEnable()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.getAppPackageName());
            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from this wrapper even when
            // the wrapped context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    }

    public void sendNotification(String title, String content) {
        NotificationCompat.Builder builder = getNotification(title, content);
        // The fixed id 1 means each call replaces the notification left by the previous one.
        getManager().notify(1, builder.build());
    }

    public NotificationCompat.Builder getNotification(String title, String content) {
        return getNotification(title, content, null);
    }

    public NotificationCompat.Builder getNotification(String title, String content, PendingIntent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        //发送默认通知方式
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.mipmap.lmt);
        // Without a PendingIntent the notification gets no content intent, so tapping it opens
        // nothing.
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        builder.setWhen(System.currentTimeMillis());
        //点击后不自动取消
        builder.setAutoCancel(false);
        return builder;
    }
    public void sendNotification(int notifyId, PendingIntent mainPendingIntent, String title, String content) {
        // A caller-chosen id lets several notifications coexist, while reusing an id updates one
        // in place.
        NotificationCompat.Builder builder = getNotification(title, content, mainPendingIntent);
        getManager().notify(notifyId, builder.build());
    }

    public void sendNotification(int notifyId,String title, String content) {
        NotificationCompat.Builder builder = getNotification(title, content);
        getManager().notify(notifyId, builder.build());
    }


    public void sendNotificationProgress(String title, String content, int progress, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = getNotificationProgress(title, content, progress, pendingIntent);
        // Every progress update uses id 0, so successive calls such as 10 and then 55 update one
        // notification rather than stacking new ones.
        getManager().notify(  0, builder.build());
    }

    private NotificationCompat.Builder  getNotificationProgress(String title, String content, int progress, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.mipmap.lmt);
        // Only 0 to 99 shows a determinate bar. 100 and out-of-range values clear the bar and
        // overwrite content with "下载完成".
        if (progress >=0 && progress <100){
            //设置进度条：最大进度值、当前进度、非不确定模式
            builder.setProgress(100, progress, false);
        }else {
            builder.setProgress(0, 0, false);
            builder.setContentText("下载完成");
        }
        builder.setAutoCancel(false);
        builder.setWhen(System.currentTimeMillis());
        // A null pendingIntent leaves the notification without a tap action.
        builder.setContentIntent(pendingIntent);
        return builder;
    }



    //  判断系统、App通知权限是否打开
    public static boolean areNotificationsEnabled() {
        // Uses the application context from Utils.getApp, so it works without an instance of this
        // class.
        NotificationManagerCompat notification = NotificationManagerCompat.from(Utils.getApp());
        return notification.areNotificationsEnabled();
    }

    //  跳转到系统通知设置界面，失败时跳转到应用详情页
    public static void gotoNotificationSetting(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.getAppPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // When the notification settings screen cannot be started, the app details page is
            // opened through a package URI built from the same package name. An exception from
            // this second start is not caught.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", AppUtils.getAppPackageName(), null));
            context.startActivity(intent);
        }
    }

}
