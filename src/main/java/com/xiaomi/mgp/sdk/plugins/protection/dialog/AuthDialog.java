/*
 * Shows a full-screen, non-cancelable real-name form and posts the entered name and ID number to
 * the real-name endpoint. The constructor picks first-time or expired mode from type. That mode
 * sets the title, tip and icon in initView and the value logged on submit. On submit,
 * validateAuthInput checks both fields and works out the age from the ID number. At 14 or older it
 * calls submitAuthInput directly; younger users go through an optional guardian request and then
 * LimitsDialog first. The HTTP result decides whether OnAuthListener hears success at once, only
 * after a PendingDialog confirmation, or whether a ResultDialog shows the failure.
 */
package com.xiaomi.mgp.sdk.plugins.protection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyMinorCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameManager;
import com.xiaomi.mgp.sdk.plugins.protection.utils.ValidataeUtils;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证对话框
 */
public class AuthDialog extends Dialog {

    /**
     * Supplies the app id, user id and token for the request; submitAuthInput reads it without a
     * null check, so it must be non-null by then.
     */
    private final MiGameUser mUserInfo;
    /**
     * May be null; every call through it is guarded by a null check.
     */
    private final OnAuthListener mListener;

    /**
     * True only when type is 0 (first verification); any other type means expired info. It selects
     * texts, icon and the click value logged on submit.
     */
    private final boolean isNew;

    /**
     * Bound in initView, so they are only usable after onCreate, which runs on the first show.
     */
    private EditText etRealname;
    private EditText etCredentialsNo;

    /**
     * The view and exposure events are logged here at construction, so they are recorded even if
     * show is never called.
     */
    public AuthDialog(Context context, int type, MiGameUser userInfo, OnAuthListener listener) {
        super(context, ResourcesUtils.getStyleId(context, "protection_dialog_style"));
        this.mUserInfo = userInfo;
        this.mListener = listener;
        // type 为 0 表示首次认证，否则为实名信息过期
        this.isNew = type == 0;
        //实名认证弹窗被拉起（165.37.0.1）
        Analytics.track(BeanFactory.createView("165.37.0.1.2460"));
        if (!isNew) {
            //实名认证过期弹窗被展现页（165.72.0.1）
            Analytics.track(BeanFactory.createExpose("165.72.0.1.12508"));
        } else {
          // 实名认证填写信息弹窗被展现页（165.73.0.1）
          Analytics.track(BeanFactory.createExpose("165.73.0.1.12509"));
        }
      
    }

    /**
     * Not cancelable, so back press or an outside touch cannot close the form; the close icon is
     * the only way out without submitting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_realname_auth);
        setCancelable(false);
        initView();
    }

    /**
     * Window styling runs after super.show() so the window exists; it fills the screen, makes the
     * decor transparent and dims what is behind it by half.
     */
    @Override
    public void show() {
        super.show();
        final Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setDimAmount(0.5f);
        // Clearing this flag lets the soft keyboard appear for the two text fields.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Binds views, applies the mode-specific texts and icon, then wires submit, rules, help and
     * close.
     */
    private void initView() {
        setCancelable(false);
        TextView authTitle = findViewById(R.id.tv_auth_title);
        TextView authExpiredTips = findViewById(R.id.tv_auth_expired_tips);
        ImageView authIcon = findViewById(R.id.iv_auth_icon);
        etRealname = findViewById(R.id.et_user_name);
        etCredentialsNo = findViewById(R.id.et_credentials_no);
        // Expired mode shows the extra tip line; first-time mode uses GONE so the tip takes no
        // layout space.
        if (!isNew) {
            authTitle.setText("您的实名信息已过期");
            authExpiredTips.setText("需重新更新，否则无法继续游戏");
            authExpiredTips.setVisibility(View.VISIBLE);
            authIcon.setImageResource(R.drawable.icon_auth_expired);
        } else {
            authTitle.setText("根据国家规定,玩家需实名注册才能正常进行游戏");
            authExpiredTips.setVisibility(View.GONE);
            authIcon.setImageResource(R.drawable.icon_auth_credentials);
        }

        TextView authSubmit = findViewById(R.id.btn_auth_submit);
        authSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches log the same click id; only the value differs (1 for first-time, 2
                // for expired).
                if (isNew) {
                    //实名认证填写信息弹窗 点击提交认证按钮（165.37.0.1.2519）
                    Analytics.track(BeanFactory.createClick("165.37.0.1.2519", 1));
                  
                } else {
                    // 过期情况 点击提交认证按钮（165.37.0.1.2519）
                    Analytics.track(BeanFactory.createClick("165.37.0.1.2519", 2));
                }
                validateAuthInput();
            }
        });

