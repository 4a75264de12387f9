/*
 * Logs in a verified minor of a chosen age with a chosen month-to-date total, then starts a
 * purchase and checks whether the payment check blocks it with an alert or lets it through to
 * PurchaseActivity. Amounts are in fen, so 19000 is 190 yuan. closeAlarm reads the alert's
 * message, closes the alert and waits for the purchase result 52002.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.plugins.RealnameTestBase;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import testsupport.TestSupport;

/**
 * The payment check for a minor (strategy: pay check on and a must; login check off).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLimitsTest extends RealnameTestBase {

    @Override
    protected int[] strategy() {
        return new int[]{0, 1, 0};
    }

    /** A logged-in user aged `age` who paid `monthSoFar` fen this month asks to pay `money` fen. */
    private void pay(int age, int monthSoFar, String money) throws Exception {
        // The month total is stored on the server's user record, so the check takes it from the
        // server's data.
        JSONObject record = server.newUser().put("monthRecharge", monthSoFar);
        // The birth date is age years and one day ago, so the user has just turned age: passing 12
        // gives exactly 12 full years, clear of the birthday boundary.
        record.put("realname", new JSONObject().put("name", "李四").put("pi", "pi-2").put("status", "ok")
                .put("idNumber", idNumber(LocalDate.now().minusYears(age).minusDays(1))));
        loginFinished(newUser(record));
        TestSupport.waitUntil(() -> loginCodes.contains(51001));
        // The amount is passed as a string in fen.
        MiGameSdk.getInstance().onEnterPurchasePrepare(activity,  -1,
                new MiGameOrder("p1", "Gems", "60 gems", money, "CNY", "cp-1", ""));
    }

    /** The alarm shown; closing it ends the purchase with 52002. */
    private String closeAlarm() {
        // The alert appears asynchronously, so the wait is for it to be both created and showing.
        TestSupport.waitUntil(() -> latestAlert() != null && latestAlert().isShowing());
        AlertDialog alarm = latestAlert();
        String message = shadowOf(alarm).getMessage().toString();
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> payCodes.contains(52002));
        return message;
    }

    @Test
    public void overTheMonthLimitShowsMonthAlarm() throws Exception {
        // 190 yuan already paid plus the 20 yuan asked makes 210, which is over the 200 yuan month
        // limit the message names.
        pay(12, 19000, "2000");
        assertEquals("根据国家规定，12周岁的用户每月充值累计不得超过200元，您本月已充值190元。", closeAlarm());
    }

    @Test
    public void overTheSingleLimitShowsOrderAmountAlarm() throws Exception {
        // 120 yuan in one order is over the 100 yuan single-order limit, with nothing paid so far
        // this month.
        pay(17, 0, "12000");
        assertEquals("根据国家规定，17周岁的用户单次充值不得超过100元。", closeAlarm());
    }

    @Test
    public void under8MayNotPay() throws Exception {
        // Age 7 is refused even for 1 yuan.
        pay(7, 0, "100");
        assertTrue(closeAlarm().contains("未满8周岁"));
    }

    @Test
    public void withinLimitsGoesOnToPayment() throws Exception {
        // 10 yuan so far plus 30 yuan stays under both limits for age 12.
        pay(12, 1000, "3000");
        // The pay channel chooser opens.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(latestAlert());
    }
}
