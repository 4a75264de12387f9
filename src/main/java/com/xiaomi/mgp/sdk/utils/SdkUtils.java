/*
 * Collects small SDK helpers: a lazily created shared thread pool, checks on the app's process
 * state through ActivityManager, a calendar-day comparison and a cleanup for channel strings. The
 * process checks use MiGameSdk's context or the given one, and any failure in them becomes a false
 * or null result.
 */
package com.xiaomi.mgp.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SdkUtils {

    public static final String TAG = "MiGameSDK_CN";

    private static ExecutorService sExecutorService;

    /**
     * The pool is built on the first call and the same instance is returned afterwards.
     */
    public static ExecutorService getThreadPool() {
        if (sExecutorService == null) {
            int cpuNum = Runtime.getRuntime().availableProcessors();
            int coreSize = cpuNum + 1;
            // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the
            // core only when the queue refuses a task, which never happens. The pool therefore
            // stays at cpuNum + 1 threads: on 4 processors that is 5, and the maximum of 10 is
            // never used. For the same reason the 1-second keep-alive never applies, and the core
            // threads stay alive.
            int maxPoolSize = coreSize * 2;
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
            sExecutorService = new ThreadPoolExecutor(coreSize, maxPoolSize, 1, TimeUnit.SECONDS, workQueue);
        }
        return sExecutorService;
    }

    /**
     * Finds the entry whose process name equals the package name and returns true only when its
     * importance equals IMPORTANCE_BACKGROUND. Any other importance level, a missing entry, or any
     * exception, including one from a null process list, gives false.
     */
    public static boolean isBackground() {
        try {
            Context context = MiGameSdk.getInstance().getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Both times are formatted as yyyy-MM-dd in the default time zone and compared as text. So
     * 23:59 yesterday and 00:01 today count as different days, though only two minutes apart.
     */
    public static boolean isToady(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String when = format.format(date);
        String today = format.format(new Date());
        if (TextUtils.equals(when, today)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The name of the process with this pid among the running processes, or null.
     */
    public static String getProcessName(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // getRunningAppProcesses can return null; in that case, as when no pid matches, the
            // result is null.
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * The ad-report channel: the given one trimmed, or null when it is empty.
     */
    public static String getFinalFcChannel(String fcChannel) {
        // Example: "  abc " becomes "abc", while "   " or null give null.
        if (fcChannel == null || fcChannel.trim().isEmpty()) {
            return null;
        }
        return fcChannel.trim();
    }
}