      TextView authForRules = findViewById(R.id.tv_auth_for_rules);
      authForRules.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //				实名认证填写信息弹窗 实名制规则说明按钮（165.37.0.1.12543）
          Analytics.track(BeanFactory.createClick("165.37.0.1.12543"));
          // Opens the page with the SDK-wide context from MiGameSdk rather than this dialog's
          // context.
          RealnameManager.getInstance().openRealnameNoticePage(MiGameSdk.getInstance().getContext());
        }
      });

        TextView authForHelp = findViewById(R.id.tv_auth_for_help);
        authForHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //				实名认证填写信息弹窗 为什么要实名制按钮（165.37.0.1.2522）
              Analytics.track(BeanFactory.createClick("165.37.0.1.2522"));
                RealnameManager.getInstance().openRealnameGuardPage(MiGameSdk.getInstance().getContext());
            }
        });

        ImageView authClose = findViewById(R.id.iv_auth_close);
        authClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing notifies the listener before dismissing and sends nothing to the server.
                if (mListener != null) {
                    mListener.onAuthClose();
                }
                dismiss();
            }
        });
    }

    /**
     * Checks the name first, then the ID number, then age. Each failed check shows a toast, logs
     * value 1 and returns, leaving the form open for correction.
     */
    private void validateAuthInput() {
        final String userName = etRealname.getText().toString();
        if (TextUtils.isEmpty(userName) || !ValidataeUtils.checkUserName(userName)) {
            Toast.makeText(getContext(), "请检查姓名输入是否正确", Toast.LENGTH_SHORT).show();
            //			实名认证（165.1.0.1）
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19704", 1, ""));
            return;
        }

        final String credentialsNo = etCredentialsNo.getText().toString();
        if (TextUtils.isEmpty(userName) || !ValidataeUtils
                .checkCredentialsNo(credentialsNo)) {
            Toast.makeText(getContext(), "请检查身份证号输入是否正确", Toast.LENGTH_SHORT).show();
            //			实名认证（165.1.0.1）
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19704", 1, ""));
            return;
        }

        // Both fields passed, so the success value 0 is logged before the age branch.
        Analytics.track(BeanFactory.createLogin("165.1.0.1.19704", 0, ""));
        // Age is measured against the time from CnConfigsManager, not the device clock; if
        // getAgeByCard returns 14 the user submits directly, and 13 falls through to the minor
        // path.
        long currentTimeLong = CnConfigsManager.getInstance().getCurrentTime();
        if (ValidataeUtils.getAgeByCard(credentialsNo, new Date(currentTimeLong)) >= 14) {
            // 年龄大于等于14岁直接提交信息
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19705", 1, ""));
            submitAuthInput(userName, credentialsNo);
            return;
        } else {
            // Under 14: the code below either asks a guardian or goes straight to LimitsDialog.
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19705", 0, ""));
        }

        // 小于14岁家长同意
        if (CnConfigsManager.getInstance().isMinorGuardianNeeded()) {
            //				实名认证家长同意（165.1.0.1.19710）
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19710", 0, ""));
            // Only when the config requires a guardian; acceptance leads to LimitsDialog, while a
            // decline only logs, leaving this form open.
            SDKApplyUtils.applyMinorGuardian(getContext(), new OnApplyMinorCallback() {
                @Override
                public void onApplyMinorAccepted() {
                    showLimitsDialog(userName, credentialsNo);
                }

                @Override
                public void onApplyMinorDeclined() {
                    Log.e("MiGameSDK", "AuthDialog callback onApplyMinorDeclined");
                }
            });
          
        } else {
            //			实名认证家长同意（165.1.0.1.19710）
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19710", 1, ""));
            // No guardian required, so the minor goes straight to the limits notice before
            // submitting.
            showLimitsDialog(userName, credentialsNo);
        }
    }

    /**
     * Confirm submits the captured name and ID; cancel only shows a toast, and this form stays
     * open with its fields unchanged.
     */
    private void showLimitsDialog(final String userName, final String credentialsNo) {
        new LimitsDialog(getContext(), new LimitsDialog.OnLimitsListener() {
            @Override
            public void onLimitsConfirm() {
                submitAuthInput(userName, credentialsNo);
            }

            @Override
            public void onLimitsCancel() {
                Toast.makeText(getContext(), "请重新填写实名制信息", Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    /**
     * Builds the request body, passes it to SignUtils.encStr, and posts it asynchronously; the
     * listener callbacks decide what the user sees next.
     */
    private void submitAuthInput(String userName, String credentialsNo) {
//		实名信息（165.1.0.1.19706）
        Analytics.track(BeanFactory.createLogin("165.1.0.1.19706"));
        // A JSONException is only printed, and the request is still sent with whichever fields
        // were added.
        JSONObject input = new JSONObject();
        try {
            input.put("appid", mUserInfo.getAppId());
            input.put("userId", mUserInfo.getUserId());
            input.put("token", mUserInfo.getToken());
            input.put("type", 1);
            input.put("realname", userName);
            input.put("idNumber", credentialsNo);
            input.put("phoneNnumber", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after every field is set and before the post, on the same object that is sent.
        SignUtils.encStr(input);

        HttpSender.sendAsyncPost(UrlPath.getInstance().realnameAuthUrl(), input,
                new HttpListener() {
                    @Override
                    public void onSuccess(int code, JSONObject jsonObject, String tag) {
                        // Any success response closes the form first, before the pending-or-done
                        // decision.
                        dismiss();
                        //			实名认证实名信息（判断结果）（165.1.0.1.19707）
                        Analytics.track(BeanFactory.createLogin("165.1.0.1.19707", 0, ""));
                        // optBoolean gives false when "adult" is missing, and optString gives an
                        // empty pi; that pi is saved anyway, replacing any earlier stored value.
                        final boolean isAdult = jsonObject.optBoolean("adult");
                        String pi = jsonObject.optString("pi");
                        SharedPreferencesUtil.getInstance().saveString("realname_pi",  pi);
                        // An empty pi is treated as pending: the listener is told only after the
                        // user confirms the PendingDialog. A non-empty pi reports success at once.
                        if (TextUtils.isEmpty(pi)) {
                            new PendingDialog(getContext(),new PendingDialog.OnPendingListener() {
                                @Override
                                public void onPendingConfirm() {
                                    if (mListener != null) {
                                        mListener.onAuthSuccess(isAdult);
                                    }
                                    Toast.makeText(getContext(), "实名制认证中(0)", Toast.LENGTH_SHORT).show();
                                }
                            }).show();
                        } else {
                            if (mListener != null) {
                                mListener.onAuthSuccess(isAdult);
                            }
                            Toast.makeText(getContext(), "实名制认证成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String error) {
                        // Code 5504 takes a pending path like an empty pi: the form closes, and
                        // confirming reports success with isAdult fixed to true. Every other code
                        // keeps the form open and shows ResultDialog.
                        if (errorCode == 5504) {
                            dismiss();
                            //			实名认证实名信息（判断结果）（165.1.0.1.19707）
                            Analytics.track(
                                BeanFactory.createLogin("165.1.0.1.19707", 0, errorCode));
                            new PendingDialog(getContext(),new PendingDialog.OnPendingListener() {
                                @Override
                                public void onPendingConfirm() {
                                    if (mListener != null) {
                                        mListener.onAuthSuccess(true);
                                    }
                                    Toast.makeText(getContext(), "实名制认证中(5504)", Toast.LENGTH_SHORT)
                                       .show();
                                }
                            }).show();
                            return;
                        } else {
                            //							实名制认证失败(165.1.0.1.19707)
                            Analytics.track(BeanFactory.createLogin("165.1.0.1.19707", 1, errorCode));
                        }

                        //						实名认证实名信息提交失败（165.1.0.1.19708）
                        Analytics.track(BeanFactory.createLogin("165.1.0.1.19708"));
                        // Shown over the still-open form; retry only shows a toast so the user
                        // edits the fields already there, and close shows the server's error text.
                        ResultDialog resultDialog = new ResultDialog(getContext(), new ResultDialog.OnResultListener() {
                            @Override
                            public void onResultForRetry() {
                                Log.d("MiGameSDK", "ResultDialog click retry");
                                Toast.makeText(getContext(), "请重新填写实名制信息", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onResultForHelp() {
                                Log.d("MiGameSDK", "ResultDialog click ForHelp");
                                RealnameManager.getInstance().openRealnameGuardPage(MiGameSdk.getInstance().getContext());
                            }

                            @Override
                            public void onResultClose() {
                                Log.d("MiGameSDK", "ResultDialog click close");
                                Toast.makeText(getContext(), "认证失败:"+error, Toast.LENGTH_SHORT)
                                    .show();
                            }
                        });
                        // Set before show because ResultDialog reads these values in its onCreate,
                        // which runs on the first show.
                        resultDialog.setUserName(userName);
                        resultDialog.setCredentialsNo(credentialsNo);
                        resultDialog.show();
                    }
                });
    }

    /**
     * Receives the outcome of the form; onAuthSuccess gets the response's adult flag, or true on
     * the 5504 pending path.
     */
    public interface OnAuthListener {

        void onAuthSuccess(boolean isAdult);

        void onAuthFailed();

        /**
         * Called only from the close icon, just before the dialog dismisses itself.
         */
        void onAuthClose();
    }

}
