// Stand-in for the Cocos JavaScript bridge: no JS engine; each script the game would run is logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        // Cocos runs the script in its JavaScript engine; this stub only logs it under TAG, where
        // TestSupport.scripts() reads it back.
        Log.i(TAG, script);
    }
}
