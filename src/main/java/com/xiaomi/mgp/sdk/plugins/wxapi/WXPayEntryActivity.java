package com.xiaomi.mgp.sdk.plugins.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.peldadex.sdk.PeldaDexSDK;

/**
 * Pay-side entry with the same forwarding as WXEntryActivity. Any change to one should be mirrored
 * in the other.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //set disable title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must run before any content is set, so it stays ahead of
        // super.onCreate.
        super.onCreate(savedInstanceState);

        PeldaDexSDK.getInstance().onWxCreate(this);

        //donot set activity style or view in there
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent() calls should return the newest intent, not the launching one.
        setIntent(intent);
        PeldaDexSDK.getInstance().onWxNewIntent(this, intent);
    }

    @Override
    protected void onResume() {
        //if you need filter some actions,rewrite this function
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // The SDK is notified before the framework destroys the activity.
        PeldaDexSDK.getInstance().onWxDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back skips super, so no default back handling starts from here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //back key is not handled here
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onReq(BaseReq req) {
        //incoming from wx,no need to handle me!!!
    }

    @Override
    public void onResp(BaseResp resp) {
        //wrap bundle for service
        Bundle respData = new Bundle();
        resp.toBundle(respData);

        // The receiver only sees the Bundle, so the type and the checkArgs result travel as extra
        // keys.
        respData.putInt("WX_RESP_TYPE_BUNDLE", resp.getType());
        respData.putBoolean("WX_RESP_CHECK_ARGS_BUNDLE", resp.checkArgs());
        PeldaDexSDK.getInstance().onWxResp(this, respData);
    }
}
