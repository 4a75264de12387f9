/*
 * Queues analytics events onto one background HandlerThread, turns each into a key/value map, tags
 * it with an "ac" value, logs it when logging is enabled and hands it to ReportUtils.reportCustom.
 * Events arrive in one of three ways: a BaseEntity, a JSON string, or an event name plus a map.
 * The BaseEntity and JSON paths chain view and click events to the tip of the previous event
 * through mLastTip. When the configured data region is "CN", those two paths also merge in
 * defaults built from init, the configs and the session. Until init runs, defaultMap is null, so
 * CN reports carry no macaddress.
 */
package com.peldadex.sdk.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.ReportConfigs;
import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.ReportUtils;
import com.peldadex.sdk.bean.BaseEntity;
import com.peldadex.sdk.utils.RSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Analytics {
    private static Context mContext;
    private static Map<String, Object> defaultMap;
    /**
     * The single worker thread runs posted runnables one at a time in post order, so the ref tip
     * chain follows the order in which track was called.
     */
    private static HandlerThread sThread = new HandlerThread("Analytics.Track");
    private static Handler mHandler;
    private static boolean isDebug;
    /**
     * Tip of the most recent event handled by either of the first two track overloads; the
     * event-name-plus-map overload never reads or writes it.
     */
    private static String mLastTip;

    static {
        // The thread has to be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that has not started.
        sThread.start();
        mHandler = new Handler(sThread.getLooper());
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Calling init again clears the shared defaults and empties mLastTip, so the next view or
     * click reports an empty ref tip. It holds the class lock, as createDefaultMap does while it
     * copies the defaults on the handler thread.
     */
    public static synchronized void init(Context context) {
        Log.e("ReportSDK", "Analytics call init");
        // The application context is kept rather than the one passed in, so the static field does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
        Client.init(context.getApplicationContext());
        if (null != defaultMap) {
            defaultMap.clear();
        } else {
            defaultMap = new HashMap<String, Object>();
        }

        mLastTip = "";
        // After each init, the macaddress entry is the only shared default; the per-report values
        // are added later by createDefaultMap.
        defaultMap.put("macaddress", Client.MAC_MD5);
    }

    private static boolean isLogEnable(){
        return ReportSDK.getInstance().getConfigs().isLogEnable();
    }


    /**
     * Builds a new map on every call: it copies the defaults, then adds config and session values,
     * where config keys replace same-named defaults. Empty config strings become "", and when
     * configs is null every field except the two session ids is "".
     */
    private static synchronized Map<String, Object> createDefaultMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        if (null != defaultMap) {
            dataMap.putAll(defaultMap);
        }

        ReportConfigs configs = ReportSDK.getInstance().getConfigs();
        if (null != configs) {
            //获取IP
            String ip = "";
            // The IP is looked up only after the custom privacy policy has been accepted;
            // otherwise clientIP is sent as "".
            if (configs.isCustomPrivacyPolicyAccepted()) {
                ip = IPUtils.getIpAddress(mContext);
            }

            String appId = configs.getAppId();
            String appVersion = configs.getAppVersion();
            String appUserId = configs.getAppUserId();

            dataMap.put("clientIP", TextUtils.isEmpty(ip) ? "" : ip);
            dataMap.put("gameid", TextUtils.isEmpty(appId) ? "" : appId);
            dataMap.put("gamepublish_sdk_ver", TextUtils.isEmpty(appVersion) ? "" : appVersion);
            dataMap.put("u8userid", TextUtils.isEmpty(appUserId) ? "" : appUserId);
            // The channel ids are turned into strings by appending "", so a channel id of 7 is
            // sent as "7".
            dataMap.put("sdk_channelID", configs.getChannelId() + "");
            dataMap.put("sdk_subchannelID", configs.getSubChannelId() + "");
            dataMap.put("sdk_session_id", RSession.get().getLSession());
            dataMap.put("sdk_temp_id", RSession.get().getASession());
        } else {
            dataMap.put("clientIP", "");
            dataMap.put("gameid", "");
            dataMap.put("gamepublish_sdk_ver", "");
            dataMap.put("u8userid", "");
            dataMap.put("sdk_channelID", "");
            dataMap.put("sdk_subchannelID", "");
            dataMap.put("sdk_session_id", RSession.get().getLSession());
            dataMap.put("sdk_temp_id", RSession.get().getASession());
        }
        return dataMap;
    }

    /**
     * A null entity is rejected on the caller's thread. Everything else runs on the worker thread,
     * where any exception is printed and the event is dropped.
     */
    public static void track(final BaseEntity baseEntity) {

        if (null == baseEntity) {
            Log.e("ReportSDK", "event Entity can not be null!!!");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String event = baseEntity.getEvent();

                    // For view and click events, the ref tip is replaced with the previous tip,
                    // even if the builder set one. For example, a view "home" followed by a click
                    // "buy" sends the click with ref tip "home".
                    if (TextUtils.equals(event, EventType.VIEW.getName()) || TextUtils.equals(event, EventType.CLICK.getName())) {
                        baseEntity.setRefTip(mLastTip);
                    }

                    // Every event updates the chain, not just views and clicks, so a login "a"
                    // followed by a view "b" gives the view ref tip "a".
                    mLastTip = baseEntity.getTip();

                    Map<String, Object> beanMap = baseEntity.toMap();
                    if (null == beanMap) {
                        Log.e("ReportSDK", "beanMap is can not be null!!!");
                        return;
                    }
                    // "ac" is added after toMap, so it replaces any "ac" the entity itself
                    // produced.
                    beanMap.put("ac", getAc(event));
                    printBeautyLog(event, beanMap, "LOCAL");
                    reportEventData(event, beanMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private static void reportEventData(final String event, final Map<String, Object> beanMap) {
        Log.e("ReportSDK", "Analytics reportEventData start");
        String region = ReportSDK.getInstance().getConfigs().getDataRegion();
        // Only in the CN region are defaults merged, and putAll lets them overwrite same-named
        // keys in the event map. Other regions send the event map as it is.
        if (TextUtils.equals(region, "CN")) {
            beanMap.putAll(createDefaultMap());
        }
        ReportUtils.reportCustom(event, beanMap);
    }


    /**
     * Used only by the event-name-plus-map overload, which sends the map without a separate event
     * name and without any defaults.
     */
    private static void reportEventData(final Map<String, Object> beanMap) {
        Log.e("ReportSDK", "Analytics reportEventData TD start");
        ReportUtils.reportCustom(beanMap);
    }


    public static void track(final String jsonString) {
        // The raw JSON is logged on the caller's thread before the event is queued; an empty
        // string or a missing "event" is then dropped silently on the worker thread.
        Log.e("ReportSDK", "Analytics track jsonString-->" + jsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(jsonString)) {
                        return;
                    }
                    JSONObject jo = new JSONObject(jsonString);
                    String event = jo.optString("event");
                    String refTip = jo.optString("ref_tip");
                    String newTip = jo.optString("tip");
                    if (TextUtils.isEmpty(event)) {
                        return;
                    }
                    // The event name is taken out of the payload because it is passed to
                    // reportCustom as its own argument.
                    jo.remove("event");

                    if (TextUtils.equals(event, EventType.VIEW.getName()) || TextUtils.equals(event, EventType.CLICK.getName())) {
                        // Unlike the BaseEntity path, an explicit ref_tip in the JSON is kept, and
                        // only a missing or empty one is filled from mLastTip.
                        if (TextUtils.isEmpty(refTip)) {
                            jo.put("ref_tip", mLastTip);
                        }
                    }

                    // optString gives "" for a missing tip, so a JSON event without a tip resets
                    // the chain, and the next view or click gets an empty ref tip.
                    mLastTip = newTip;

                    Map<String, Object> beanMap = jsonToMap(jo);
                    if (null == beanMap) {
                        return;
                    }
                    beanMap.put("ac", Analytics.getAc(event));
                    printBeautyLog(event, beanMap, "H5");
                    reportEventData(event, beanMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Changes the caller's map on the worker thread, storing the event name under sdk_tmp_event
     * and always setting ac to "publishgame_client_log". A null map throws inside the runnable,
     * where the exception is caught and printed.
     */
    public static void track(final String event, final Map<String, Object> eventMap) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    eventMap.put("sdk_tmp_event", event);
                    eventMap.put("ac", "publishgame_client_log");
                    printBeautyLog(event, eventMap, "LOCAL TD");
                    reportEventData(eventMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing unless the configs enable logging; a null value is printed as an empty string.
     */
    private static void printBeautyLog(String event, Map<String, Object> beanMap, String tag) {

        if(!isLogEnable()){
            return;
        }

        Log.e("ReportSDK", "----------start " + tag + " event:" + event + "---------");
        for (Map.Entry<String, Object> entry : beanMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            Log.e("ReportSDK", key + ":" + (null != value ? value.toString() : ""));
        }
        Log.e("ReportSDK", "-----------end " + tag + " event:" + event + "----------");
    }

    /**
     * Every value becomes its trimmed string form, so nested objects or arrays are sent as JSON
     * text and a JSON null becomes "null".
     */
    private static Map<String, Object> jsonToMap(JSONObject JsonObj) {
        Map<String, Object> data = new HashMap<>();
        Iterator<String> iterator = JsonObj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            data.put(key, JsonObj.opt(key).toString().trim());
        }
        return data;
    }

    private static String getAc(String event) {
        // Only the behavior event maps to "publishgame_client_log"; every other name, including
        // null, maps to "gamepublish_sdk".
        return TextUtils.equals(event, EventType.BEHAVIOR.getName()) ? "publishgame_client_log" : "gamepublish_sdk";
    }
}
