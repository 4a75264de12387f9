// Stand-in for TopOn's extended banner listener.
package com.anythink.banner.api;

import com.anythink.core.api.ATAdInfo;

public interface ATBannerExListener extends ATBannerListener {
    void onDeeplinkCallback(boolean clickSuccess, ATAdInfo atAdInfo, boolean isRefresh);
}
