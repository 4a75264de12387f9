/*
 * Hosts the phone-login screen. A caller launches it through the static helper, which packs a
 * MobileBean under DATA_INFO_DES and waits on MOBILE_REQUEST_CODE. initView passes the launching
 * Intent straight to MobileLoginView, which reads that extra. The entry animation is turned off,
 * and any result that comes back is only logged.
 */
package com.xiaomi.mgp.sdk.plugins.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mgp.sdk.activity.BaseEntryActivity;
import com.xiaomi.mgp.sdk.optimize.bean.MobileBean;
import com.xiaomi.mgp.sdk.plugins.mobile.views.MobileLoginView;

public class MobileActivity extends BaseEntryActivity
{
    public static final int MOBILE_REQUEST_CODE = 9003;

    public static final String DATA_INFO_DES = "m_info_bean";

    /**
     * The caller gets the outcome in its own onActivityResult under MOBILE_REQUEST_CODE; info may
     * be null when the background fetch found nothing.
     */
    public static void startActivityForResult(Activity activity, MobileBean info) {
        Intent intent = new Intent(activity, MobileActivity.class);
        intent.putExtra(DATA_INFO_DES, info);
        activity.startActivityForResult(intent, MOBILE_REQUEST_CODE);
    }

    @Override
    protected void createPresenter() {

    }

    @Override
    protected void initView() {
        setContentView(new MobileLoginView(this, getIntent()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations opens the screen with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MiGameSDK", "MobileActivity onActivityResult invoke->" + resultCode);
    }
}
