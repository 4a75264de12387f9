// Stand-in for the Cocos engine's activity: no GL surface; the "GL thread" is the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable task) {
        // The engine queues the task on its GL rendering thread; this stub posts it to the main
        // looper instead.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
