/*
 * Runs the bind and rebind dialogs for one Activity context. bindPhone reads isBind from the
 * CenterModel. An unbound account goes straight to entering a new number; a bound one must first
 * confirm a code for the current number, which yields a transId. After the new number is entered,
 * a code is requested and the code dialog submits either sendBindRequest or
 * sendModifyBindInfoRequest with that transId. Success, or a back or close press, sets the
 * Activity result and finishes it. tmpPhoneNum, transId and isBind carry state between the dialog
 * callbacks, so the steps must run in this order.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.bind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.mobile.listener.IInputPhoneNumberListener;
import com.xiaomi.mgp.sdk.plugins.mobile.listener.IInputVerifyCodeListener;
import com.xiaomi.mgp.sdk.plugins.mobile.views.VerifyCodeDialogView;
import com.xiaomi.mgp.sdk.plugins.utils.DialogUtils;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import org.json.JSONObject;

public class BindPhoneManager {
    private Context mContext;
    private AlertDialog mVerifyPhoneNumDialog;
    private VerifyCodeDialogView mInputVCView;

    /**
     * Holds the last number typed, and is passed back to the input dialog whenever that dialog
     * reopens; it is null on the first show.
     */
    private String tmpPhoneNum;
    private boolean isBind = false;
    /**
     * Set by the current-number verification and needed by the rebind request; it stays null for a
     * first-time bind.
     */
    private String transId;
    private CenterModel mCenterModel;

    public BindPhoneManager(Context context) {
        mContext = context;
    }

    public void bindPhone(CenterModel centerModel) {
        mCenterModel = centerModel;
        if (mCenterModel == null) {
            return;
        }
        isBind = mCenterModel.isBind();

        if (isBind) {
            showVerifyPhoneNumDialog();
        } else {
            showInputPhoneNumDialog();
        }
    }

    /**
     * Does nothing unless the context is an Activity; with any other Context, no result is set and
     * nothing is finished.
     */
    private void finish(int resultCode) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).setResult(resultCode);
            ((Activity) mContext).finish();
        }
    }

    /**
     * Shared by both code requests for the new number. Success needs no action here; a failure
     * shows a tip.
     */
    private HttpListener verify_code_listener = new HttpListener() {
        @Override
        public void onSuccess(int code, JSONObject response, String msg) {

        }

        @Override
        public void onFailed(int code, String msg) {
            BindRequestUtils.showBindRequesTip(mContext, code, msg);
        }
    };

    private void showVerifyPhoneNumDialog() {
        String phoneNum = mCenterModel.getPhoneNum();
        // The null check stops repeated calls from stacking a second dialog; only
        // dismissVerifyPhoneNumDialog clears the field.
        if (mVerifyPhoneNumDialog == null) {
            mVerifyPhoneNumDialog = DialogUtils.showBindVerifyPhoneNumDialog(mContext, phoneNum, verify_pn_listener);
        }
    }

    private void dismissVerifyPhoneNumDialog() {
        try {
            if (!DialogUtils.checkContext(mContext)) {
                return;
            }
            if (mVerifyPhoneNumDialog != null && mVerifyPhoneNumDialog.isShowing()) {
                mVerifyPhoneNumDialog.dismiss();
                mVerifyPhoneNumDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInputPhoneNumDialog() {
        DialogUtils.showBindInputPhoneNumDialog(mContext, tmpPhoneNum, input_pn_listener);
    }

    private void showInputVerifyCodeDialog() {
        // The dialog is reused while it exists, but every call sends a new code request to
        // tmpPhoneNum.
        if (mInputVCView == null) {
            mInputVCView = DialogUtils.showBindInputVerifyCodeDialog(mContext, tmpPhoneNum, input_vc_listener);
        }

        BindRequestUtils.sendVerifyCodeRequest(tmpPhoneNum, verify_code_listener);
    }

    private void dismissInputVcDialog() {
        try {
            if (!DialogUtils.checkContext(mContext)) {
                return;
            }
            if (mInputVCView != null) {
                mInputVCView.dismissDialog();
                mInputVCView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IInputVerifyCodeListener verify_pn_listener = new IInputVerifyCodeListener() {
        @Override
        public void inputComplete(String code) {
            BindRequestUtils.sendVerifyBindInfoRequest(code, new HttpListener() {
                @Override
                public void onSuccess(int code, JSONObject response, String msg) {
                    // The transId from confirming the current number is kept for the later rebind
                    // request, and the flow then moves on to entering the new number.
                    transId = response.optString("transId");
                    dismissVerifyPhoneNumDialog();
                    showInputPhoneNumDialog();
                }

                @Override
                public void onFailed(int code, String msg) {
                    BindRequestUtils.showBindRequesTip(mContext, code, msg);
                }
            });
        }

        @Override
        public void clickVerifyCode() {
            // No number is passed here, unlike the code requests for the new number.
            BindRequestUtils.sendVerifyCodeV3Request(new HttpListener() {

                @Override
                public void onSuccess(int code, JSONObject response, String msg) {

                }

                @Override
                public void onFailed(int code, String msg) {
                    BindRequestUtils.showBindRequesTip(mContext, code, msg);
                }
            });
            //165.68.1.1.10730 （verifyPhoneNumDialog）点击获取校验码
            Analytics.track(BeanFactory.createClick("165.68.1.1.10730"));
        }

        @Override
        public void clickBackButton() {
            //165.68.1.1.10729 （verifyPhoneNumDialog）点击返回
            Analytics.track(BeanFactory.createClick("165.68.1.1.10729"));
            dismissVerifyPhoneNumDialog();
            finish(Activity.RESULT_CANCELED);
        }
    };

    private IInputPhoneNumberListener input_pn_listener = new IInputPhoneNumberListener() {
        @Override
        public void onCloseButtonClick() {
            //165.68.2.1.10731 （inputPhoneNumDialog）关闭按钮
            Analytics.track(BeanFactory.createClick("165.68.2.1.10731"));
            finish(Activity.RESULT_CANCELED);
        }

        @Override
        public void onGetCodeButtonClick(String phoneNum) {
            // Stored before the code dialog opens, because both that dialog and the code request
            // read tmpPhoneNum.
            tmpPhoneNum = phoneNum;
            showInputVerifyCodeDialog();
            //165.68.2.1.10732 （inputPhoneNumDialog）点击获取校验码
            Analytics.track(BeanFactory.createClick("165.68.2.1.10732"));
        }
    };

    private IInputVerifyCodeListener input_vc_listener = new IInputVerifyCodeListener() {
        @Override
        public void inputComplete(String code) {
            // Empty input is ignored: no request is sent and no tip is shown.
            if (TextUtils.isEmpty(code)) {
                return;
            }
            // isBind picks the request: false binds tmpPhoneNum, and true rebinds it using the
            // transId from the earlier verification.
            if (!isBind) {
                //绑定
                BindRequestUtils.sendBindRequest(tmpPhoneNum, code, new BindDataListener() {
                    @Override
                    public void onBindDataSuccess(int code, JSONObject data, String msg) {
                        BindRequestUtils.showBindRequesTip(mContext, code, msg);
                        dismissInputVcDialog();
                        finish(Activity.RESULT_OK);
                    }

                    @Override
                    public void onBindDataFailed(int code, String msg) {
                        // The server message is replaced by tip text looked up from the code, and
                        // that text is shown both inside the code dialog and as a tip.
                        msg = BindRequestUtils.getBindRequestTipText(mContext, code);
                        if (mInputVCView != null) {
                            mInputVCView.setErrorTipText(msg);
                        }
                        BindRequestUtils.showBindRequesTip(mContext, code, msg);
                    }
                });
            } else {
                //改绑
                BindRequestUtils.sendModifyBindInfoRequest(tmpPhoneNum, code, transId, new HttpListener() {
                    @Override
                    public void onSuccess(int code, JSONObject response, String msg) {
                        BindRequestUtils.showBindRequesTip(mContext, code, msg);
                        dismissInputVcDialog();
                        finish(Activity.RESULT_OK);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        msg = BindRequestUtils.getBindRequestTipText(mContext, code);
                        if (mInputVCView != null) {
                            mInputVCView.setErrorTipText(msg);
                        }
                        BindRequestUtils.showBindRequesTip(mContext, code, msg);
                    }
                });
            }
        }

        @Override
        public void clickVerifyCode() {
            BindRequestUtils.sendVerifyCodeRequest(tmpPhoneNum, verify_code_listener);
            //165.68.3.1.10734 （inputVcDialog）点击获取校验码
            Analytics.track(BeanFactory.createClick("165.68.3.1.10734"));
        }

        @Override
        public void clickBackButton() {
            // Going back closes the code dialog and reopens number entry, with tmpPhoneNum still
            // set from the last attempt.
            dismissInputVcDialog();
            showInputPhoneNumDialog();
            //165.68.3.1.10733 （inputVcDialog）点击返回
            Analytics.track(BeanFactory.createClick("165.68.3.1.10733"));
        }
    };
}
