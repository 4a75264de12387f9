/*
 * Shows a BindTipsView in a dialog that cannot be cancelled; accepting closes it and starts
 * account linking through MiGamePlatform, while refusing only closes it.
 */
package com.xiaomi.mgp.sdk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.view.BindTipsView;

public class TipsDialog extends Dialog {

    private BindTipsView tipsView;

    public TipsDialog(@NonNull Context context) {
        super(context);

        initViews();
    }

    public TipsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        initViews();
    }

    /**
     * Both constructors call this, so the view and button listener are set whichever theme is
     * used.
     */
    private void initViews() {
        tipsView = new BindTipsView(getContext());
        setContentView(tipsView);
        // Back presses and outside taps do not close it; only the two buttons do.
        setCancelable(false);

        tipsView.setTipViewListener(new BindTipsView.OnTipsViewListener() {
            @Override
            public void onAcceptBtnClicked(View view) {
                // Closed first, then linkUser runs with the SDK's stored context rather than the
                // dialog's.
                dismiss();
                MiGamePlatform.getInstance().linkUser(MiGameSdk.getInstance().getContext());
            }

            @Override
            public void onRefuseBtnClicked(View view) {
                dismiss();
            }
        });

    }
}
