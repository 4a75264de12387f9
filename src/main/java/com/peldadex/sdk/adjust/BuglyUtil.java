/*
 * Sets up Bugly crash reporting through a lazily created singleton. init reads the app id from
 * PeldaDexSDK and returns early when it is empty. Otherwise it gathers the package name, the
 * current process name read from /proc and the app's versionCode, puts them into a
 * CrashReport.UserStrategy, and starts CrashReport with debug mode fixed on. The two private
 * helpers catch their own failures and return null or an empty string, so init continues when
 * either one fails.
 */
package com.peldadex.sdk.adjust;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.peldadex.sdk.PeldaDexSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * bugly 接入类
 */

public class BuglyUtil {
    private static final String TAG = "BuglyUtil";
    /**
     * This value is passed straight to CrashReport.initCrashReport and logged; as a compile-time
     * constant it turns on debug mode in every build.
     */
    private final static boolean isDebug = true;
    private static BuglyUtil sInstance;

    /**
     * Creates the instance on the first call, checking again under the class lock so that two
     * racing threads do not each build one.
     */
    public static BuglyUtil getInstance() {
        if (null == sInstance) {
            synchronized (BuglyUtil.class) {
                if (null == sInstance) {
                    sInstance = new BuglyUtil();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        Context appContext = context.getApplicationContext();

        String appId = PeldaDexSDK.getInstance().getBuglyId();

        if (TextUtils.isEmpty(appId)) {
            Log.i(TAG, "init: appId is null");
            return;
        }

        String packageName = context.getPackageName();
        String processName = getProcessName(Process.myPid());

        String appVersion = getAppVersion(appContext);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);

        strategy.setAppVersion(appVersion);
        strategy.setAppPackageName(packageName);
        // Crash upload is enabled only in the main process, where the process name equals the
        // package name, or when the name could not be read at all.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(context, appId, isDebug, strategy);

        Log.i(TAG, "init: success, isDebugModel: " + isDebug);
    }

    /**
     * get app process name
     *
     * @param pid pid
     * @return process name
     */
    private String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the command line with NUL-separated arguments; readLine
            // returns the whole content when there is no newline, and trim then strips the
            // trailing NULs because they are below U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * get app version code
     *
     * @param context context
     * @return version code
     */
    private String getAppVersion(Context context) {
        String appVersion = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // Concatenating with the empty string turns the int versionCode into text, e.g. 57
                // becomes "57"; on any failure the empty string is returned instead.
                appVersion = appVersion + packageInfo.versionCode;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appVersion;
    }

}
