/*
 * Shows a horizontal row of alternative login entries, one per configured login type that has a
 * user plugin. Item taps and the close icon go to an OnOtherLoginViewClickListener. The list
 * starts empty; setShowFastLogin rebuilds it from the SDK's login types and plugin map, resizes
 * the item decoration and gives the new list to the adapter. setTitleAndCloseBtnVisible shows or
 * hides the title and close icon together, and gives the list a larger top margin when they are
 * visible.
 */
package com.xiaomi.mgp.sdk.view.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.VisitorID;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.view.LoginItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginOtherView extends FrameLayout {
    private TextView mTitleView;
    /**
     * Starts empty and is replaced with a new list, not changed in place, by setShowFastLogin.
     */
    private List<UserLoginModel> configs = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private UserLoginAdapter mLoginAdapter;
    private LoginItemDecoration mItemDecoration;
    private OnOtherLoginViewClickListener mListener;
    private ImageView mCloseView;
    private int noTitlePadding;
    private int hasTitlePadding;
    private int bottomPadding;
    private boolean showFastLogin;

    public LoginOtherView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LoginOtherView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResourcesUtils.getLayoutId(getContext(), "mp_layout_n_login_other"), this);
        mTitleView = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_n_login_other_title"));
        mRecyclerView = view.findViewById(ResourcesUtils.getViewId(getContext(), "rv_login_third_container"));
        mCloseView = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_n_login_other_close"));

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayout.HORIZONTAL);
        mLoginAdapter = new UserLoginAdapter(getContext(), configs);
        mItemDecoration = new LoginItemDecoration(getContext());
        // Sized here for the empty list; setShowFastLogin resizes it whenever the list is rebuilt.
        mItemDecoration.resetLayout(configs.size());

        mRecyclerView.setAdapter(mLoginAdapter);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mLoginAdapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int loginType) {
                if (mListener != null) {
                    // The login type is passed through unchanged from the adapter.
                    mListener.onOtherLoginItemClick(loginType);
                }
            }
        });

        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseButtonClick();
                }
            }
        });

        // The dimension ids are looked up by name at runtime. The pixel values are read once, and
        // setTitleAndCloseBtnVisible uses the two top-margin values.
        int noTitlePaddingId = ResourceHelper.getIdentifier(getContext(), "R.dimen.migame_view_dimen_40");
        int hasTitlePaddingId = ResourceHelper.getIdentifier(getContext(), "R.dimen.migame_view_dimen_80");
        int bottomPaddingId = ResourceHelper.getIdentifier(getContext(), "R.dimen.migame_view_dimen_50");
        hasTitlePadding = getResources().getDimensionPixelOffset(hasTitlePaddingId);
        noTitlePadding = getResources().getDimensionPixelOffset(noTitlePaddingId);
        bottomPadding = getResources().getDimensionPixelOffset(bottomPaddingId);
    }

    /**
     * Each call rebuilds the list from the current SDK state, resizes the decoration to the new
     * count and passes the list to the adapter.
     */
    public void setShowFastLogin(boolean showFastLogin) {
        this.showFastLogin = showFastLogin;
        configs = getLoginThirdConfigs();
        mItemDecoration.resetLayout(configs.size());
        mLoginAdapter.setModels(configs);
    }

    public void setOnOtherLoginViewClickListener(OnOtherLoginViewClickListener listener) {
        this.mListener = listener;
    }

    public interface OnOtherLoginViewClickListener {
        void onCloseButtonClick();

        void onOtherLoginItemClick(int loginType);

    }

    /**
     * Keeps the order of the SDK's login type list and drops three kinds of entry: the phone login
     * type, the faster login type when VisitorID reports no device info, and any type with no
     * registered IUser plugin. For example, a list with the phone type, the faster type and a type
     * X, with no device info and a plugin only for X, yields a single model for X.
     */
    private List<UserLoginModel> getLoginThirdConfigs() {
        List<String> login = MiGameSdk.getInstance().getLoginTypes();
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        List<UserLoginModel> modelList = new ArrayList<>();
        for (String typeStr : login) {
            // Each entry must be a decimal integer string. Anything else makes parseInt throw
            // NumberFormatException, which aborts the whole rebuild.
            int type = Integer.parseInt(typeStr);
            if (type == Constants.USER_SIGN_IN_PHONE) {
                continue;
            }
            // type 25 is only offered when device info is available
            if (type == Constants.USER_SIGN_IN_FASTER && !VisitorID.hasDeviceInfo()) {
                continue;
            }
            if (userPlugins.get(type) == null) {
                continue;
            }
            UserLoginModel model = new UserLoginModel(type);
            modelList.add(model);
        }
        return modelList;
    }

    public void setTitleAndCloseBtnVisible(boolean hasTitle) {
        this.mTitleView.setVisibility(hasTitle ? VISIBLE : GONE);
        this.mCloseView.setVisibility(hasTitle ? VISIBLE : GONE);
        // The cast requires the RecyclerView's parent in the inflated layout to be a LinearLayout;
        // any other parent throws ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mRecyclerView.getLayoutParams();
        // With a title, the list gets the larger top margin read in initViews, leaving room for
        // the title row; without one, it gets the smaller margin.
        layoutParams.topMargin = hasTitle ? hasTitlePadding : noTitlePadding;
        mRecyclerView.setLayoutParams(layoutParams);
    }
}
