/*
 * Fixes the order of creation for entry activities. After the platform's onCreate, a subclass
 * builds its presenter and only then its view, so the view can rely on the presenter already
 * existing.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the SDK's entry activities: on create, a subclass sets up its presenter, then its view.
 */
public abstract class BaseEntryActivity extends Activity {

    protected abstract void createPresenter();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
        initView();
    }
}
