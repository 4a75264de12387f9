/*
 * Checks NetWorkUtil's two ways of naming the current network: getAPNType, which takes a context,
 * and acquireNetwork, which takes none. Both are tested against states set through Robolectric's
 * ConnectivityManager and TelephonyManager shadows, and both must give the same name for Wi-Fi,
 * 4G, 3G and no network.
 */
package com.peldadex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.peldadex.sdk.PeldaDexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeldaDexApplication.class)
public class NetWorkUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A type below zero means no active network, so the shadow gets a null NetworkInfo. The
     * subtype goes on the NetworkInfo and the telephony type on the TelephonyManager, so the
     * result is the same whichever of the two a method reads.
     */
    private void activeNetwork(int type, int subType, int telephonyType) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(telephonyType);
    }

    @Test
    public void wifi() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertEquals("WIFI", NetWorkUtil.getAPNType(app));
        assertEquals("WIFI", NetWorkUtil.acquireNetwork());
    }

    @Test
    public void mobile() {
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", NetWorkUtil.getAPNType(app));
        assertEquals("4G", NetWorkUtil.acquireNetwork());
        // NR is checked only through acquireNetwork, which names it 5G.
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("5G", NetWorkUtil.acquireNetwork());
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("3G", NetWorkUtil.getAPNType(app));
        assertEquals("3G", NetWorkUtil.acquireNetwork());
    }

    @Test
    public void none() {
        // -1 clears the active network, which both methods report as NONE.
        activeNetwork(-1, 0, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertEquals("NONE", NetWorkUtil.getAPNType(app));
        assertEquals("NONE", NetWorkUtil.acquireNetwork());
    }
}
