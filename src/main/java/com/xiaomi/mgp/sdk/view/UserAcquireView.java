/*
 * Shows the list of channels the user can bind an account with. The constructor starts a bind-page
 * duration timer, builds the views, creates the presenter and asks it for the channel configs,
 * then logs a page view. The presenter sends the list through refresh, which also logs the timer.
 * Tapping a channel logs a click and asks the presenter to acquire that user. Close goes to the
 * presenter as a cancel. The acquire result is returned to the caller and the activity finished,
 * but only for the accepted launch codes.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.adapter.UserAcquireAdapter;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.UserAcquirePresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.utils.DurationTrack;
import com.peldadex.sdk.utils.DurationType;

import java.util.ArrayList;
import java.util.List;

public class UserAcquireView extends BaseView implements IUserAcquireView {

    private TextView titleView;
    private ImageView closeBtn;
    private RecyclerView recyclerView;
    /**
     * Created on the first showLoading call and reused after that, with new arguments set each
     * time.
     */
    private WaitingFragment waitingFragment;

    private UserAcquireAdapter mAcquireAdapter;
    private UserAcquirePresenter mAcquirePresenter;

    public UserAcquireView(Activity context, Intent intent) {
        super(context, intent);
        // Started before the views and presenter exist, so the time tracked in refresh includes
        // building the page and loading the configs.
        DurationTrack.get().start(DurationType.D_BIND_PAGE);
        setGravity(Gravity.CENTER);
        initView();
        // Created after initView so the adapter exists if the presenter calls refresh while
        // fetching the configs.
        mAcquirePresenter = new UserAcquirePresenter(this);
        mAcquirePresenter.onFetchUserAcquireConfigs();
        Analytics.track(BeanFactory.createView("165.57.0.1.2463"));
    }

    private void initView() {
        int viewId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_acquire");
        View view = LayoutInflater.from(mContext).inflate(viewId, this);
        titleView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_bind_title"));
        closeBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_bind_close"));
        recyclerView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.migame_recycler_view"));
        titleView.setText(ResourceHelper.getStringByIdentifier(mContext, "R.string.mi_title_bind"));

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mAcquirePresenter.onAcquireCancel();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Starts empty; refresh replaces the models and redraws the whole list.
        mAcquireAdapter = new UserAcquireAdapter(mContext, new ArrayList<>());
        // The clicked channel id goes both into the click event and to the presenter.
        mAcquireAdapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int channelId) {
                Analytics.track(BeanFactory.createClick("165.57.1.1.2534", channelId));
                // The same channel id logged above is passed on, together with the fixed false
                // flag.
                mAcquirePresenter.onAcquireUser(mContext, channelId, false);
            }
        });
        recyclerView.setAdapter(mAcquireAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void refresh(List<UserAcquireModel> models) {
        mAcquireAdapter.setModels(models);
        mAcquireAdapter.notifyDataSetChanged();
        DurationTrack.get().track(DurationType.D_BIND_PAGE);
    }

    @Override
    public void onAcquireUserResult(int code, MiGameUser user, String extra) {
        // The code defaults to -1 when the launching intent carries none, and -1 is accepted, so a
        // plain launch also gets the result. Any other code leaves the activity open with no
        // result set.
        int acquireCode = mIntent.getIntExtra("acquire_code", -1);
        if (acquireCode == Constants.RequestCode.ACQUIRE_USER_REQUEST || acquireCode == -1) {
            Intent intent = new Intent();
            intent.putExtra("code", code);
            // The user goes into the intent as an extra, so MiGameUser must be Parcelable or
            // Serializable for this overload to compile.
            intent.putExtra("data", user);
            intent.putExtra("extra", extra);
            mContext.setResult(Activity.RESULT_OK, intent);
            finishActivity(mContext);
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The loading dialog gets channel id 0, a loading text from resources, and no cancel by the
     * user. commitAllowingStateLoss lets the add run even after the activity has saved its state,
     * but the add may be lost if that state is later restored.
     */
    private void showLoading() {
        Bundle args = new Bundle();
        args.putInt("channelId", 0);
        args.putString("desc", ResourceHelper.getString(mContext, "migame_bind_loading"));
        if (waitingFragment == null) {
            waitingFragment = new WaitingFragment();
            waitingFragment.setCancelable(false);
        }
        waitingFragment.setArguments(args);
        FragmentTransaction fm = mContext.getFragmentManager().beginTransaction();
        fm.add(waitingFragment, "waiting");
        fm.commitAllowingStateLoss();
    }

    /**
     * Does nothing if loading was never shown, and the state-loss variant lets it run after state
     * has been saved.
     */
    private void dismissLoading() {
        if (waitingFragment != null) {
            waitingFragment.dismissAllowingStateLoss();
        }
    }

}
