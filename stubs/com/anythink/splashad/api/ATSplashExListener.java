// Stand-in for TopOn's extended splash listener.
package com.anythink.splashad.api;

import com.anythink.core.api.ATAdInfo;

public interface ATSplashExListener extends ATSplashAdListener {
    void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess);
}
