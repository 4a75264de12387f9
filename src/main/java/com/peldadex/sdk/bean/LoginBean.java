/*
 * A login event with result, failure reason, method and type, built only through the Builder and
 * named from EventType.LOGIN. The three ints default to -9999 and the reason to the empty string,
 * so the map always holds all four login keys and the tip.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * Login event: the same login_* keys as a bind event, under the event name login.
 */
public class LoginBean extends BaseEntity {

    @ParamsName(value = "login_result")
    private int loginResult;
    /**
     * A string here, while PayBean's pay_fail_reason is an int.
     */
    @ParamsName(value = "login_fail_reason")
    private String loginFailReason;
    @ParamsName(value = "login_method")
    private int loginMethod;
    @ParamsName(value = "login_type")
    private int loginType;

    /**
     * Copies every value at construction, so the bean does not follow later changes to its
     * builder.
     */
    private LoginBean(Builder builder) {
        setEvent(EventType.LOGIN.getName());
        setTip(builder.tip);
        loginResult = builder.loginResult;
        loginFailReason = builder.loginFailReason;
        loginMethod = builder.loginMethod;
        loginType = builder.loginType;
    }

    final static class Builder {

        private String tip = "";
        /**
         * -9999 marks an int the caller did not provide.
         */
        private int loginResult = -9999;
        private String loginFailReason = "";
        private int loginMethod = -9999;
        private int loginType = -9999;

        public Builder setTip(String tip) {
            this.tip = tip;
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

        /**
         * Nothing is checked: a build with no setters gives a login with result, method and type
         * all -9999.
         */
        public LoginBean build() {
            return new LoginBean(this);
        }
    }
}
