/*
 * Static helpers that build tracking entities through each bean's Builder. The overloads for one
 * event kind differ only in which fields they set, and any field left unset keeps its Builder
 * default. For BindBean, that default is -9999 for ints and "" for the fail reason. Each call
 * returns a new entity ready to pass to Analytics.track.
 */
package com.peldadex.sdk.bean;

public class BeanFactory {
    /*登录埋点*/
    public static BaseEntity createLogin(String tip, int loginResult, int loginFailReason, int loginMethod, int loginType) {
        // The int fail reason is turned into a string by appending "", so a reason of 3 is stored
        // as "3".
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason + "")
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .setLoginType(loginType).build();
    }

    /**
     * Same as the five-argument form, but the login type is never set and keeps its Builder
     * default.
     */
    public static BaseEntity createLogin(String tip, int loginResult, int loginFailReason, int loginMethod) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason + "")
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod).build();
    }

    /**
     * The string fail reason is passed through unchanged, with no conversion or null check.
     */
    public static BaseEntity createLogin(String tip, int loginResult, String loginFailReason, int loginMethod, int loginType) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .setLoginType(loginType).build();
    }

    public static BaseEntity createLogin(String tip, int loginResult, String loginFailReason, int loginMethod) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod).build();
    }

    /**
     * Sets only the tip, the result and the fail reason; the method and type stay at their Builder
     * defaults.
     */
    public static BaseEntity createLogin(String tip, int loginResult, int loginFailReason) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason + "")
                .setLoginResult(loginResult)
                .build();
    }

    public static BaseEntity createLogin(String tip, int loginResult, String loginFailReason) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .build();
    }

    /**
     * Sets only the tip; every other login field keeps its Builder default.
     */
    public static BaseEntity createLogin(String tip) {
        return new LoginBean.Builder()
                .setTip(tip)
                .build();
    }

    public static BaseEntity createLogin(String tip, int loginMethod) {
        return new LoginBean.Builder()
                .setTip(tip)
                .setLoginMethod(loginMethod)
                .build();
    }

    /*支付埋点*/
    public static BaseEntity createOrder(String tip, int payResult, int payFailReason, String payOrderId, int payMethod) {
        // Sets every pay field. The int fail reason is passed as an int here, unlike the login
        // helpers, which turn it into a string.
        return new PayBean.Builder()
                .setTip(tip)
                .setPayResult(payResult)
                .setPayFailReason(payFailReason)
                .setpayOrderId(payOrderId)
                .setPayMethod(payMethod)
                .build();
    }

    public static BaseEntity createOrder(String tip, int payResult, int payFailReason, String payOrderId) {
        return new PayBean.Builder()
                .setTip(tip)
                .setPayResult(payResult)
                .setPayFailReason(payFailReason)
                .setpayOrderId(payOrderId)
                .build();
    }

    /**
     * Passes -9999 as the fail reason and delegates to the four-argument form, so the pay method
     * is not set.
     */
    public static BaseEntity createOrder(String tip, int payResult, String payOrderId) {
        return createOrder(tip, payResult, -9999, payOrderId);
    }

    public static BaseEntity createOrder(String tip) {
        return new PayBean.Builder()
                .setTip(tip)
                .build();
    }

    /**
     * Sets only the tip and the pay method.
     */
    public static BaseEntity createOrder(String tip, int payMethod) {
        return new PayBean.Builder()
                .setTip(tip)
                .setPayMethod(payMethod)
                .build();
    }
    /*页面埋点*/
    public static BaseEntity createView(String tip, int type) {
        // The view type is passed as an int; createView(tip) leaves it at the Builder default.
        return new ViewBean.Builder()
                .setTip(tip)
                .setType(type)
                .build();
    }

    public static BaseEntity createView(String tip) {
        return new ViewBean.Builder()
                .setTip(tip)
                .build();
    }

    /*游戏内功能界面埋点*/
    public static BaseEntity createExpose(String tip, int type) {
        // Same shape as createView, but builds an ExposeBean.
        return new ExposeBean.Builder()
                .setTip(tip)
                .setType(type)
                .build();
    }

    public static BaseEntity createExpose(String tip) {
        return new ExposeBean.Builder()
                .setTip(tip)
                .build();
    }

    /*按钮点击埋点*/
    public static BaseEntity createClick(String tip, String method) {
        return new ClickBean.Builder()
                .setTip(tip)
                .setMethod(method)
                .build();
    }

    /**
     * The int method is turned into a string by appending "", so 2 becomes "2" and matches the
     * string overload.
     */
    public static BaseEntity createClick(String tip, int method) {
        return new ClickBean.Builder()
                .setTip(tip)
                .setMethod(method+"")
                .build();
    }

    public static BaseEntity createClick(String tip) {
        return new ClickBean.Builder()
                .setTip(tip)
                .build();
    }

    /***
     * 崩溃
     */
    public static BaseEntity createCrash(String tip, int crashType) {
        // Sets the crash type; the one-argument form leaves it at its Builder default.
        return new CrashBean.Builder()
                .setTip(tip)
                .setCrashType(crashType)
                .build();
    }

    public static BaseEntity createCrash(String tip) {
        return new CrashBean.Builder()
                .setTip(tip)
                .build();
    }

    /***
     * 游戏上报的客户端日志
     */
    public static BaseEntity createBehavior(String tip, String behaviorType, String level, String serverId, String behavior) {
        // Each string argument goes to the builder unchanged, with no conversion or empty check.
        return new BehaviorBean.Builder()
                .setTip(tip)
                .setGameVer(behaviorType)
                .setGameUserId(level)
                .setServerId(serverId)
                .setActionValue(behavior)
                .build();
    }

    /***
     * ad_report
     */
    public static BaseEntity createAdBean(String tip, String ad_format,String ad_value, String intervene_ad_sources, String jsonMore) {
        // Passes all five strings to the builder unchanged, including jsonMore, which is not
        // parsed here.
        return new AdBean.Builder()
                .setTip(tip)
                .setTrackId(ad_format)
                .setFcAppId(ad_value)
                .setFcSdkVer(intervene_ad_sources)
                .setAdValue(jsonMore)
                .build();
    }

    /*绑定埋点*/
    public static BaseEntity createBind(String tip, int loginResult, int loginFailReason, int loginMethod, int loginType) {
        // Mirrors the createLogin overloads but builds a BindBean, whose event is "bind", so the
        // same arguments produce a bind report instead of a login report.
        return new BindBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason + "")
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .setLoginType(loginType).build();
    }

    public static BaseEntity createBind(String tip, int loginResult, int loginFailReason, int loginMethod) {
        return new BindBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason + "")
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod).build();
    }

    public static BaseEntity createBind(String tip, int loginResult, String loginFailReason, int loginMethod, int loginType) {
        return new BindBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .setLoginType(loginType).build();
    }

    public static BaseEntity createBind(String tip, int loginResult, String loginFailReason, int loginMethod) {
        return new BindBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod).build();
    }

    /**
     * The login method and login type are not set, so both stay at the BindBean Builder default of
     * -9999.
     */
    public static BaseEntity createBind(String tip, int loginResult, int loginFailReason) {
        return new BindBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason + "")
                .setLoginResult(loginResult)
                .build();
    }

    public static BaseEntity createBind(String tip, int loginResult, String loginFailReason) {
        return new BindBean.Builder()
                .setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .build();
    }

    /**
     * Sets only the tip, so the result, method and type are -9999 and the fail reason is "".
     */
    public static BaseEntity createBind(String tip) {
        return new BindBean.Builder()
                .setTip(tip)
                .build();
    }

    public static BaseEntity createBind(String tip, int loginMethod) {
        return new BindBean.Builder()
                .setTip(tip)
                .setLoginMethod(loginMethod)
                .build();
    }

    public static BaseEntity createDuration(String tip, int durationType, long duration) {
        // Both numbers are turned into strings by appending "", so a type of 1 and a duration of
        // 3000L are stored as "1" and "3000".
        return new DurationBean.Builder()
                .setTip(tip)
                .setDurationType(durationType + "")
                .setDuration(duration + "")
                .build();
    }
}
