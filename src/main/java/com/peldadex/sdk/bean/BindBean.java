/*
 * Holds the fields of a bind event. The constructor copies the Builder's values and fixes the
 * event to EventType.BIND's name. Each field carries a ParamsName annotation giving its report
 * key, such as login_result.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

public class BindBean extends BaseEntity {


    @ParamsName(value = "login_result")
    private int loginResult;//（必填）登录结果
    @ParamsName(value = "login_fail_reason")
    private String loginFailReason = "";//（必填）失败原因
    @ParamsName(value = "login_method")
    private int loginMethod;//（必填）登录方式
    @ParamsName(value = "login_type")
    private int loginType;//（必选）登录类型

    /**
     * Private, so a BindBean can only be created through Builder.build.
     */
    private BindBean(Builder builder) {
        // "bind" is neither view nor click, so Analytics keeps the built ref tip, but the bind's
        // tip still becomes the previous tip for the next event.
        setEvent(EventType.BIND.getName());
        setTip(builder.tip);
        setRefTip(builder.refTip);
        setLoginResult(builder.loginResult);
        setLoginFailReason(builder.loginFailReason);
        setLoginMethod(builder.loginMethod);
        setLoginType(builder.loginType);
    }

    public int getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(int loginResult) {
        this.loginResult = loginResult;
    }

    public String getLoginFailReason() {
        return loginFailReason;
    }

    public void setLoginFailReason(String loginFailReason) {
        this.loginFailReason = loginFailReason;
    }

    public int getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(int loginMethod) {
        this.loginMethod = loginMethod;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * Package-private, so only code in com.peldadex.sdk.bean, such as BeanFactory, can build one.
     */
    final static class Builder {

        private String tip = "";
        /**
         * Defaults to null, and no BeanFactory helper sets it.
         */
        private String refTip;
        /**
         * -9999 marks an int field that was never set, for example the login type when a caller
         * uses a createBind overload without it.
         */
        private int loginResult = -9999;
        private String loginFailReason = "";
        private int loginMethod = -9999;
        private int loginType = -9999;

        public Builder() {
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setRefTip(String refTip) {
            this.refTip = refTip;
            return this;
        }

        public Builder setLoginResult(int loginResult) {
            this.loginResult = loginResult;
            return this;
        }

        public Builder setLoginFailReason(String loginFailReason) {
            this.loginFailReason = loginFailReason;
            return this;
        }

        public Builder setLoginMethod(int loginMethod) {
            this.loginMethod = loginMethod;
            return this;
        }

        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public BindBean build() {
            return new BindBean(this);
        }
    }


}
