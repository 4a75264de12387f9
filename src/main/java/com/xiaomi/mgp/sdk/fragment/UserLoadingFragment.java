/*
 * The login result can arrive before or after the views are inflated. refreshLoadingContent stores
 * the channel and code and draws them if the views exist. onCreateView draws any stored result
 * once it has built the views. showContent hides the spinner and shows the channel icon with a
 * success or failure message.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

/**
 * The loading screen UserProxy shows while a login result waits to be delivered. Once the result
 * is out, refreshLoadingContent shows the channel and whether the login succeeded.
 */
public class UserLoadingFragment extends DialogFragment {
    private ImageView mIconView;
    private TextView mDescView;
    private ProgressBar mProgressBar;
    // Kept until the views exist, when the result arrives before them.
    private int mChannelId = -1;
    /**
     * Meaningful only once mChannelId is no longer -1.
     */
    private int mSubCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded rather than shown as a dialog, so the
        // title request is skipped then.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(ResourcesUtils.getLayoutId(getActivity(), "mp_layout_user_loading"), container, false);
        mIconView = view.findViewById(ResourcesUtils.getViewId(getActivity(), "iv_loading_channel"));
        mDescView = view.findViewById(ResourcesUtils.getViewId(getActivity(), "tv_loading_desc"));
        mProgressBar = view.findViewById(ResourcesUtils.getViewId(getActivity(), "pb_loading"));
        // The first text is the generic loading message, which showContent later replaces.
        mDescView.setText(ResourcesUtils.getString(getActivity(), "migame_login_loading"));
        // -1 means no result has been received yet; any stored result is drawn now.
        if (mChannelId != -1) {
            showContent();
        }
        return view;
    }

    /**
     * @param channelId the user's channel, 100 when there is no user
     * @param subCode   510014 and 510011 are the success codes; any other is a failure
     */
    public void refreshLoadingContent(int channelId, int subCode) {
        mChannelId = channelId;
        mSubCode = subCode;
        // mDescView stays null until onCreateView runs, so an earlier result waits for it there.
        if (mDescView != null) {
            showContent();
        }
    }

    private void showContent() {
        // For example, a subCode of 510011 gives the success text, and any other value, such as 0,
        // gives the failure text.
        boolean success = mSubCode == Constants.LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS || mSubCode == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS;
        // The spinner is hidden once there is an outcome, whatever that outcome is.
        mProgressBar.setVisibility(View.GONE);
        mIconView.setImageResource(PluginsUtil.getSmallIcon(mChannelId));
        mIconView.setVisibility(View.VISIBLE);
        mDescView.setText(ResourcesUtils.getString(getActivity(), success ? "migame_login_success" : "migame_login_failed"));
    }
}
