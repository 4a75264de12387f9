/*
 * Keeps one shared JSON object of device fields that every report bean copies, and sends beans to
 * the report server. The fields arrive in two steps: initDeviceInfo adds build, screen and
 * network, and initDeviceId adds the ids after the permission request. All access to the shared
 * object is synchronized on it. submit moves report onto the shared pool, and report sends once,
 * storing the bean's JSON for reportCachedData when the server cannot be reached. sendBeanReport
 * keeps only the path of a URL and puts it on the host from PeldaDexSDK.
 */
package com.peldadex.sdk.adreport;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.adreport.data.bean.ReportBean;
import com.peldadex.sdk.adreport.data.bean.BeanFactory;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;
import com.peldadex.sdk.adreport.greendao.GreenDaoManager;
import com.peldadex.sdk.utils.NetWorkUtil;
import com.xiaomi.mgp.sdk.utils.SdkUtils;
import com.xiaomi.mgp.sdk.utils.net.ConnectionV3;
import com.xiaomi.mgp.sdk.utils.net.NetworkSuccessStatus;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Device fields of the reports, and the sending of reports to the report server. A report the
 * server cannot be reached for is kept (GreenDaoManager) until reportCachedData sends it.
 */
public class AdReportDeviceInfo {
    private static final String TAG = "FC_ADREPORT";
    /**
     * Only its path is used; sendBeanReport replaces the host part.
     */
    private static final String REPORT_URL = "https://report-api.example" + "/adapi/adsdk/report";
    /**
     * Shared by all threads; every read and write holds its monitor, so a bean never copies it
     * halfway through an update.
     */
    private static final JSONObject sDeviceInfo = new JSONObject();

    public static void initDeviceInfo(Activity activity) throws JSONException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        synchronized (sDeviceInfo) {
            sDeviceInfo.put("brand", Build.BRAND);
            sDeviceInfo.put("model", Build.MODEL);
            sDeviceInfo.put("os_version", Build.VERSION.RELEASE);
            // Example: a 1080 by 2400 display gives "1080x2400", width first and in the current
            // orientation.
            sDeviceInfo.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            sDeviceInfo.put("network", NetWorkUtil.getAPNType(activity));
        }
    }

    /**
     * Runs after the permission request; the telephony network type goes along only when the
     * phone-state permission is granted.
     */
    public static void initDeviceId(Activity activity) throws JSONException {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String unionId = UnionIdManager.instance.getUnionId();
        synchronized (sDeviceInfo) {
            // JSONObject.put with a null value removes the key, so a missing id leaves the field
            // out instead of sending null.
            sDeviceInfo.put("android_id", androidId);
            sDeviceInfo.put("union_id", unionId);
            // Checked here rather than assumed, because the request is not awaited; a refused or
            // pending answer just leaves network_type out.
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                sDeviceInfo.put("network_type", telephony.getDataNetworkType());
            }
        }
    }

    public static void putDeviceInfo(ReportBean bean) {
        synchronized (sDeviceInfo) {
            // Copies the device fields into the bean under the lock; any bean field with the same
            // key is overwritten.
            bean.putAll(sDeviceInfo);
        }
    }

    public static String getAdInfoString(ATAdInfo atAdInfo) {
        // A null ad info gives "", so ad_info is always present in the bean.
        return atAdInfo == null ? "" : atAdInfo.toString();
    }

    /**
     * Reports a TopOn ad event. Dropped before init and without privacy consent.
     */
    public static void submitAdEvent(AdFormat adFormat, AdEvent adEvent, String adInfo) {
        ReportInfo info = ReportHelper.getInstance().getReportInfo();
        // Consent comes from the ReportInfo, so it is whatever that object was built with.
        if (info == null || !info.isCustomPrivacyPolicyAccepted()) {
            Log.i(TAG, "ad event dropped, reporting not started: " + adFormat + " " + adEvent);
            return;
        }
        // The bean is built on the caller's thread, so its time and active flag belong to the
        // event, while the send happens later on the pool.
        submit(BeanFactory.createBean("ad", ReportHelper.getInstance().getUserId())
                .put("ad_format", adFormat.toString())
                .put("ad_event", adEvent.toString())
                .put("ad_info", adInfo));
    }

    /**
     * Sends the report on the shared pool.
     */
    public static void submit(final ReportBean bean) {
        // Returns at once; the network call runs on the SdkUtils pool, which keeps it off the
        // caller's thread.
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                report(bean);
            }
        });
    }

    /**
     * Sends the report; keeps it when the server cannot be reached. A refused report is dropped.
     */
    public static void report(ReportBean bean) {
        try {
            HttpResponse response = sendBeanReport(REPORT_URL, bean);
            // Code -1 means a reply without OK status; like any other code but 1 it is logged and
            // not stored, because only a thrown IOException leads to storage.
            if (response.code != 1) {
                Log.w(TAG, "report refused: " + response.code);
            }
        } catch (IOException e) {
            Log.w(TAG, "report kept, server not reached: " + e);
            // Stored as JSON text so that reportCachedData can rebuild an equal bean from it.
            GreenDaoManager.save(bean.toJson().toString());
        }
    }

    /**
     * Sends the kept reports, oldest first; each one the server answers is removed. Stops at
     * the first one the server cannot be reached for.
     */
    public static synchronized void reportCachedData() throws IOException, JSONException {
        // The class lock keeps two concurrent calls from sending the same stored rows; a throw
        // from sendBeanReport skips the delete, so that row and all later ones stay for the next
        // call.
        for (Map.Entry<Long, String> entry : GreenDaoManager.loadAll().entrySet()) {
            sendBeanReport(REPORT_URL, new ReportBean(new JSONObject(entry.getValue())));
            // Runs once sendBeanReport has returned, whatever code the server gave.
            GreenDaoManager.delete(entry.getKey());
        }
    }

    /**
     * POSTs the bean (ConnectionV3) to the url's path on the report server that PeldaDexSDK names;
     * throws when the server cannot be reached.
     */
    public static HttpResponse sendBeanReport(String url, ReportBean bean) throws IOException {
        ConnectionV3 connection = new ConnectionV3();
        // The configured server is followed directly by the URL's path, for example
        // /adapi/adsdk/report, so a trailing slash in the setting would give a double slash.
        connection.setUrlString(PeldaDexSDK.getInstance().getReportServerUrl() + Uri.parse(url).getPath());
        RequestResult result = connection.execute(bean.toJson(), false);
        // Only a network error becomes an exception; any other non-OK status returns a response
        // with code -1.
        if (result.getStatus() == NetworkSuccessStatus.NETWORK_ERROR) {
            throw new IOException(result.getErrorMsg());
        }
        HttpResponse response = new HttpResponse();
        if (result.getStatus() == NetworkSuccessStatus.OK) {
            response.code = result.getmApiCode();
        }
        return response;
    }
}
