/*
 * Gates an in-game purchase behind several checks before handing the order to the payment proxy.
 * onPurchasePreparing requires accepted privacy and a logged-in, non-visitor account read from
 * shared preferences, then asks for real-name verification. Only when that succeeds does
 * checkPurchaseLimits post the order and user credentials to the purchase-limit endpoint. The
 * reply either sends the order to PayProxy or opens one of the minor-protection alarms. The
 * privacy, login, real-name, unmatched-limit and request-failure paths report code 52002 with
 * channel -1 through MiGameSdk.onPayCompleted, and onPurchaseCompleted forwards finished payments
 * to the same callback.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.model.PurchaseLimitsModel;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CnPurchaseRouter implements IPurchaseListener {

    private static CnPurchaseRouter mInstance;
    /**
     * Holds channel ids registered through setupRouter; the contains check keeps each id in the
     * list once.
     */
    private List<Integer> supportChannels = new CopyOnWriteArrayList<>();

    private Activity mContext;
    private MiGameOrder mOrder;
    private int mPayChannelId;

    public static CnPurchaseRouter getInstance() {
        if (null == mInstance) {
            synchronized (CnPurchaseRouter.class) {
                mInstance = new CnPurchaseRouter();
            }
        }
        return mInstance;
    }

    public void setupRouter(int channel) {
        if (!supportChannels.contains(channel)) {
            supportChannels.add(channel);
        }
    }


    /**
     * The checks run in a fixed order: privacy, then login state, then real-name, then server
     * limits. Each failing step returns without reaching payment.
     */
    @Override
    public void onPurchasePreparing(Activity context, int channelId, final MiGameOrder order) {

        if (!CnConfigsManager.getInstance().isPrivacyAccepted()) {
            Log.e("MiGameSDK", "不同意隐私的情况下,无法支付哦");
            MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            return;
        }


        // A missing channelId preference defaults to -1, and that value is what
        // Constants.isVisitor receives.
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int mCmLoginType = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        boolean isVisitorAccount = Constants.isVisitor(mCmLoginType);

        // loginType is only used for the analytics event below: 1 means not logged in, 2 a
        // logged-in visitor and 0 a logged-in regular account. For example, isLogin true with a
        // visitor channel gives 2.
        int loginType = 0;
        //未登录
        if (!isLogin) {
            loginType = 1;
        } else {
            //游客用户
            if (isVisitorAccount) {
                loginType = 2;
            } else {
                //非游客用户
                loginType = 0;
            }
        }

        //支付事件 -- 支付开始
        Analytics.track(BeanFactory.createOrder("165.1.0.1.19711", loginType, ""));

        // The start event is tracked before this check, so rejected attempts are still counted.
        if (!isLogin || isVisitorAccount) {
            //未登录或游客账号,无法支付,接入方法自行处理提示信息
            MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            return;
        }

        int appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        MiGameUser user = new MiGameUser(appId, mCmLoginType, userId, "", token, "");
        // Passes 2 as the mode, where the login flows pass 1. The result arrives through the
        // callback, and success continues with the original context, channel and order.
        RealnameProxy.getInstance().verifyUserRealname(context, 2, user, new OnRealnameCallback() {
            @Override
            public void onRealnameSuccess() {
                checkPurchaseLimits(context, channelId, order);
            }

            @Override
            public void onRealnameFailed(boolean mustRealname) {
                //未通过实名认证,无法支付,接入方法自行处理提示信息
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            }
        });

    }


    /**
     * channelCode is not forwarded; only code, channelId and info reach the SDK callback.
     */
    @Override
    public void onPurchaseCompleted(int channelId, int code, int channelCode, String info) {
        MiGameSdk.getInstance().onPayCompleted(code, channelId, info);
    }


    private void checkPurchaseLimits(final Activity ctx, final int channelId, final MiGameOrder order) {

        int appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String token = SharedPreferencesUtil.getInstance().getString("token");

        // money must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException on anything else before any request is sent.
        int money = Integer.parseInt(order.getMoney());
        String productId = order.getProductId();
        String productName = order.getProductName();
        String productDesc = order.getProductDesc();
        String currencyType = order.getCurrencyType();
        order.getChannelId();

        JSONObject json = new JSONObject();

        try {
            json.put("appid", appId);
            json.put("userId", userId);
            json.put("token", token);
            json.put("productId", productId);
            json.put("productName", productName);
            json.put("productDesc", productDesc);
            json.put("money", money);
            json.put("currencyType", currencyType);
            json.put("platform", "android");
            json.put("ywExtension", "json");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Signing is applied to the finished object, so any new request field has to be put before
        // this call.
        SignUtils.encStr(json);
        HttpSender.sendAsyncPost(UrlPath.getInstance().queryPurchaseLimitsUrl(), json, new HttpListener() {
            @Override
            public void onSuccess(int responseCode, JSONObject object, String message) {
                // A missing allowPay key reads as false, which sends the reply into the limit
                // branches below.
                if (object.optBoolean("allowPay")) {
                    //防沉迷数据查询 -- 查询结束
                    Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 0, 1, ""));
                    // A channel id of -1 takes the generic pay flow with the calling activity; any
                    // other id goes to payChannel with the SDK context.
                    if (order.getChannelId() == -1) {
                        PayProxy.getInstance().pay(ctx, order);
                    } else {
                        PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), order.getChannelId(), order);
                    }
                } else {
                    PurchaseLimitsModel model = new PurchaseLimitsModel(object);

                    // Only the first matching branch runs. For example, age 7 with the monthly
                    // limit exceeded shows only the minor pay alarm. The analytics sub-codes 2 to
                    // 5 record which branch was taken.
                    if (model.getAge() < 8) {
                        //防沉迷数据查询 -- 查询结束
                        Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 0, 2, ""));
                        ProtectionManager.getInstance().startMinorPayAlarm(ctx);
                    } else if (model.isMonthRechargeOverstop()) {
                        //防沉迷数据查询 -- 查询结束
                        Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 0, 3, ""));
                        ProtectionManager.getInstance().startMinorPayLimitAlarm(ctx, model.getMonthRechargeAccumulative(), model.getMonthRechargeLimit(), model.getAge());
                    } else if (model.isSingleRechargeOverstop()) {
                        //防沉迷数据查询 -- 查询结束
                        Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 0, 4, ""));
                        ProtectionManager.getInstance().startMinorOrderAmountAlarm(ctx, model.getSingleRechargeLimit(), model.getAge());
                    } else {
                        // None of the known limit flags matched, so the purchase is reported as
                        // refused.
                        Log.e("MiGameSDK", "支付限制数据未能匹配");
                        //防沉迷数据查询 -- 查询结束
                        Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 0, 5, ""));
                        MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                    }

                }
            }

            @Override
            public void onFailed(int errCode, String error) {
                Log.e("MiGameSDK", "支付限制数据获取失败,默认无法支付");
                //防沉迷数据查询 -- 查询结束
                int subErrorCode = -1;
                // Error codes 2008, 2009 and 2010 show the token-expired toast and tag analytics
                // with 510059; any other code keeps -1. The pay callback receives 52002 in both
                // cases.
                if (errCode == 2009 || errCode == 2008 || errCode == 2010) {
                    subErrorCode = 510059;
                    String info = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    Toast.makeText(ctx, info, Toast.LENGTH_SHORT).show();
                }
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 1, subErrorCode, "", errCode));
            }
        });

        //防沉迷数据查询 -- 查询开始
        Analytics.track(BeanFactory.createOrder("165.64.3.1.7430"));
    }


}
