/*
 * Builds the centre view from the starting intent. Each activity result goes first to that view
 * and then to the SDK.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.view.CenterView;

/**
 * Hosts the user centre. Results of the screens it opens (account link 51804, phone bind 9003)
 * reload the centre; they also go to the SDK, which reports a link result to the game.
 */
public class UserCenterActivity extends Activity {
    private CenterView mCenterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCenterView = new CenterView(this, getIntent());
        setContentView(mCenterView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The view gets the result first, so the centre reloads before the SDK reports anything to
        // the game.
        mCenterView.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on here, not only the link request.
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
