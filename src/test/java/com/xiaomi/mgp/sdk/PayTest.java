/*
 * Drives purchases end to end against the shared StubServer. The game calls
 * onEnterPurchasePrepare, a PurchaseActivity chooser lists the channels, and the chosen channel
 * creates an order on the server and pays through WeChat or PlayBilling. setUp starts the SDK with
 * a proxy listener, accepts consent if it is asked, adds a router that records channel codes, and
 * logs in an adult user with server-issued tokens. Each test then reads the first pay result as
 * [code, channelId, orderId], the router's channelCode and the bodies the server received. Other
 * tests cover the order-record table, the product query and share plugin setup.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.db.helper.DatabaseTableHelper;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.share.IShare;
import com.xiaomi.mgp.sdk.plugins.wxapi.WXPayEntryActivity;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.OrderRoutes;
import stubserver.StubServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final StubServer server = TestSupport.server();
    /** The game's init, pay (code, channelId, msg) and product (code, products) results. */
    private final List<List<Object>> results = new CopyOnWriteArrayList<>();
    /** What a purchase router receives: channelId, code, channelCode. */
    private final List<int[]> completed = new CopyOnWriteArrayList<>();
    /**
     * One order per test; the SDK fills in its orderId when the server creates it, and the tests
     * read it back with getOrderId.
     */
    private final MiGameOrder order = new MiGameOrder("gem60", "Gems", "60 gems", "600", "CNY", "cp-1", "t");
    private Activity activity;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
        // Every SDKListener method is void, so returning null from the proxy fits all of them;
        // only init, pay and product results are recorded.
        MiGameSdk.getInstance().init(activity, (SDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SDKListener.class}, (p, m, a) -> {
                    if (m.getName().matches("on(Init|Pay|QueryProducts)Result")) {
                        // The arguments are copied into a list, so onPayResult(52002, 4, "SO-1")
                        // is stored as [52002, 4, "SO-1"] and can be compared with Arrays.asList.
                        results.add(new ArrayList<>(Arrays.asList(a)));
                    }
                    return null;
                }));
        // On later starts the consent is already stored and init answers at once; on a first start
        // a dialog comes first, so the wait accepts either.
        TestSupport.waitUntil(() -> !results.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (results.isEmpty()) {
            // The privacy consent dialog of a first start: accept.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitUntil(() -> !results.isEmpty());
        }
        // The init result is removed so that index 0 of results is always the pay or product
        // result that payResult reads.
        assertEquals(51810, results.remove(0).get(0));
        // Added after the routers that init registered; completed.get(0) is therefore the first
        // completion after setUp.
        MiGameSdk.getInstance().getPurchaseListeners().add(new IPurchaseListener() {
            public void onPurchasePreparing(Activity a, int ch, MiGameOrder o) {
            }

            public void onPurchaseCompleted(int channelId, int code, int channelCode, String info) {
                completed.add(new int[]{channelId, code, channelCode});
            }
        });
        // An adult with a real-name record, logged in with fast login.
        user = server.newUser().put("realname", new JSONObject().put("name", "张三")
                .put("idNumber", "110105198001010016").put("pi", "pi-adult").put("status", "ok"));
        // The server issues the tokens; parse keeps the refresh token, and login type 25 is the
        // key the shipped settings map to FasterLogin.
        JSONObject tokens = server.issueTokens(user);
        MiToken.parse(tokens);
        UserDataManager.getInstance().updateUserData(25, user.getLong("userId"), tokens.getString("token"), "", "", "");
        // The billing catalogue holds only gem60, so a query for gem300 finds nothing.
        PlayBilling.getInstance().putProduct("gem60", "60 gems", "¥6.00");
    }

    /**
     * Waits without removing, so two calls return the same first entry; the product test relies on
     * this to read both fields.
     */
    private List<Object> payResult() {
        TestSupport.waitUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void adultPaysWithoutWeChatAndStaysUnpaid() {
        // WeChat is not installed here: the order is still created and its extension holds the
        // prepay data, but the result is 52002 for channel 4 and the router sees 510050.
        choose(chooser(), "migame_pay_wepay");

        List<Object> result = payResult();
        assertNotNull(order.getOrderId());
        assertEquals(Arrays.asList(52002, 4, order.getOrderId()), result);
        // The last /createOrder body is the one for this order.
        JSONObject created = server.received("/createOrder").get(server.received("/createOrder").size() - 1);
        assertEquals("gem60", created.optString("productId"));
        assertTrue(order.getExtension().contains("prepayid"));
        assertEquals(510050, completed.get(0)[2]);
    }

    /** Pays up to WeChat (installed here) and returns the order waiting for WeChat's answer. */
    private String payUntilWeChat() throws Exception {
        // The WeChat SDK pays only through an installed app signed with WeChat's certificate (the SDK's own copy).
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The field is private and static, so access is opened and it is read with a null
        // receiver.
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The installed package is signed with that certificate string, so the SDK's signature
        // check matches.
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // Registering the package in Robolectric's package manager is what makes the SDK see
        // WeChat as installed.
        shadowOf(activity.getPackageManager()).installPackage(wechat);

        choose(chooser(), "migame_pay_wepay");
        // peekNextStartedActivity does not consume the Intent; the wait ends once an Intent aimed
        // at the WeChat package has been started.
        TestSupport.waitUntil(() -> {
            Intent sent = shadowOf(activity.getApplication()).peekNextStartedActivity();
            return sent != null && "com.tencent.mm".equals(sent.getComponent().getPackageName());
        });
        // By now the order exists on the server, so its id is set.
        return order.getOrderId();
    }

    private void weChatAnswers(int errCode, String orderId) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // extData carries the order id, which ties WeChat's answer to the waiting order.
        resp.extData = orderId;
        // WeChat answers at <applicationId>.wxapi.WXPayEntryActivity.
        Intent answer = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity");
        // The <package>.wxapi name must resolve to the SDK's WXPayEntryActivity as its target
        // activity, so the manifest has to declare it under that name.
        assertEquals(WXPayEntryActivity.class.getName(),
                activity.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();
        // onResp is called directly; the entry activity must finish itself after handling it.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatSuccessCountsOnlyForAnOrderTheServerHasPaid() throws Exception {
        String orderId = payUntilWeChat();
        // The order is marked paid on the server first; the SDK confirms it through /queryOrder,
        // which is checked below.
        OrderRoutes.markPaid(orderId);
        weChatAnswers(0, orderId);

        assertEquals(Arrays.asList(52001, 4, orderId), payResult());
        assertEquals(orderId, server.received("/queryOrder").get(server.received("/queryOrder").size() - 1)
                .optString("orderId"));
    }

    @Test
    public void weChatSuccessForAnUnpaidOrderFails() throws Exception {
        String orderId = payUntilWeChat();
        // The same errCode 0 without markPaid gives 52002 and channelCode 510056, so WeChat's
        // success alone does not count.
        weChatAnswers(0, orderId);

        assertEquals(Arrays.asList(52002, 4, orderId), payResult());
        assertEquals(510056, completed.get(0)[2]);
    }

    @Test
    public void weChatCancelCancels() throws Exception {
        String orderId = payUntilWeChat();
        // -2 is the WeChat SDK's user-cancel code.
        weChatAnswers(-2, orderId);

        assertEquals(Arrays.asList(52003, 4, orderId), payResult());
    }

    @Test
    public void noPurchaseWithoutConsentLoginOrAccount() throws Exception {
        // All three refusals must leave the server's order count unchanged.
        int orders = server.received("/createOrder").size();
        // A user with type 100 and id 0.
        UserDataManager.getInstance().updateUserData(100, 0, "", "", "", "");
        MiGameSdk.getInstance().onEnterPurchasePrepare(activity, -1, order);
        assertEquals(Arrays.asList(52002, -1, null), payResult());

        results.clear();
        // No user data at all.
        UserDataManager.getInstance().clearUserData();
        MiGameSdk.getInstance().onEnterPurchasePrepare(activity, -1, order);
        assertEquals(Arrays.asList(52002, -1, null), payResult());

        results.clear();
        UserDataManager.getInstance().updateUserData(25, user.getLong("userId"), "t", "", "", "");
        // A logged-in user, but with privacy consent withdrawn.
        CnConfigsManager.getInstance().updatePrivacyStatus(false);
        MiGameSdk.getInstance().onEnterPurchasePrepare(activity, -1, order);
        assertEquals(Arrays.asList(52002, -1, null), payResult());
        assertEquals(orders, server.received("/createOrder").size());
    }

    /**
     * The SDK starts the chooser by Intent from the game activity. Robolectric does not launch it,
     * so it is built from the captured Intent; getNextStartedActivity consumes that Intent.
     */
    private ActivityController<PurchaseActivity> openChooser() {
        MiGameSdk.getInstance().onEnterPurchasePrepare(activity, -1, order);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(PurchaseActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private PurchaseActivity chooser() {
        return openChooser().get();
    }

    /** Picks the channel of that name in the chooser; fails when it is not listed. */
    private static void choose(PurchaseActivity chooser, String channelName) {
        // Views are found through ResourceHelper from "R.id.…" names, and rows are matched by the
        // displayed text of the string resource channelName.
        ViewGroup list = chooser.findViewById(ResourceHelper.getIdentifier(chooser, "R.id.ll_pay_channels"));
        int nameId = ResourceHelper.getIdentifier(chooser, "R.id.tv_pay_channel_name");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            if (ResourceHelper.getString(chooser, channelName).equals(name.getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail(channelName + " not offered");
    }

    @Test
    public void chooserListsTheChannelsAndPaysWithTheChosenOne() {
        PurchaseActivity chooser = chooser();
        ViewGroup list = chooser.findViewById(ResourceHelper.getIdentifier(chooser, "R.id.ll_pay_channels"));
        // Two rows, one for each pay plugin in the shipped PAY_TYPES.
        assertEquals(2, list.getChildCount());
        // The server has logged the user off: the order is refused with a token error.
        server.tokens.values().removeIf(user.optString("userId")::equals);
        choose(chooser, "migame_pay_wepay");

        // The refused order has no id, yet a /createOrder body for channel 4 was still sent; the
        // router sees 510059 and the refresh-token toast is shown.
        assertEquals(Arrays.asList(52002, 4, null), payResult());
        assertTrue(chooser.isFinishing());
        assertEquals(4, server.received("/createOrder").get(server.received("/createOrder").size() - 1)
                .optInt("channelId"));
        assertEquals(510059, completed.get(0)[2]);
        assertEquals(ResourceHelper.getString(activity, "migame_refreshtoken_expire"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheChooserCancels() {
        int orders = server.received("/createOrder").size();
        ActivityController<PurchaseActivity> chooser = openChooser();
        // The close button and the full lifecycle down to destroy give 52003 for channel -1 with
        // no order id, and nothing is sent to the server.
        chooser.get().findViewById(ResourceHelper.getIdentifier(chooser.get(), "R.id.btn_pay_close")).performClick();
        chooser.pause().stop().destroy();
        assertEquals(Arrays.asList(52003, -1, null), payResult());
        assertEquals(orders, server.received("/createOrder").size());
    }

    @Test
    public void productsComeFromTheBillingCatalogue() throws Exception {
        // gem300 is missing from the catalogue, so only gem60 comes back; both payResult calls
        // read the same result entry.
        PayProxy.getInstance().queryProducts(Arrays.asList("gem60", "gem300"));
        assertEquals(52011, payResult().get(0));
        Map<?, ?> products = (Map<?, ?>) payResult().get(1);
        assertEquals(Collections.singleton("gem60"), products.keySet());
        assertEquals("¥6.00", ((MiGameProduct) products.get("gem60")).getPrice());

        results.clear();
        // PlayBilling is a shared singleton, so availability is restored in finally for the tests
        // that follow.
        PlayBilling.getInstance().setAvailable(false);
        try {
            PayProxy.getInstance().queryProducts(Arrays.asList("gem60"));
            assertEquals(Arrays.asList(520012, null), payResult());
        } finally {
            PlayBilling.getInstance().setAvailable(true);
        }

        // Settings without the Google Play channel: no plugin to ask.
        RecordingListener listener = new RecordingListener();
        // Settings without pay type 1, which is GooglePay in the shipped list, leave no plugin to
        // ask, so the query also reports 520012, this time to the new listener.
        MiGameSdk.getInstance().init(SettingsActivity.start("SDK_SERVER_BASEURL=" + server.baseUrl()
                + "\nLOGIN_TYPES=25\nPAY_TYPES=4\nappid=1\n"), listener);
        TestSupport.waitUntil(() -> listener.results.contains("init:51810"));
        PayProxy.getInstance().queryProducts(Arrays.asList("gem60"));
        TestSupport.waitUntil(() -> listener.results.contains("products:520012"));
    }

    @Test
    public void anOrderRecordKeepsItsStateAndQueryCount() {
        // The update replaces the stored state code and raises the query count from 0 to 1.
        DBManagerOperation.saveOrderCreated("SO-state", 510049);
        DBManagerOperation.updateOrderRecord("SO-state", 510054);
        try (Cursor row = new DatabaseTableHelper(activity).getReadableDatabase().rawQuery(
                "SELECT order_state_code, order_query_count FROM mgp_order_table WHERE order_id = ?", new String[]{"SO-state"})) {
            assertTrue(row.moveToFirst());
            assertEquals(510054, row.getInt(0));
            assertEquals(1, row.getInt(1));
        }
    }

    @Test
    public void googlePlayUnpaidCancelsAndChecksTheStoredReceipts() throws Exception {
        // A receipt of an earlier purchase, not validated yet.
        PayDataManager.getInstance().recordPaySuccessNew("SO-earlier", 1,
                new JSONObject().put("orderId", "SO-earlier").put("purchaseToken", "token-earlier"));
        choose(chooser(), "migame_pay_googlepay");

        List<Object> result = payResult();
        assertEquals(Arrays.asList(52003, 1, order.getOrderId()), result);
        assertEquals(510053, completed.get(0)[2]);
        TestSupport.waitUntil(() -> server.received("/validateReceipt").stream()
                .anyMatch(body -> "SO-earlier".equals(body.optString("orderId"))));
    }

    @Test
    public void googlePlayPaidIsValidatedByTheServer() {
        // Makes the next Google Play purchase succeed.
        PlayBilling.getInstance().payNextForTest();
        choose(chooser(), "migame_pay_googlepay");

        List<Object> result = payResult();
        assertEquals(Arrays.asList(52001, 1, order.getOrderId()), result);
        assertTrue(OrderRoutes.isPaid(order.getOrderId()));
        // Validated: the stored receipt is gone from both tables.
        assertTrue(DBManagerOperation.queryAllSendPaySuccessRecord().isEmpty());
        assertTrue(PayDataManager.getInstance().queryAllPayRecordByUserId().isEmpty());
    }

    @Test
    public void aReceiptTheServerMissedIsValidatedAtTheNextLogin() {
        PlayBilling.getInstance().payNextForTest();
        // With /validateReceipt failing, the pay gives 52002 and 510058, and the receipt stays
        // stored; finally clears the failure so later tests are not affected.
        server.down.add("/validateReceipt");
        try {
            choose(chooser(), "migame_pay_googlepay");
            List<Object> result = payResult();
            assertEquals(Arrays.asList(52002, 1, order.getOrderId()), result);
        } finally {
            server.down.clear();
        }
        assertEquals(510058, completed.get(0)[2]);
        assertEquals(1, PayDataManager.getInstance().queryAllPayRecordByUserId().size());
        assertFalse(OrderRoutes.isPaid(order.getOrderId()));

        // The next login retries the stored receipt. The wait ends only when the server has the
        // order paid and the local record is gone.
        UserProxy.getInstance().login(activity);
        TestSupport.waitUntil(() -> OrderRoutes.isPaid(order.getOrderId())
                && PayDataManager.getInstance().queryAllPayRecordByUserId().isEmpty());
    }

    /**
     * Records the activity of each init call in a static list, so the test can see that ShareProxy
     * reached it.
     */
    public static class RecordingShare implements IShare {
        static final List<Activity> inits = new ArrayList<>();

        public void init(Activity activity) {
            inits.add(activity);
        }
    }

    @Test
    public void shareProxySetsUpTheConfiguredSharePlugins() {
        // The shipped settings name no SHARE_TYPES: no share plugin.
        assertTrue(MiGameSdk.getInstance().getPluginParams().getSharePlugins().isEmpty());

        // The plugin is put straight into the plugin map, and ShareProxy.init then calls init on
        // it with the given activity.
        MiGameSdk.getInstance().getPluginParams().getSharePlugins().put(1, new RecordingShare());
        ShareProxy.getInstance().init(activity);
        assertEquals(Arrays.asList(activity), RecordingShare.inits);
    }
}
