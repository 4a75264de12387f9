/*
 * Callbacks that pass a host activity's lifecycle events and its activity results, one method per
 * event, to whoever implements them.
 */
package com.xiaomi.mgp.sdk;

import android.content.Intent;

/**
 * The game activity's lifecycle, handed on by MiGameSdk.
 */
public interface IGameActivityListener {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
