// Stand-in for TopOn's extended rewarded-video listener.
package com.anythink.rewardvideo.api;

import com.anythink.core.api.ATAdInfo;

public interface ATRewardVideoExListener extends ATRewardVideoListener {
    void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess);
}
