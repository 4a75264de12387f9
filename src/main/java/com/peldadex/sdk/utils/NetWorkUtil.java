/*
 * Answers questions about the device's current network: whether any network, Wi-Fi or mobile data
 * is active, and which label (WIFI, 2G, 3G, 4G, 5G, NONE, UNKNOWN) describes it. The boolean
 * checks and getAPNType ask the platform for a fresh ConnectivityManager on each call.
 * acquireNetwork instead reuses connectivity and telephony managers cached in static fields on
 * first use. acquireNetwork works in a fixed order: reachability, then Wi-Fi, then a mapping of
 * the telephony network type, returning the text label of the private enum.
 */
package com.peldadex.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.PeldaDexSDK;

public class NetWorkUtil {
    /**
     * Filled lazily by getTelephonyManager and kept for the life of the process; only
     * acquireNetwork reaches it.
     */
    private static TelephonyManager sTelephonyManager;
    /**
     * Filled lazily by getConnectionManager and kept for the life of the process; only
     * acquireNetwork reaches it.
     */
    private static ConnectivityManager sConnectivityManager;

    /**
     * Looks the service up only while the cached field is null. A lookup that throws is printed
     * and leaves the field null, so this call returns null and the next call tries again.
     */
    private static ConnectivityManager getConnectionManager(Context context) {
        if (sConnectivityManager == null) {
            try {
                sConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sConnectivityManager;
    }

    /**
     * Same lazy caching as getConnectionManager, applied to the telephony service.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        if (sTelephonyManager == null) {
            try {
                sTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sTelephonyManager;
    }

    /**
     * 检查网络连接. 是否已连接到因特网
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            // Looks the service up directly on each call rather than through the static cache.
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager == null) {
                return false;
            }
            // No active network gives null, which falls through to false; otherwise the answer is
            // the active network's availability flag, not whether it has finished connecting.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 检查网络连接. 是否已连接到WIFI
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager == null) {
                return false;
            }
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Only the active network is checked, so a Wi-Fi link that is up but not the default
            // network yields false.
            if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 检查网络连接. 是否已连接到手机网络
     */
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager == null) {
                return false;
            }
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Same rule as isWifiConnected with the mobile type, so mobile data held up behind an
            // active Wi-Fi network yields false.
            if (mMobileNetworkInfo != null && mMobileNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 检查网络连接. 获取当前网络的连接类型
     */
    public static String getConnectedType(Context context) {
        // Null means no context, no manager, or no available active network; otherwise the
        // platform's type name for the active network is returned unchanged.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager == null) {
                return null;
            }
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getTypeName();
            }
        }
        return null;
    }

    /**
     * 获取当前网络连接类型
     */
    public static String getAPNType(Context context) {
        // Starts as NONE, so any active type other than Wi-Fi or mobile, such as Ethernet, comes
        // back as NONE. Unlike the checks above, context must be non-null here.
        String strNetworkType = "NONE";
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectionManager == null) {
            return "NONE";
        }
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "NONE";
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // Classification uses the NetworkInfo subtype, not TelephonyManager.getNetworkType as
            // acquireNetwork does, so the two methods can return different labels for the same
            // link.
            int subType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LTE, EVDO_0 and CDMA count toward their generation only when not roaming, or when no
            // telephony manager is available; a roaming match drops to the final branch. Example:
            // LTE while roaming fails this test and the next two, and ends as 2G.
            if (subType == TelephonyManager.NETWORK_TYPE_LTE//LTE
                    && (telephonyManager == null || !telephonyManager.isNetworkRoaming())) {
                strNetworkType = "4G";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA//HSDPA
                    || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && (telephonyManager == null || !telephonyManager.isNetworkRoaming()))) {
                strNetworkType = "3G";
            } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || (subType == TelephonyManager.NETWORK_TYPE_CDMA
                    && (telephonyManager == null || !telephonyManager.isNetworkRoaming()))) {
                strNetworkType = "2G";
            } else {
                // Every subtype not matched above, including HSUPA, HSPA and roaming LTE, is
                // reported as 2G.
                strNetworkType = "2G";
            }
        }
        return strNetworkType;
    }

    /**
     * Returns one of the enum's labels, or an empty string on any exception. The lint suppression
     * only silences build-time checks: the platform still enforces its permissions on these calls
     * at runtime.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String acquireNetwork() {
        try {
            // Reachability is checked against the PeldaDexSDK application, while the cached managers
            // come from the ReportSDK application.
            boolean isNetConnect = NetWorkUtil.isNetworkConnected(PeldaDexSDK.getInstance().getApplication());
            if (!isNetConnect) {
                return NetworkConnectType.NETWORK_NONE.toString();
            }
            NetworkConnectType result = null;
            Application context = ReportSDK.getInstance().getApplication();
            ConnectivityManager connectivityManager = getConnectionManager(context);
            // Reads the active network a second time. If it has become unavailable since the
            // reachability check, the else branch reports NONE.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                // Wi-Fi returns at once. Any other available network leaves the if and is
                // classified below by the telephony network type, so a non-cellular, non-Wi-Fi
                // link still gets a cellular label or UNKNOWN.
                boolean isWifi = NetWorkUtil.isWifiConnected(PeldaDexSDK.getInstance().getApplication());
                if (isWifi) {
                    result = NetworkConnectType.NETWORK_WIFI;
                    return result.toString();
                }
            } else {
                result = NetworkConnectType.NETWORK_NONE;
                return result.toString();
            }
            TelephonyManager telManager = getTelephonyManager(context);
            // Reads the radio's network type, regardless of which network is currently active.
            int networkType = telManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    result = NetworkConnectType.NETWORK_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    result = NetworkConnectType.NETWORK_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    result = NetworkConnectType.NETWORK_4G;
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    result = NetworkConnectType.NETWORK_5G;
                    break;
                // Any type not listed, including NETWORK_TYPE_UNKNOWN, maps to UNKNOWN, so result
                // is never null at the return below.
                default:
                    result = NetworkConnectType.NETWORK_UNKNOWN;
                    break;
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a null manager from the cached lookups or a SecurityException
            // from the platform, is printed and reported as an empty string rather than a label.
            return "";
        }
    }

    /**
     * Labels returned by acquireNetwork; toString gives the short label instead of the constant
     * name, so NETWORK_4G becomes "4G".
     */
    private enum NetworkConnectType {
        NETWORK_WIFI("WIFI"),
        NETWORK_2G("2G"),
        NETWORK_3G("3G"),
        NETWORK_4G("4G"),
        NETWORK_5G("5G"),
        NETWORK_NONE("NONE"),
        NETWORK_UNKNOWN("UNKNOWN");

        private final String type;

        NetworkConnectType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
