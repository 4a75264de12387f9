/*
 * Builds the user center panel: an account header read from SharedPreferences, a one-column list
 * of module entries, and close and switch-account buttons. The constructor builds the views first,
 * then creates the presenter and asks it to load modules, and the presenter hands the list back
 * through refresh, which also rereads the header. Item clicks go to the presenter to open a plugin
 * module. An OK result for the acquire or bind request code loads the modules again.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.adapter.CenterAdapter;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.presenter.CenterPresenter;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class CenterView extends BaseView implements ICenterView {

    /**
     * Checked in onActivityResult next to the acquire request code, so a successful bind also
     * reloads the list.
     */
    private static final int BIND_REQUEST_CODE = 9003;
    private ImageView iconView;
    private TextView nameView;
    private TextView uidView;
    private Button switchBtn;
    private ImageView closeBtn;

    private RecyclerView recyclerView;
    private CenterAdapter mAdapter;
    private CenterPresenter mPresenter;

    public CenterView(Activity context, Intent intent) {
        super(context, intent);
        initView();

        // Created after initView so that mAdapter and the header views already exist if the
        // presenter calls refresh during loadModuleData.
        mPresenter = new CenterPresenter(this);
        mPresenter.loadModuleData();
    }

    private void initView() {
        int viewId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_center");
        View view = LayoutInflater.from(mContext).inflate(viewId, this);
        closeBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_center_close"));
        iconView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.img_account_icon"));
        nameView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_nickname"));
        uidView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_uid"));
        switchBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_account_switch"));
        recyclerView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_center_container"));

        // The phone update runs after the profile update because it may overwrite the name that
        // updateProfile just set.
        updateProfile();
        updatePhoneNum();
        List<CenterModel> models = new ArrayList<>();
        // A span count of 1 with vertical orientation lays the entries out as a plain one-column
        // list.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false);
        // Starts empty and is filled by refresh once the presenter has the module data.
        mAdapter = new CenterAdapter(mContext, models);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close just finishes the host activity with no result set.
                mContext.finish();
            }
        });

        switchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished first and the same activity reference is then passed to
                // the presenter to switch accounts.
                finishActivity(mContext);
                mPresenter.changeAccount(mContext);
            }
        });

        mAdapter.setClickedListener(new CenterAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(CenterModel model) {
                mPresenter.openPluginsModule(mContext, model);
            }
        });
    }

    /**
     * The stored channel id, with -1 when none is saved, picks the icon and decides between the
     * two branches. A signed-in user shows the stored channel user name and the numeric user id,
     * which reads "0" when no id is stored. A visitor shows the stored cpUserId and the channel's
     * display name from a string resource.
     */
    public void updateProfile() {
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        int iconId = PluginsUtil.getSmallIcon(channelId);
        iconView.setImageResource(iconId);

        boolean isVisitor = Constants.isVisitor(channelId);
        String name;
        String uid;
        if (!isVisitor) {
            long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
            name = SharedPreferencesUtil.getInstance().getString("channelUsername");
            uid = "" + userId;
            nameView.setText("" + name);
            uidView.setText(uid);
        } else {
            uid = SharedPreferencesUtil.getInstance().getString("cpUserId");
            name = mContext.getString(PluginsUtil.getName(channelId));
            nameView.setText(name);
            uidView.setText(uid);
        }
    }

    /**
     * Only for the phone sign-in channel with a non-empty stored mobile number is the name
     * replaced by that number. In every other case the name from updateProfile stays.
     */
    private void updatePhoneNum() {
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (channelId == Constants.USER_SIGN_IN_PHONE) {
            String mobile = SharedPreferencesUtil.getInstance().getString("mobile");
            if (!TextUtils.isEmpty(mobile)) {
                nameView.setText(mobile);
            }
        }
    }

    /**
     * Rereads the header each time, so account changes made elsewhere appear along with the new
     * module list.
     */
    @Override
    public void refresh(List<CenterModel> models) {
        updateProfile();
        updatePhoneNum();
        mAdapter.setModels(models);
    }

    @Override
    public void showToast(String message) {
        // Empty messages and the literal text "null" are skipped, so no blank or "null" toast is
        // shown.
        if (!TextUtils.isEmpty(message) && !TextUtils.equals(message, "null")) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a non-OK result, leaves the list as it is.
        if (requestCode == Constants.RequestCode.ACQUIRE_USER_REQUEST || requestCode == BIND_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (mPresenter != null) {
                    // 刷新数据
                    mPresenter.loadModuleData();
                }
            }
        }
    }
}
