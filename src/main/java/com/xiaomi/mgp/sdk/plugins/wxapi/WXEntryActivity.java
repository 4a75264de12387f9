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
 * Target of WeChat OpenSDK callbacks. It sets no view or style, and all lifecycle events and
 * responses are forwarded to PeldaDexSDK.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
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
        // Replace the stored intent so later getIntent() calls return this one instead of the
        // intent that first launched the activity.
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
        // The SDK is told before the framework tears the activity down.
        PeldaDexSDK.getInstance().onWxDestroy(this);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so the default back handling does not start here. Other
        // keys keep the default.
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
        // toBundle fills the response fields first, and the extra keys are added on top.
        resp.toBundle(respData);
        
        // The receiver gets only this Bundle, so the response type and the checkArgs result are
        // carried as extra keys.
        respData.putInt("WX_RESP_TYPE_BUNDLE", resp.getType());
        respData.putBoolean("WX_RESP_CHECK_ARGS_BUNDLE", resp.checkArgs());
        
        PeldaDexSDK.getInstance().onWxResp(this, respData);
    }
}
