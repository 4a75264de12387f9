/*
 * A transparent host Activity for the phone bind and rebind flow. It is launched for a result with
 * a CenterModel under the key centerModel, records a view event, and hands the model to a
 * BindPhoneManager. The manager draws its own dialogs, then sets RESULT_OK or RESULT_CANCELED and
 * finishes this Activity. onStart stretches the window to full screen with a transparent
 * background, so only those dialogs are visible.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.bind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.xiaomi.mgp.sdk.activity.BaseEntryActivity;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

public class BindPNActivity extends BaseEntryActivity {
    public static final int BIND_REQUEST_CODE = 9003;

    /**
     * The caller receives the bind outcome in onActivityResult under BIND_REQUEST_CODE.
     */
    public static void startActivityForResult(Activity activity, CenterModel mCenterModel) {
        Intent intent = new Intent(activity, BindPNActivity.class);
        intent.putExtra("centerModel", mCenterModel);
        activity.startActivityForResult(intent, BIND_REQUEST_CODE);
    }

    public BindPNActivity() {
    }

    @Override
    protected void createPresenter() {
    }

    @Override
    protected void initView() {
        // An empty transparent layout gives the Activity content while the manager's dialogs are
        // drawn on top.
        LinearLayout mLayout = new LinearLayout(this);
        mLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(mLayout);

        Analytics.track(BeanFactory.createView("165.68.0.1.10723"));

        CenterModel mCenterModel = (CenterModel) getIntent().getSerializableExtra("centerModel");
        if (mCenterModel == null) {
            finish();
        }
        // The manager keeps this Activity as its Context and later calls setResult and finish on
        // it.
        BindPhoneManager mBindPhoneManager = new BindPhoneManager(BindPNActivity.this);
        mBindPhoneManager.bindPhone(mCenterModel);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window window = BindPNActivity.this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }
}
