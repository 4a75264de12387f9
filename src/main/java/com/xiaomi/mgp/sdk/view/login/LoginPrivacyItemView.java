/*
 * Privacy-consent row with a checkbox that is toggled only through its surrounding layout. Two
 * policy links report taps to an OnLoginPrivacyClickListener with position 0 or 1. isChecked reads
 * the checkbox directly. Setters hide the carrier policy link, set its text, and switch between
 * the privacy row and a bottom placeholder view.
 */
package com.xiaomi.mgp.sdk.view.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class LoginPrivacyItemView extends FrameLayout {
    private CheckBox mCheckBox;
    private TextView mGamePrivTextView;
    private TextView mCarrPrivTextView;
    private OnLoginPrivacyClickListener mLinstener;
    private FrameLayout mCheckRootLayout;
    /**
     * Mirrors the checkbox through its change listener; the root layout's click handler uses this
     * copy to decide the next state.
     */
    private boolean isCheck = false;
    private RelativeLayout mPrivRootLayout;
    private FrameLayout mBotView;

    public LoginPrivacyItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LoginPrivacyItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResourcesUtils.getLayoutId(getContext(), "mp_layout_n_login_privacy_item"), this);

        mCheckBox = view.findViewById(ResourcesUtils.getViewId(getContext(), "cb_n_login_check"));
        mCheckRootLayout = view.findViewById(ResourcesUtils.getViewId(getContext(), "cb_n_check_click"));
        mGamePrivTextView = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_n_game_priv"));
        mCarrPrivTextView = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_n_carr_priv"));
        mBotView = view.findViewById(ResourcesUtils.getViewId(getContext(), "view_n_privacy_bot"));
        mPrivRootLayout = view.findViewById(ResourcesUtils.getViewId(getContext(), "layout_n_check_root"));

        mCheckBox.setChecked(false);
        // Direct taps on the checkbox are disabled, so the surrounding root layout is the only
        // toggle path set up here.
        mCheckBox.setClickable(false);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
            }
        });

        mCheckRootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the mirrored state: one tap checks an unchecked box and the next tap
                // unchecks it. setChecked then updates isCheck through the change listener.
                mCheckBox.setChecked(!isCheck);
            }
        });

        mGamePrivTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLinstener != null) {
                    // Position 0 stands for the game privacy link, and position 1 stands for the
                    // carrier link below.
                    mLinstener.onClick(v, 0);
                }
            }
        });

        mCarrPrivTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLinstener != null) {
                    mLinstener.onClick(v, 1);
                }
            }
        });
    }


    public interface OnLoginPrivacyClickListener {
        void onClick(View view, int position);
    }

    public void setOnLoginPrivacyClickListener(OnLoginPrivacyClickListener listener) {
        this.mLinstener = listener;
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setCarrierPrivacyVisible(boolean visible) {
        mCarrPrivTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCarrPrivText(String carrName) {
        // Null or empty names keep the text the layout already shows.
        if (!TextUtils.isEmpty(carrName)) {
            mCarrPrivTextView.setText(carrName);
        }
    }

    public void setPrivVisible(boolean visible) {
        // The privacy row and the bottom view are shown one at a time: each call makes one visible
        // and the other gone.
        mPrivRootLayout.setVisibility(visible ? VISIBLE : GONE);
        mBotView.setVisibility(visible ? GONE : VISIBLE);
    }
}
