/*
 * Builds a WebView in code as the whole content view and loads the given address into it. A
 * missing or empty extra finishes the activity before any view is made.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the extra "url" (the carrier's protocol). Without a url it closes.
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty treats a missing extra (null) and an empty one alike.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        // Links open inside this page rather than in another browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The page loads only after the view has become the content view.
        webView.loadUrl(url);
    }
}
