/*
 * Online-time report that runs while a user is logged in and the strategy's heartbeat switch is
 * on; the timing and request body come from OnlineReportService.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

/**
 * 用户在线时长上报: runs while a user is logged in and the real-name strategy turns the heartbeat on.
 */
public class HeartbeatService extends OnlineReportService {

    private static final HeartbeatService INSTANCE = new HeartbeatService();

    public static HeartbeatService get() {
        return INSTANCE;
    }

    @Override
    protected boolean shouldRun() {
        // Re-checked on every tick, so logging out or a strategy that turns the heartbeat off
        // stops the reports within a minute.
        return SharedPreferencesUtil.getInstance().getBoolean("isLogin", false)
                && RealnameProxy.getInstance().isHeartbeatEnable();
    }

    @Override
    protected String url() {
        return UrlPath.getInstance().reportHeartbeat();
    }
}
