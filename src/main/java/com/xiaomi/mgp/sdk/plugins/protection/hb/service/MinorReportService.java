/*
 * Online-time report that runs while a user is logged in and RealnameProxy says minor reporting is
 * enabled; timing and body come from OnlineReportService.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

/**
 * 未成年人在线时长统计: runs while the logged-in user was verified as a minor.
 */
public class MinorReportService extends OnlineReportService {

    private static final MinorReportService INSTANCE = new MinorReportService();

    public static MinorReportService get() {
        return INSTANCE;
    }

    @Override
    protected boolean shouldRun() {
        // Evaluated on each tick as well as in updateStatus, so the service stops itself once
        // either condition fails.
        return SharedPreferencesUtil.getInstance().getBoolean("isLogin", false)
                && RealnameProxy.getInstance().isMinorReportEnable();
    }

    @Override
    protected String url() {
        return UrlPath.getInstance().reportMinorOnline();
    }
}
