/*
 * The chooser reads the order from its starting intent and builds one clickable row per configured
 * pay plugin. It makes sure there is exactly one outcome: choose marks the purchase done before
 * closing and handing off, while onDestroy reports a cancel only when the activity finishes
 * without a choice. The mDone flag is the only state that the two paths share.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * The pay-channel chooser PayProxy.pay opens when more than one pay plugin is configured. A chosen
 * channel goes to PayProxy.payChannel on the game's activity (where the paying dialog shows);
 * closing it cancels the purchase (52003).
 */
public class PurchaseActivity extends Activity {

    /**
     * The order is passed on unchanged to the chosen channel. It is null only when the activity
     * closed at once.
     */
    private MiGameOrder mOrder;
    /**
     * Set once a channel is chosen or the purchase cancelled, so the result is delivered once.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = (MiGameOrder) getIntent().getSerializableExtra("EXTRA_ORDER_DATA");
        // Without an order there is nothing to pay. mOrder stays null, so onDestroy reports
        // nothing.
        if (mOrder == null) {
            finish();
            return;
        }
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.migame_activity_purchase"));

        LinearLayout container = findViewById(ResourceHelper.getIdentifier(this, "R.id.ll_pay_channels"));
        int itemLayout = ResourceHelper.getIdentifier(this, "R.layout.migame_item_pay_channel");
        int iconId = ResourceHelper.getIdentifier(this, "R.id.iv_pay_channel_icon");
        int nameId = ResourceHelper.getIdentifier(this, "R.id.tv_pay_channel_name");
        // Rows follow the key order of the pay-plugin map. Each key is the channel id that a click
        // on that row passes to choose.
        for (final int channelId : MiGameSdk.getInstance().getPluginParams().getPayPlugins().keySet()) {
            View item = LayoutInflater.from(this).inflate(itemLayout, container, false);
            ((ImageView) item.findViewById(iconId)).setImageResource(PluginsUtil.getPayIcon(channelId));
            ((TextView) item.findViewById(nameId)).setText(PluginsUtil.getPayName(channelId));
            // Each listener captures its own loop value, so a click always reports the channel of
            // the row that was tapped.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(channelId);
                }
            });
            container.addView(item);
        }

        // The close button only finishes the activity; the cancel is reported from onDestroy.
        findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_pay_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void choose(int channelId) {
        // Set before finish, so that the onDestroy that follows does not also report a cancel.
        mDone = true;
        finish();
        // This uses the SDK's stored context rather than this activity, which is already
        // finishing, so the payment carries on after the chooser closes.
        PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), channelId, mOrder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed (close button or back) without a choice: no order was created.
        if (!mDone && mOrder != null && isFinishing()) {
            mDone = true;
            // Setting mDone just before this call keeps a second onDestroy pass from reporting the
            // cancel again.
            PayProxy.getInstance().deliverPurchaseResult(-1, 52003, 510053, null);
        }
    }
}
