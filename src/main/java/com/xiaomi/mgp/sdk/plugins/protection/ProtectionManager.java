/*
 * Shows one-button alarms when a minor's payment is refused, formatting amounts given in fen as
 * yuan for the message. Every alarm goes through showAlarm, whose dismiss listener ends the
 * pending purchase with code 52002.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;

import java.util.Locale;

/**
 * The alarms shown when the purchase limits refuse a minor's payment. Closing an alarm ends the
 * purchase with 52002.
 */
public class ProtectionManager {

    private static final ProtectionManager INSTANCE = new ProtectionManager();

    public static ProtectionManager getInstance() {
        return INSTANCE;
    }

    /** Under 8: no payment at all. */
    public void startMinorPayAlarm(Activity context) {
        showAlarm(context, context.getString(R.string.migame_protection_pay_forbidden));
    }

    /** The month's total would pass the month limit of the user's age. */
    public void startMinorPayLimitAlarm(Activity context, int monthAccumulative, int monthLimit, int age) {
        // Message arguments are the age, then the month limit, then the month total, in that
        // order.
        showAlarm(context, context.getString(R.string.migame_protection_pay_month_limit,
                age, yuan(monthLimit), yuan(monthAccumulative)));
    }

    /** One order above the single-payment limit of the user's age. */
    public void startMinorOrderAmountAlarm(Activity context, int singleLimit, int age) {
        showAlarm(context, context.getString(R.string.migame_protection_pay_single_limit, age, yuan(singleLimit)));
    }

    private static String yuan(int fen) {
        // Whole yuan print with no decimals, anything else with two: 600 fen gives "6", 1250 fen
        // gives "12.50". Locale.US keeps the decimal point as "." on every device.
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format(Locale.US, "%.2f", fen / 100.0);
    }

    private void showAlarm(Activity context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.migame_protection_alarm_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.migame_protection_alarm_confirm, null)
                .create();
        // The dismiss listener fires however the dialog is closed, so each alarm shown reports
        // 52002 exactly once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            }
        });
        dialog.show();
    }
}
