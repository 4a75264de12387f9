/*
 * Checks that the WeChat entry activities pass their creation, new intents and responses on to
 * every IExternalsListener held by MiGameSdk. Each test records, in order, what one listener
 * hears. It then compares the activity, the intent object and the response bundle.
 */
package com.peldadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiaomi.mgp.sdk.IExternalsListener;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.wxapi.WXEntryActivity;
import com.xiaomi.mgp.sdk.plugins.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeldaDexApplication.class)
public class WxRelayTest {
    /**
     * One entry per event: the kind ("create", "intent" or "callback") followed by the arguments
     * as given. JUnit makes a new instance for each test, so the list starts empty.
     */
    private final List<Object[]> heard = new ArrayList<>();

    @Before
    public void listen() {
        // Clearing first leaves only the recorder, so listeners registered earlier cannot change
        // the counts.
        MiGameSdk.getInstance().getExternalsListeners().clear();
        MiGameSdk.getInstance().getExternalsListeners().add(new IExternalsListener() {
            @Override
            public void onExternalActivityCreate(Activity activity) {
                heard.add(new Object[]{"create", activity});
            }

            @Override
            public void onExternalActivityNewIntent(Activity activity, Intent intent) {
                heard.add(new Object[]{"intent", activity, intent});
            }

            @Override
            public void onExternalCallback(Activity activity, Bundle bundle) {
                heard.add(new Object[]{"callback", activity, bundle});
            }
        });
    }

    private static Intent wechatIntent() {
        // A fresh intent on every call, so assertSame can tell the start intent from the new one.
        return new Intent().putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
    }

    @Test
    public void payEntryHandsCreateIntentAndResponseToTheSdkListeners() {
        ActivityController<WXPayEntryActivity> controller =
                Robolectric.buildActivity(WXPayEntryActivity.class, wechatIntent()).setup();
        WXPayEntryActivity activity = controller.get();
        Intent again = wechatIntent();
        // Delivered after setup, so it is heard second. assertSame below checks that this very
        // object is passed on.
        controller.newIntent(again);
        PayResp resp = new PayResp();
        resp.errCode = -2;
        resp.prepayId = "prepay-1";
        // The response is given directly. The listener receives it as a bundle, which is read back
        // below through PayResp(Bundle).
        activity.onResp(resp);

        // Exactly three events (create, intent, callback), so the relay adds none of its own.
        assertEquals(3, heard.size());
        assertEquals("create", heard.get(0)[0]);
        assertSame(activity, heard.get(0)[1]);
        assertSame(again, heard.get(1)[2]);
        Bundle bundle = (Bundle) heard.get(2)[2];
        assertSame(activity, heard.get(2)[1]);
        // The bundle's type entry holds the response's command type, here pay. The errCode of -2
        // and the prepay id survive the round trip.
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, bundle.getInt("WX_RESP_TYPE_BUNDLE"));
        assertEquals(-2, new PayResp(bundle).errCode);
        assertEquals("prepay-1", new PayResp(bundle).prepayId);
    }

    @Test
    public void entryHandsTheAuthResponseOn() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, wechatIntent()).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        activity.onResp(resp);

        // There is no new intent here, so the response is the second event.
        assertEquals("create", heard.get(0)[0]);
        Bundle bundle = (Bundle) heard.get(1)[2];
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, bundle.getInt("WX_RESP_TYPE_BUNDLE"));
        assertEquals("auth-code", new SendAuth.Resp(bundle).code);
    }
}
