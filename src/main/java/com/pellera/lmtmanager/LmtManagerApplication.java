/*
 * Sets up the Android process at start: log output, dialog styling, crash reporting and a
 * keep-alive service, and holds static state shared with the rest of the app (context, host list,
 * foreground and service flags, user). The keep-alive callback's doWork is where control goes on
 * later runs. On any run other than the first, doWork schedules a check 2 seconds later that opens
 * MainActivity when isForeGround is false, and a check at 5 seconds that logs when isServiceOn is
 * true. Both checks run on Timer threads, which is why those flags are volatile.
 */
package com.pellera.lmtmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PathUtils;
import com.pellera.common.model.LmtHost;
import com.pellera.common.model.LmtUser;
import com.pellera.common.utils.CommUtil;
import com.pellera.common.utils.MyLog;
import com.pellera.lmtmanager.ui.MainActivity;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.gyf.cactus.Cactus;
import com.gyf.cactus.callback.CactusBackgroundCallback;
import com.gyf.cactus.callback.CactusCallback;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.util.TextInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LmtManagerApplication extends Application {
    final String TAG = "LmtManagerApplication";
    /**
     * Null until onCreate assigns the Application itself. It then lives as long as the process,
     * unlike an Activity context.
     */
    public static Context context;//整个程序的Context

    //主机列表
    public static volatile CopyOnWriteArrayList<LmtHost> hostList = new CopyOnWriteArrayList<>();

    /**
     * Read on a Timer thread by the 2 second check in doWork. Volatile lets a write from another
     * thread be seen there without locking.
     */
    public static volatile boolean isForeGround = false;    //MainActivity是否在前台
    /**
     * Read only by the 5 second check in doWork, which logs when it is true and does nothing when
     * it is false.
     */
    public static volatile boolean isServiceOn = false;    //Service是否开启
    public static volatile LmtUser user;

    @Override
    public void onCreate() {
        super.onCreate();
        //文件日志打印器已构建，但未加入XLog
        FilePrinter filePrinter = new FilePrinter
                .Builder(PathUtils.getInternalAppFilesPath() + "/log")
                .fileNameGenerator(new DateFileNameGenerator())
                .backupStrategy(new NeverBackupStrategy())
                .cleanStrategy(new FileLastModifiedCleanStrategy(1000 * 60 * 60 * 24 * 2))     //日志保存2天
                .flattener(new PatternFlattener("{d yyyy-MM-dd HH:mm:ss.SSS} {l}/{t}: {m}"))
                .build();

        // LogLevel.ALL is the lowest possible level, so no message is dropped by level.
        XLog.init(LogLevel.ALL,
                new AndroidPrinter(true)
        );
        MyLog.d(TAG, "onCreate: ");

        // Must be set before cactusKeepLive runs, because the doWork callback later starts
        // MainActivity through this static field rather than through its parameter.
        context = this;
        DialogX.init(this);
        TextInfo buttonTextInfo=new TextInfo();
        // Color.parseColor throws IllegalArgumentException on a malformed colour string, which
        // would abort onCreate before the keep-alive service is registered.
        buttonTextInfo.setFontColor(Color.parseColor("#017CFF"));
        DialogX.buttonTextInfo=buttonTextInfo;
        cactusKeepLive(context);
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
            }
        };
        timer.schedule(task, 5000);//5秒后启动
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }



    //使程序始终保持在前台
    private void cactusKeepLive(Context context) {
        // Each builder call only records a setting. register at the end of the chain applies them,
        // so any new setting must go before that call.
        Cactus.getInstance()
                .isDebug(false)//是否开启调试模式
                .setChannelId("default")//通知的channelId,默认是default
                .setChannelName("默认")//通知的channelName,默认是默认
                .setTitle(getResources().getString(R.string.app_name))//通知的标题
                .setContent("运行中...")//通知的内容
                .setSmallIcon(R.mipmap.lmt)//通知的icon
                .setPendingIntent(CommUtil.getMainPendingIntent(context, MainActivity.class))//点击通知跳转页面的PendingIntent
                .setBackgroundMusicEnabled(false)//后台播放无声音乐
                .setMusicEnabled(false)//前台播放无声音乐
                .hideNotification(true)//隐藏通知栏
                .setCrashRestartUIEnabled(true)//崩溃重启app页面是否开启
                .setOnePixEnabled(false)//是否开启一像素保活
                .addBackgroundCallback(new CactusBackgroundCallback() {//添加前后台监听器
                    @Override
                    public void onBackground(boolean isBackground) {
                        MyLog.e(TAG, isBackground ? "退到后台" : "跑到前台");
                    }
                })
                .addCallback(new CactusCallback() {//添加辅助进程服务监听器
                    @Override
                    public void onStop() {
                        MyLog.e(TAG, "onStop");
                    }

                    @Override
                    public void doWork(int times) {
                        // times is the run count passed in by the keep-alive library, so the log
                        // shows how often the helper service has woken the app.
                        MyLog.e(TAG, "doWork:" + times);
                        // times 1 skips both checks. Every other value schedules them.
                        if (times == 1) {
                            return;
                        }
                        //2秒后检查MainActivity是否在前台，不在则打开
                        Timer mainTimer = new Timer();
                        // Each Timer owns one background thread. Cancelling it inside its own
                        // one-shot task ends that thread, so repeated doWork runs do not leave
                        // idle threads behind.
                        mainTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mainTimer.cancel();
                                // MainActivity is reopened only when the flag says it is not in
                                // front. If the flag is never set to true, every doWork run after
                                // the first starts it again.
                                if (!isForeGround) {
                                    MyLog.e(TAG, "MainActivity 未打开，open it");
                                    ActivityUtils.startActivity(new Intent(context, MainActivity.class));
                                } else {
                                    MyLog.e(TAG, "MainActivity 已打开");
                                }
                            }
                        }, 2000);

                        Timer serviceTimer = new Timer();
                        // Runs 3 seconds after the MainActivity check, since both timers start at
                        // the same moment with delays of 5000 and 2000 ms.
                        serviceTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                serviceTimer.cancel();
                                if (isServiceOn) {
                                    MyLog.e(TAG, "LmtService已启动");
                                }
                            }
                        }, 5000);
                    }
                })
                .register(context);
    }
}
