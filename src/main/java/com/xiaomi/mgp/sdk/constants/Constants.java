/*
 * Holds the integer and string constants the SDK shares: login and payment channel ids, the two
 * visitor account kinds, Intent extra keys, personal center module codes, login and payment result
 * codes, and activity request codes. The nested classes only group values and hold no state. The
 * one method, isVisitor, tests a login type against the two visitor ids.
 */
package com.xiaomi.mgp.sdk.constants;

public class Constants {

    /**
     * The two visitor ids, 100 and 101, lie outside the range of the login channel ids below (1 to
     * 25), so isVisitor never mistakes a channel login for a visitor.
     */
    public static final int USER_DEVICE_VISITOR = 101; // 设备游客型
    public static final int USER_VISITOR = 100; // 无网游客型
    //公司登陆渠道枚举
    public static final int USER_GOOGLE = 1;
    /**
     * Login channel ids are sparse (1, 4, 5, 9, 10, 13, 24) and not declared in numeric order, so
     * they cannot be treated as a contiguous range.
     */
    public static final int USER_WECHAT = 4;
    public static final int USER_TENCENTQQ = 5;
    public static final int USER_FACEBOOK = 9;
    public static final int USER_XIAOMI = 10;
    public static final int USER_LINE = 24;
    public static final int USER_PLATFORM = 13;

    public static final int USER_SIGN_IN_CUSTOM = 22; //用户名和密码登录
    public static final int USER_SIGN_IN_PHONE = 23;  //手机验证码登录
    public static final int USER_SIGN_IN_FASTER = 25;  //快速登录

    //公司支付渠道枚举
    public static final int PAY_GOOGLEPAY = 1;
    /**
     * Pay channel ids reuse login id values (1 and 4 appear in both groups), so an int alone does
     * not say whether it is a login or a pay channel.
     */
    public static final int PAY_WEPAY = 4;
    public static final int PAY_ALIPAY = 11;

    public static final float DIMAMOUNT = 0.6f; // 弹窗遮罩阴影值

    // putExtra键值对
    public static class Properties {
        // 游戏属性
        public static final String LOGIN_TYPES = "LOGIN_TYPES"; // 登录渠道配置
        public static final String PAY_TYPES = "PAY_TYPES"; // 支付渠道配置
        public static final String SHARE_TYPES = "SHARE_TYPES"; // 分享渠道配置
    }

    public static class CenterModuleCode {
        public static final int CENTER_MODULE_BIND = 7001;  // 个人中心模块-绑定第三方

        public static final int CENTER_MODULE_MODIFY = 7002;  // 个人中心模块-修改

        public static final int CENTER_MODULE_REALNAME = 7003;  // 个人中心模块-实名认证

        public static final int CENTER_MODULE_LINK = 7004;  // 个人中心模块-链接
    }

    // 登录类型
    public static class LoginUserCode {
        /**
         * Login result codes fall in 510010 to 510018. Pay result codes fall in 510048 to 510060.
         * The two ranges do not overlap.
         */
        public static final int CODE_LOGIN_CHANNEL_UNSUPPORT = 510010; // 登录渠道不支持
        public static final int CODE_LOGIN_CHANNEL_SUCCESS = 510011; // 登录渠道成功
        public static final int CODE_LOGIN_CHANNEL_FAILED = 510012; // 登录渠道失败
        public static final int CODE_LOGIN_CHANNEL_CANCEL = 510013; // 登录渠道取消
        public static final int CODE_LOGIN_OAUTH_SUCCESS = 510014; // 登录OAuth成功
        public static final int CODE_LOGIN_OAUTH_FAILED = 510015; // 登录OAuth失败
        public static final int CODE_LOGIN_OAUTH_EXPIRED = 510016; // 登录令牌过期
        public static final int CODE_LOGIN_OAUTH_IS_BIND = 510017; // 登录账号已绑定
        public static final int CODE_LOGIN_REFRESHTOKEN_EXPIRED = 510018; // 登录刷新令牌过期
    }

    // 支付类型
    public static class PurchaseCode {
        /**
         * Pay codes are declared out of numeric order: order creation failure (510048) and success
         * (510049) are the lowest values, then channel results 510050 to 510053, query results
         * 510054 to 510056, validation 510057 and 510058, and token expiry 510059 and 510060.
         */
        public static final int CODE_PAY_CHANNEL_UNSUPPORT = 510050; // 支付渠道不支持
        public static final int CODE_PAY_CHANNEL_SUCCESS = 510051; // 支付渠道成功
        public static final int CODE_PAY_CHANNEL_FAILED = 510052; // 支付渠道失败
        public static final int CODE_PAY_CHANNEL_CANCEL = 510053; // 支付渠道取消
        public static final int CODE_PAY_ORDER_CREATE_SUCCESS = 510049; // 支付订单创建成功
        public static final int CODE_PAY_ORDER_CREATE_FAILED = 510048; // 支付订单创建失败
        public static final int CODE_PAY_ORDER_QUERY_SUCCESS = 510054; // 支付订单查询成功
        public static final int CODE_PAY_ORDER_QUERY_FAILED = 510055; // 支付订单查询失败
        public static final int CODE_PAY_ORDER_QUERY_UNKNOWN = 510056; // 支付订单结果未知
        public static final int CODE_PAY_ORDER_VALIDATE_SUCCESS = 510057; // 支付订单校验成功
        public static final int CODE_PAY_ORDER_VALIDATE_FAILED = 510058; // 支付订单校验失败
        public static final int CODE_PAY_REFRESHTOKEN_EXPIRED = 510059; // 刷新Token过期
        public static final int CODE_PAY_TOKEN_EXPIRED = 510060; // Token过期
    }

    // Intent requestCode
    public static class RequestCode {
        /**
         * All request codes in this class are distinct, so no two requests share a code. The
         * module codes step by 100 from 8100 to 8500, the channel codes are 9000, 9001, 61009 and
         * 64206, and the entry-point codes step by 2 from 51802 to 51808.
         */
        public static final int USER_RN_REGISTRATION_REQUEST = 8100; // 用户模块React Native注册

        public static final int PAY_RN_REGISTRATION_REQUEST = 8200; // 支付模块React Native注册

        public static final int NONE_RN_REGISTRATION_REQUEST = 8300; // 其它模块React Native注册

        public static final int MODULE_RN_MANAGEMENT_REQUEST = 8400; // 模块React Native管理

        public static final int USER_RN_MANAGEMENT_REQUEST = 8500; // 用户模块React Native管理

        public static final int SHARE_CHANNEL_FACEBOOK = 61009; // 分享渠道FaceBook分享请求码

        public static final int LOGIN_CHANNEL_FACEBOOK = 64206; // 登录渠道FaceBook登录请求码

        public static final int LOGIN_CHANNEL_GOOGLE = 9000; // 登录渠道Google登录请求码

        public static final int PAY_CHANNEL_GOOGLE = 9001; // 支付渠道Google支付请求码

        public static final int LOGIN_USER_REQUEST = 51802;      // MGP 用户登录模块入口请求码

        public static final int ACQUIRE_USER_REQUEST = 51804;    // MGP 获取用户模块入口请求码

        public static final int PAY_ORDER_REQUEST = 51806;    // MGP 支付订单模块入口请求码

        public static final int PermissionsRequestCode = 51808;

    }
    /**
     * Returns true only for 100 or 101; for example isVisitor(13) is false and isVisitor(101) is
     * true.
     */
    public static boolean isVisitor(int mLoginType) {
        return mLoginType == USER_VISITOR || mLoginType == USER_DEVICE_VISITOR;
    }


}
