/*
 * Coordinates user sign-in: it forwards init and activity results to every registered user plugin,
 * chooses between cached-token auto login, quick channel login and the login screen, and relays
 * plugin and server results back to the SDK singleton. Channel plugins report through
 * UserLoginHandler, which either answers directly or posts the channel data to the server via
 * fetchLoginData, whose outcome reaches an OnUserLoginListener. A success that is not a quiet
 * visitor login goes through MyHandler, which shows a loading fragment, waits 2250 ms, reports the
 * final result, then dismisses the fragment 250 ms later. Login state is read from the
 * shared-preference keys isLogin, channelId and userId. init must run first, because the handler
 * is created on the main thread there.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.fragment.UserLoadingFragment;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.optimize.LoginManager;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.plugins.login.VisitorID;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProxy {
   /**
    * Message ids for MyHandler: a pending result, a user-switch request, the delayed final report,
    * and the fragment dismissal that follows it.
    */
   private static final int MSG_WAIT_RESULT = 10010;
   private static final int MSG_CHANGE_RESULT = 10020;
   private static final int MSG_FINAL_RESULT = 10030;
   private static final int MSG_LOADING_FINISH = 10031;
   private static UserProxy mInstance;
   /**
    * Created on the main thread in init, so its messages are dispatched on the main looper; it
    * stays null until that runnable has run.
    */
   private MyHandler myHandler;
   /**
    * Loading dialog shown while a result waits; it is reused while on screen and set to null after
    * dismissal, so showLoading then builds a fresh one.
    */
   private UserLoadingFragment mLoadingFragment;
   private boolean isQuite = false;

   /**
    * Double-checked lazy creation: the outer check skips the lock once the instance exists, and
    * the inner check stops two threads that both saw null from creating two instances.
    */
   public static UserProxy getInstance() {
      if (mInstance == null) {
         synchronized (UserProxy.class) {
            if (mInstance == null) {
               mInstance = new UserProxy();
            }
         }
      }

      return mInstance;
   }

   /**
    * Initializes each user plugin with the SDK context and configuration in the map's iteration
    * order, then schedules handler creation on the main thread and notifies the router.
    */
   public void init() {
      SDKConfigurations sdkConfigurations = MiGameSdk.getInstance().getSdkConfigurations();
      Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
      for (Map.Entry<Integer, IUser> userPlugin : userPlugins.entrySet()) {
         IUser user = userPlugin.getValue();
         user.init(MiGameSdk.getInstance().getContext(), sdkConfigurations);
      }
      // The handler is built inside the runnable so it binds to the main thread's looper;
      // deliverUserResult and deliverUserChangeMessager use it.
      MiGameSdk.getInstance().runOnMainThread(new Runnable() {
         @Override
         public void run() {
            myHandler = new MyHandler();
         }
      });

      MiGameSdk.getInstance().onRouterInit();
   }

   /**
    * Each plugin receives every activity result, so each one has to recognize its own request
    * codes.
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      Log.d("MiGameSDK","UserProxy onActivityResult -->" + requestCode);
      Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
      for (Map.Entry<Integer, IUser> userPlugin : userPlugins.entrySet()) {
         IUser user = userPlugin.getValue();
         user.onActivityResult(requestCode, resultCode, data);
      }
   }

   /**
    * 游客绑定时的登录接口
    * @param acquireCode 绑定码，利用此码在onActivityResult中判断从哪个页面进行绑定操作的
    */
   public void linkUser(Activity activity, int acquireCode, Bundle extraData) {
      // Binding proceeds only when the cached state shows a logged-in user with a stored channel;
      // otherwise an error is logged and no result is delivered.
      boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
      int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
      if (isLogin && channelId != -1) {
         Analytics.track(BeanFactory.createBind("165.0.0.0.19779"));
         MiGameSdk.getInstance().onVisitorAcquireUserStart(activity);

         Intent intent = new Intent(activity, UserActivity.class);
         intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_ACQUIRE_VIEW);
         intent.putExtra("acquire_code", acquireCode);
         intent.putExtra("extra_data", extraData);
         // The acquire code doubles as the request code, so onActivityResult can tell which screen
         // started the bind.
         activity.startActivityForResult(intent, acquireCode);
      } else {
         Log.e("MiGameSDK","sdk user is not login,can not deal with link user command");
      }
   }

   /**
    * Entry point for sign-in. Without privacy consent it reports 51002 at once; with a cached
    * login it tries a token refresh; otherwise it tries quick login when device info and quick
    * login are both available and either the last login used quick login or none is recorded and
    * quick login is the default, and falls back to the login screen.
    */
   public void login(Activity activity) {
      boolean hasAgreePrivacyPolicy = MiGameSdk.getInstance().isPrivacyAccepted();
      // The event flag is 1 when consent is missing and 0 when it was given.
      Analytics.track(BeanFactory.createLogin("165.1.0.1.19692", !hasAgreePrivacyPolicy ? 1 : 0, ""));
      if (!hasAgreePrivacyPolicy) {
         MiGameSdk.getInstance().onLoginCompleted(51002, null);
         return;
      }
      boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
      int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
      //如果本地有缓存，就执行自动登录
      if (isLogin) {
         // Only isLogin is checked here, so channelId is passed as stored and is -1 when that key
         // is absent.
         autoLogin(activity, channelId);
      } else {
         Analytics.track(BeanFactory.createLogin("165.1.0.1.19750",1, ""));
         boolean hasDevice = VisitorID.hasDeviceInfo();
         boolean hasFastLogin = MiGameSdk.getInstance().hasFasterLogin();
         Log.i("MiGameSDK", "UserProxy login hasDevice:" + hasDevice + "  hasFastLogin:" + hasFastLogin);
         if (hasDevice && hasFastLogin) {
            int lastChannle = MiGameUser.getLastLoginType();
            boolean needFastLogin = MiGameSdk.getInstance().isFasterLoginDefault();
            Log.i("MiGameSDK", "UserProxy login lastChannle:" + lastChannle + " needFastLogin:" + needFastLogin);
            // Example: last type -1 (none recorded) with quick login on by default goes to quick
            // login; a last type of any other channel falls through to the login screen.
            if (lastChannle == Constants.USER_SIGN_IN_FASTER
                    || (lastChannle == -1 && needFastLogin)) {
               loginChannelUser(MiGameSdk.getInstance().getContext(), Constants.USER_SIGN_IN_FASTER, true);
               return;
            }
         }
         //如果用本地没有信息或者fastLogin没数据，跳转登录页
         loginUser(activity);
      }
   }

   /**
    * Refreshes the cached token against the server. It falls back to the login screen when no
    * token exists, or when the token's user id differs from the stored userId (resetting the token
    * first); otherwise it sends appid, channel, user id, refresh token and a nonce to
    * refreshToken.
    */
   private void autoLogin(Activity activity, final int channelId) {
      MiToken miToken = MiToken.getInstance();
      if(miToken == null){
         Analytics.track(BeanFactory.createLogin("165.1.0.1.19750",1, ""));
         loginUser(activity);
         return;
      }
      long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
      long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
      if(userId != miToken.getUserId()){
         Analytics.track(BeanFactory.createLogin("165.1.0.1.19750",1, ""));
         MiToken.reset();
         loginUser(activity);
         return;
      }
      Analytics.track(BeanFactory.createLogin("165.1.0.1.19750",0, ""));
      String refreshToken = miToken.getRefreshToken();
      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put("appid", appId);
         jsonObject.put("channelId", channelId);
         jsonObject.put("userId", userId);
         jsonObject.put("refreshToken", refreshToken);
         // A JSONException is only printed, so the request still goes out with the fields set
         // before the failure.
         jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().refreshToken()));
      } catch (JSONException e) {
         e.printStackTrace();
      }
      UserDataManager.getInstance().refreshToken(jsonObject, new LoginDataListener() {
         @Override
         public void onLoginDataSuccess(int code, JSONObject object, String msg) {
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19694", 0, ""));
            // Only phone-channel logins store the mobile number, and only when the reply holds a
            // non-empty one.
            if (channelId == Constants.USER_SIGN_IN_PHONE) {
               String mobile = object.optString("mobile");
               if(!TextUtils.isEmpty(mobile)) {
                  SharedPreferencesUtil.getInstance().saveString("mobile", mobile);
               }
            }
            MiGameUser user = new MiGameUser(object);
            MiToken.updateToken(object);
            // isLogin is read again after the refresh: if it is now false while the reply has a
            // positive user id, the result is reported as 51002 with an empty user for the channel
            // instead of success.
            boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
            if (!isLogin && user.getUserId() > 0L) {
               deliverUserResult(51002, code, new MiGameUser(channelId, 0));
               return;
            }
            deliverUserResult(51001, code, user);
         }

         @Override
         public void onLoginDataFailed(int code, String msg) {
            Log.d("MiGameSDK","UserProxy autoLogin() onLoginDataFailed -->" + code);
            Log.d("MiGameSDK","UserProxy autoLogin() onLoginDataFailed -->" + msg);
            // Code 510016 goes straight to the handler as a pending result with that code as both
            // status and subCode, so deliverUserResult's quiet-visitor check is not applied, and
            // cached user data is cleared.
            if (code == 510016) {
               myHandler.sendMessage(myHandler.obtainMessage(MSG_WAIT_RESULT,code, 510016,
                              new MiGameUser(channelId, 0)));
               UserDataManager.getInstance().clearUserData();
               Analytics.track(BeanFactory.createLogin("165.1.0.1.19694", 1, 510016));
            } else if(code == Constants.LoginUserCode.CODE_LOGIN_REFRESHTOKEN_EXPIRED) {
               Analytics.track(BeanFactory.createLogin("165.1.0.1.19694", 1, code));
               UserDataManager.getInstance().clearUserData();
               String info = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
               Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
               login(activity);
            } else {
               Analytics.track(BeanFactory.createLogin("165.1.0.1.19694", 1, code));
               deliverUserResult(51002, code, new MiGameUser(channelId, 0));
            }
         }
      });
      // Tracked once the refresh call returns, regardless of which callback later fires.
      Analytics.track(BeanFactory.createLogin("165.1.0.1.19693"));
   }

   /**
    * Opens the login screen with quick login offered.
    */
   public void loginUser(Activity activity) {
      loginUser(activity, true);
   }

   /**
    * 弹出的登录界面
    */
   public void loginUser(Activity activity, boolean showFastLogin) {
      // Starts UserActivity on the login view without a transition animation, passing
      // showFastLogin so the screen can offer or omit quick login.
      Intent intent = new Intent(activity, UserActivity.class);
      intent.putExtra("showFastLogin", showFastLogin);
      intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_LOGIN_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      activity.startActivity(intent);
      Analytics.track(BeanFactory.createView("165.54.0.1.2459"));
   }

   public void loginVisitor(Activity activity, int visitorType, String visitorId) {
      // Visitor login is refused when an argument is null or when the visitor type appears among
      // the configured login types, compared as its decimal string.
      if (activity == null || visitorId == null) {
         Log.e("MiGameSDK","argument activity or visitorId is null!!!");
         return;
      }
      if (MiGameSdk.getInstance().getLoginTypes().contains(String.valueOf(visitorType))) {
         Log.e("MiGameSDK","visitor type can not be current!!!");
         return;
      }
      MiGameSdk.getInstance().onLoginVisitor(activity, visitorType, visitorId);
   }

   public void loginChannelUser(Activity activity, final int channelId) {
      loginChannelUser(activity, channelId, false);
   }

   /**
    * 渠道帐号登录接口
    */
   public void loginChannelUser(final Activity activity, final int channelId, boolean isFastLogin) {
      // Starts a login on the channel through the SDK singleton and maps the outcome: success goes
      // to deliverUserResult; cancel shows a toast chosen by subCode and delivers an empty user;
      // failure either reopens the login screen without quick login when a quick login hits an
      // already bound account, or shows a failure toast and delivers an empty user.
      if (channelId == Constants.USER_SIGN_IN_FASTER) {
         // For quick login the event flag is 0 when the call came from automatic quick login and 1
         // otherwise.
         Analytics.track(BeanFactory.createLogin("165.63.3.1.2483",!isFastLogin ? 1 : 0, "", channelId));
      }else{
         Analytics.track(BeanFactory.createLogin("165.63.3.1.2483", channelId));
      }
      MiGameSdk.getInstance().onLoginUserStart(activity, channelId, new OnUserLoginListener() {

         @Override
         public void onUserLoginSuccess(int channelId, int code, int subCode, MiGameUser user) {
            Log.d("MiGameSDK","UserProxy onUserLoginSuccess-->" + user.getUserId());
            Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 0, code, channelId));
            deliverUserResult(code, subCode, user);
         }

         @Override
         public void onUserLoginCancel(int channelId, int code, int subCode) {
            Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 2, code, channelId));
            if (subCode == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
               Toast.makeText(activity, ResourceHelper.getString(activity, "migame_login_unsupport_channel"), Toast.LENGTH_SHORT).show();
            } else {
               Toast.makeText(activity, ResourceHelper.getString(activity, "migame_login_cancel"), Toast.LENGTH_SHORT).show();
            }
            deliverUserResult(code, subCode, new MiGameUser(channelId, 0));
         }

         @Override
         public void onUserLoginFailed(int channelId, int code, int subCode) {
            Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, code, channelId));
            if (channelId == Constants.USER_SIGN_IN_FASTER &&
                    subCode == Constants.LoginUserCode.CODE_LOGIN_OAUTH_IS_BIND) {
               Toast.makeText(
                       activity,
                       ResourceHelper.getString(activity,
                               "migame_bind_tip_text"), Toast.LENGTH_SHORT).show();
               // No result is delivered on this path; the outcome comes from what the user does on
               // the reopened login screen.
               loginUser(activity, false);
            } else {
               Toast.makeText(activity,
                       ResourceHelper.getString(activity,
                               "migame_login_failed"), Toast.LENGTH_SHORT).show();
               deliverUserResult(code, subCode, new MiGameUser(channelId, 0));
            }
         }
      });
   }

   /**
    * 获取指定渠道用户的登录接口
    * @param channelId
    * @param listener
    */
   public void acquireChannelUser(final Activity activity, final int channelId, final OnUserLoginListener listener) {
      // Unknown channels are logged and dropped without calling the listener; known ones log in
      // through getChannelResult with a UserLoginHandler that turns plugin output into listener
      // calls.
      Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
      if (!userPlugins.containsKey(channelId)) {
         Log.e("MiGameSDK","please check the channelId maybe not correct");
         return;
      }
      getChannelResult(activity, channelId, new UserLoginHandler(channelId, listener));
   }

   /**
    * 手机渠道的登录接口
    * @param listener
    */
   public void loginMobileUser(Activity activity, OnUserLoginListener listener) {
      // Phone login is started by LoginManager rather than by the plugin's own login method, but
      // still reports through a UserLoginHandler bound to the phone channel.
      Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
      if (!userPlugins.containsKey(Constants.USER_SIGN_IN_PHONE)) {
         Log.e("MiGameSDK","mobile login is not supported");
         return;
      }
      UserLoginHandler userLoginHandler = new UserLoginHandler(Constants.USER_SIGN_IN_PHONE, listener);
      LoginManager.getInstance().loginMobileUser(activity, userLoginHandler);
   }

   /**
    * Hands the callback to the plugin registered for channelId; when there is none, nothing is
    * ever called back.
    */
   public void getChannelResult(Activity activity, final int channelId, final OnLoginUserCallback userCallback) {
      Log.d("MiGameSDK","UserProxy getChannelResult");
      Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
      if (!userPlugins.containsKey(channelId)) {
         Log.e("MiGameSDK","please check the channelId maybe not correct");
         return;
      }
      IUser user = userPlugins.get(channelId);
      user.login(activity, userCallback);
   }

   /**
    * 打开用户中心界面
    */
   public void openUserCenter(final Activity activity) {
      // The user center opens only with a cached login and a stored channel; otherwise the call
      // just logs and returns.
      final boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
      final int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
      if (!isLogin || channelId == -1) {
         Log.d("MiGameSDK","please login user first");
         return;
      }
      Bundle data = new Bundle();
      Intent intent = new Intent(activity, UserCenterActivity.class);
      intent.putExtra("EXTRA_DATA",data);
      activity.startActivity(intent);
      Analytics.track(BeanFactory.createView("165.56.0.1.2462"));
   }

   /**
    * 联网获取用户数据的接口
    *
    * @param channelId       用户渠道类型
    * @param extension         用户渠道对应的数据
    * @param loginListener     用户回调接口
    */
   public void fetchLoginData(final int channelId, JSONObject extension, final OnUserLoginListener loginListener) {
      // Signs and posts the body, then turns the reply into a listener call. A null body returns
      // without calling the listener at all.
      if (extension == null) {
         return;
      }
      Analytics.track(BeanFactory.createLogin("165.63.3.1.2485", channelId));
      // Called only for its effect on extension; nothing it returns is used.
      SignUtils.encStr(extension);
      UserDataManager.getInstance().fetchLoginData(extension, new LoginDataListener() {
         @Override
         public void onLoginDataSuccess(int code, JSONObject object, String msg) {
            // isNull is also true for absent keys, so a missing or JSON-null appid or userId both
            // count as failure with the OAuth-failed subcode.
            if (object == null || object.isNull("appid")
                    || object.isNull("userId")) {
               loginListener.onUserLoginFailed(channelId, 51002, Constants.LoginUserCode.CODE_LOGIN_OAUTH_FAILED);
               return;
            } else {
               if (channelId == Constants.USER_SIGN_IN_FASTER) {
                  // optLong yields 0 when registerDay is missing, and that 0 is stored.
                  long registerDay = object.optLong("registerDay");
                  SharedPreferencesUtil.getInstance().saveLong("registerDay", registerDay);
               }
               if (channelId == Constants.USER_SIGN_IN_PHONE) {
                  String mobile = object.optString("mobile");
                  // Unlike autoLogin, the number is stored even when empty, since optString
                  // returns an empty string for a missing key.
                  SharedPreferencesUtil.getInstance().saveString("mobile", mobile);
               }
               MiGameUser user = new MiGameUser(channelId, object);
               MiToken.parse(object);
               loginListener.onUserLoginSuccess(channelId, 51001, Constants.LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS, user);
               return;
            }
         }

         @Override
         public void onLoginDataFailed(int code, String msg) {
            loginListener.onUserLoginFailed(channelId, 51002, code);
         }
      });
   }

   /**
    * Drops any pending or scheduled result and asks the handler to close the loading dialog and
    * reopen the login screen, so a user switch during the 2250 ms wait keeps the pending result
    * from ever being reported.
    */
   public void deliverUserChangeMessager() {
      myHandler.removeMessages(MSG_WAIT_RESULT);
      myHandler.removeMessages(MSG_FINAL_RESULT);
      myHandler.sendMessage(myHandler.obtainMessage(MSG_CHANGE_RESULT));
      Analytics.track(BeanFactory.createClick("165.54.2.1.2513"));
   }

   /**
    * Non-success statuses go straight to the SDK. A success for a visitor channel with quiet
    * visitor login enabled also goes straight through; any other success is queued as
    * MSG_WAIT_RESULT so the loading dialog shows before the result is reported.
    */
   public void deliverUserResult(int status, int subCode, MiGameUser user) {
      if (status == 51001) {
         boolean isVisitor = user != null && Constants.isVisitor(user.getChannelId());
         boolean loginQuietly = MiGameSdk.getInstance().isNeedTouristLoginQuietly();
         if (user != null && isVisitor && loginQuietly) {
            MiGameSdk.getInstance().onLoginAuthFinished(status, subCode, user);
            return;
         }
         myHandler.sendMessage(myHandler.obtainMessage(MSG_WAIT_RESULT, status, subCode, user));
         return;
      }
      MiGameSdk.getInstance().onLoginAuthFinished(status, subCode, user);
   }

   /**
    * Adds the loading fragment, which has no view container, through the fragment manager of the
    * SDK context; an already added fragment is left as it is.
    */
   private void showLoading() {
      if (mLoadingFragment == null) {
         mLoadingFragment = new UserLoadingFragment();
         mLoadingFragment.setCancelable(false);
      }
      FragmentManager fm = MiGameSdk.getInstance().getContext().getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      if(mLoadingFragment.isAdded()) {
         return;
      } else {
         ft.add(mLoadingFragment, "mi_loading");
         // commitAllowingStateLoss lets the add go through even after the activity has saved its
         // state.
         ft.commitAllowingStateLoss();
      }
   }

   /**
    * Overrides dispatchMessage rather than handleMessage, so this switch sees every message first;
    * unknown ids fall back to the default dispatch.
    */
   class MyHandler extends Handler {
      @Override
      public void dispatchMessage(Message msg) {
         switch (msg.what) {

            case MSG_WAIT_RESULT: {

               // The message being dispatched has already left the queue, so this finds only
               // another MSG_WAIT_RESULT posted meanwhile; the current one is then dropped and the
               // later one runs instead.
               if(myHandler.hasMessages(MSG_WAIT_RESULT)) {
                  Log.e("MiGameSDK", "Login message is processing please wait for result");
                  return;
               }
               showLoading();

               // The final result is reported 2250 ms later with the same status, subCode and
               // user, keeping the loading dialog up for that time.
               myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_FINAL_RESULT, msg.arg1, msg.arg2, msg.obj),
                       2250L);
               break;
            }

            case MSG_FINAL_RESULT:{
               MiGameUser user = (MiGameUser) msg.obj;
               // The SDK is told first; the fragment then shows content for the channel, using 100
               // when there is no user, before it is dismissed.
               MiGameSdk.getInstance().onLoginAuthFinished(msg.arg1, msg.arg2, user);
               int subCode = msg.arg2;
               if(mLoadingFragment != null) {
                  if(user == null) {
                     mLoadingFragment.refreshLoadingContent(100, subCode);
                  } else {
                     mLoadingFragment.refreshLoadingContent(user.getChannelId(), subCode);
                  }
               }

               // Removing an earlier dismissal first means only the latest one runs, 250 ms after
               // this result.
               myHandler.removeMessages(MSG_LOADING_FINISH);
               myHandler.sendEmptyMessageDelayed(MSG_LOADING_FINISH, 250L);
               break;
            }

            // Closes any loading dialog and reopens the login screen on the SDK context activity
            // with quick login offered.
            case MSG_CHANGE_RESULT: {
               if(mLoadingFragment != null) {
                  mLoadingFragment.dismissAllowingStateLoss();
                  mLoadingFragment = null;
               }
               loginUser(MiGameSdk.getInstance().getContext());
               break;
            }

            case MSG_LOADING_FINISH: {
               if(mLoadingFragment != null) {
                  mLoadingFragment.dismissAllowingStateLoss();
                  mLoadingFragment = null;
               }
               break;
            }

            default: {
               super.dispatchMessage(msg);
            }
         }
      }
   }

   /**
    * Adapts one channel's plugin callbacks into OnUserLoginListener calls with status 51001, 51002
    * or 51003, tracking each outcome with the channel id.
    */
   private class UserLoginHandler implements OnLoginUserCallback {

      private final int channelId;
      private final OnUserLoginListener loginListener;

      public UserLoginHandler(int channelId, OnUserLoginListener loginListener) {
         this.channelId = channelId;
         this.loginListener = loginListener;
      }

      @Override
      public void onLoginUserSuccess(int code, int subCode, JSONObject object) {
         Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 0, subCode, channelId));
         // Visitor channels succeed at once with a placeholder visitor user, without reading
         // object or contacting the server.
         if (Constants.isVisitor(channelId)) {
            MiGameUser user = new MiGameUser(0, channelId,0L, "", "", "visitor");
            loginListener.onUserLoginSuccess(channelId, 51001, subCode, user);
            return;
         }
         String loginType = object.optString("loginType");
         // A phone result without loginType is taken as a finished login and turned into a user
         // directly; a phone result with loginType, and any other channel, is wrapped with appid,
         // channel, timestamp and nonce and sent through fetchLoginData.
         if (channelId == Constants.USER_SIGN_IN_PHONE && TextUtils.isEmpty(loginType)) {
            MiGameUser user = new MiGameUser(channelId,object);
            loginListener.onUserLoginSuccess(channelId, 51001, subCode, user);
            return;
         }
         long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
         JSONObject jsonObject = new JSONObject();
         try {
            jsonObject.put("appid", appId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("userName", "");
            jsonObject.put("timestamp", StampUtils.timestamp());
            jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            // The plugin's raw result travels unchanged as extension inside the request body.
            jsonObject.put("extension", object);
         } catch (JSONException e) {
            e.printStackTrace();
         }
         fetchLoginData(channelId, jsonObject, loginListener);
      }

      @Override
      public void onLoginUserCancel(int code, int subCode) {
         Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 2, subCode, channelId));
         loginListener.onUserLoginCancel(channelId, 51003, subCode);
      }

      @Override
      public void onLoginUserFailed(int code, int subCode) {
         Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 1, subCode, channelId));
         loginListener.onUserLoginFailed(channelId, 51002, subCode);
      }
   }

   /**
    * Result sink for channel logins; the statuses this class passes are 51001 for success, 51002
    * for failure and 51003 for cancel, with subCode carrying the plugin or server detail.
    */
   public interface OnUserLoginListener {
      void onUserLoginCancel(int channelId, int code, int subCode);

      void onUserLoginFailed(int channelId, int code, int subCode);

      void onUserLoginSuccess(int channelId, int code, int subCode, MiGameUser user);
   }
}
