/*
 * Shows one RecyclerView item per UserLoginModel, with the icon and name for its login type. A
 * click passes that login type to the listener. The click interface declared here is also reused
 * by UserAcquireAdapter.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import java.util.List;

/**
 * Icons and names of the login types. A click hands on the item's login type (not its position in
 * the list): the listeners use it as a channel id.
 */
public class UserLoginAdapter extends RecyclerView.Adapter<UserLoginAdapter.LoginHolder> {
    private final Context mContext;
    /**
     * Replaced as a whole by setModels, which then redraws every item.
     */
    private List<UserLoginModel> mModels;
    /**
     * Optional; when it is null, clicks do nothing.
     */
    private OnItemClicklistener mListener;

    public UserLoginAdapter(Context context, List<UserLoginModel> models) {
        mContext = context;
        mModels = models;
    }

    public void setModels(List<UserLoginModel> models) {
        mModels = models;
        // A full redraw, because the new list may differ anywhere.
        notifyDataSetChanged();
    }

    public void setOnItemClicklistener(OnItemClicklistener listener) {
        mListener = listener;
    }

    @Override
    public LoginHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is resolved by name through ResourcesUtils, whereas the other adapters use
        // ResourceHelper.
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutId(mContext, "mp_item_login_type"), parent, false);
        return new LoginHolder(view);
    }

    @Override
    public void onBindViewHolder(LoginHolder holder, int position) {
        // Read once per bind. The click handler keeps this value and reports it, not the adapter
        // position.
        final int loginType = mModels.get(position).getLoginType();
        holder.icon.setImageResource(PluginsUtil.getIcon(loginType));
        holder.name.setText(PluginsUtil.getName(loginType));
        // Set on every bind, so a recycled item always reports its current type.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(loginType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or counting fails.
        return mModels.size();
    }

    static class LoginHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        /**
         * Both views are found once per holder, by their names.
         */
        LoginHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourcesUtils.getViewId(itemView.getContext(), "iv_login_type_icon"));
            name = itemView.findViewById(ResourcesUtils.getViewId(itemView.getContext(), "tv_login_type_name"));
        }
    }

    public interface OnItemClicklistener {
        /**
         * @param loginType the clicked item's login type (channel id)
         */
        void onItemClick(int loginType);
    }
}
