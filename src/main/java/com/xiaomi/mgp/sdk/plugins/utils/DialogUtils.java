/*
 * Guards and builds the phone-binding dialogs. Each show method first passes the context through
 * checkContext and returns early if it fails. Otherwise it wraps a newly built content view in a
 * cancelable WrapperDialog. The view gets the phone number, the caller's listener and the dialog
 * itself, then the dialog is shown and the view is set as its content. The three show methods
 * differ only in which view they build and what they hand back: the dialog, nothing, or the view.
 */
package com.xiaomi.mgp.sdk.plugins.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.xiaomi.mgp.sdk.plugins.dialog.WrapperDialog;
import com.xiaomi.mgp.sdk.plugins.mobile.listener.IInputPhoneNumberListener;
import com.xiaomi.mgp.sdk.plugins.mobile.listener.IInputVerifyCodeListener;
import com.xiaomi.mgp.sdk.plugins.mobile.views.PhoneNumberDialogView;
import com.xiaomi.mgp.sdk.plugins.mobile.views.PhoneVcDialogView;
import com.xiaomi.mgp.sdk.plugins.mobile.views.VerifyCodeDialogView;

public class DialogUtils {
    /**
     * 检测该activity是否已销毁（针对绑定手机号流程
     */
    public static boolean checkContext(Context context) {
        // A null context fails, and so does an Activity that is finishing or already destroyed.
        // Any context that is not an Activity passes without further checks.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity lActivity = (Activity) context;
            if (lActivity.isFinishing()) {
                return false;
            }

            // The SDK_INT guard keeps isDestroyed, which only exists from API 17, from being
            // called on older devices; there only isFinishing is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && lActivity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 验证手机号并绑定 dialog
     *
     * @param activity 当前上下文
     * @param phoneNum 当前绑定的手机号
     */
    public static WrapperDialog showBindVerifyPhoneNumDialog(Context activity, String phoneNum,
                                                             IInputVerifyCodeListener listener) {
        // A null return means no dialog was created, so callers must null-check the result before
        // using it.
        if (!checkContext(activity)) {
            return null;
        }

        WrapperDialog mDialog = new WrapperDialog(activity);
        mDialog.setCancelable(true);
        PhoneVcDialogView view = new PhoneVcDialogView(activity);
        view.setPhoneNum(phoneNum);
        view.setInputVerifyCodeListener(listener);
        view.setDialog(mDialog);
        mDialog.show();
        mDialog.setContentView(view);
        return mDialog;
    }

    /**
     * 绑定手机号 输入手机号的dialog
     *
     * @param activity 当前上下文
     * @param phoneNum 之前绑定的手机号
     */
    public static void showBindInputPhoneNumDialog(Context activity, String phoneNum,
                                                   IInputPhoneNumberListener listener) {
        // With no return value, the caller cannot tell whether the dialog appeared when the
        // context check fails.
        if (!checkContext(activity)) {
            return;
        }

        WrapperDialog mDialog = new WrapperDialog(activity);
        mDialog.setCancelable(true);
        PhoneNumberDialogView view = new PhoneNumberDialogView(activity);
        view.setPhoneNum(phoneNum);
        view.setInputPnListener(listener);
        view.setDialog(mDialog);
        mDialog.show();
        mDialog.setContentView(view);
    }

    /**
     * 绑定手机号 输入验证码的dialog
     *
     * @param activity 当前上下文
     * @param phoneNum 之前绑定的手机号
     * @param listener 验证码API回调
     * @return 验证码输入界面，上下文不可用时为 null
     */
    public static VerifyCodeDialogView showBindInputVerifyCodeDialog(Context activity, String phoneNum,
                                                                     IInputVerifyCodeListener listener) {
        if (!checkContext(activity)) {
            return null;
        }

        WrapperDialog mDialog = new WrapperDialog(activity);
        mDialog.setCancelable(true);
        VerifyCodeDialogView view = new VerifyCodeDialogView(activity);
        view.setPhoneNum(phoneNum);
        view.setInputVerifyCodeListener(listener);
        view.setDialog(mDialog);
        mDialog.show();
        mDialog.setContentView(view);
        // Returns the content view rather than the dialog, or null when checkContext failed.
        return view;
    }
}
