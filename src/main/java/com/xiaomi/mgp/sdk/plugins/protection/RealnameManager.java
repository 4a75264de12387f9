/*
 * Opens the real-name dialogs: the management page asks the server for the saved user's state and
 * then shows that state, the fill-in dialog or a pending note. The notice and guard pages show
 * fixed texts. Every page except the fill-in dialog goes through showPage.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.dialog.AuthDialog;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name pages: management (user centre 7003), the rules notice and the guard (why real-name)
 * page.
 */
public class RealnameManager {

    private static final RealnameManager INSTANCE = new RealnameManager();

    public static RealnameManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the server for the logged-in user's real-name state: verified -> the state; not yet
     * verified or expired -> the fill-in dialog; pending -> the pending note.
     */
    public void openRealnameManagementPage(final Activity context) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // The user is rebuilt from saved preferences rather than passed in: channelId falls back
        // to -1 and userId to 0 when nothing is saved, and the two fields not read from
        // preferences are left empty.
        final MiGameUser user = new MiGameUser(MiGameSdk.getInstance().getSdkConfigurations().getInt("appid"),
                prefs.getInt("channelId", -1), prefs.getLong("userId", 0), "", prefs.getString("token"), "");
        JSONObject params = new JSONObject();
        try {
            params.put("appid", user.getAppId());
            params.put("userId", user.getUserId());
            params.put("token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendAsyncPost(UrlPath.getInstance().verifyRealnameUrl(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                // 18 or over counts as adult and anything lower as minor; a missing "age" reads as
                // 0, so it shows the minor state.
                int state = data.optInt("age") >= 18 ? R.string.migame_realname_state_adult : R.string.migame_realname_state_minor;
                showPage(context, R.string.migame_realname_manage_title, context.getString(state));
            }

            @Override
            public void onFailed(int code, String msg) {
                // 5501 and 5503 both open the fill-in dialog, in mode 0 and 1 respectively, with
                // no callback; 5504 shows the pending note.
                if (code == 5501 || code == 5503) {
                    new AuthDialog(context, code == 5501 ? 0 : 1, user, null).show();
                } else if (code == 5504) {
                    showPage(context, R.string.migame_realname_manage_title, context.getString(R.string.migame_realname_state_pending));
                } else {
                    // Any other failure, including network errors, only shows the server's message
                    // as a toast.
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Needs no activity: any Context that can host a dialog will do.
     */
    public void openRealnameNoticePage(Context context) {
        showPage(context, R.string.migame_realname_notice_title, context.getString(R.string.migame_realname_notice_text));
    }

    public void openRealnameGuardPage(Context context) {
        showPage(context, R.string.migame_realname_guard_title, context.getString(R.string.migame_realname_guard_text));
    }

    /**
     * The dialog stays cancelable, unlike the protection alarms, and closing it has no side
     * effect.
     */
    private void showPage(Context context, int title, String text) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(R.string.migame_protection_alarm_confirm, null)
                .show();
    }
}
