/*
 * Binds UserAcquireModel rows into a RecyclerView. Each row gets its channel icon, its name, and a
 * bound or unbound label chosen from its status. Clicks are reported as the channel id, through
 * the listener interface declared in UserLoginAdapter.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * Channels an account can be linked to, each with its bind state. A click hands on the row's
 * channel id (not its position).
 */
public class UserAcquireAdapter extends RecyclerView.Adapter<UserAcquireAdapter.AcquireHolder> {
    private final Context mContext;
    /**
     * Held by reference, not copied.
     */
    private List<UserAcquireModel> mModels;
    /**
     * Uses UserLoginAdapter's listener type, so one listener can serve both lists. When it is
     * null, clicks are ignored.
     */
    private UserLoginAdapter.OnItemClicklistener mListener;

    public UserAcquireAdapter(Context context, List<UserAcquireModel> models) {
        mContext = context;
        mModels = models;
    }

    public void setModels(List<UserAcquireModel> models) {
        // Only the reference changes here; no notify call is made.
        mModels = models;
    }

    public void setOnItemClicklistener(UserLoginAdapter.OnItemClicklistener listener) {
        mListener = listener;
    }

    @Override
    public AcquireHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout is resolved by name each time a holder is created.
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_item_user_acquire");
        return new AcquireHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(AcquireHolder holder, int position) {
        UserAcquireModel model = mModels.get(position);
        // Captured for the click handler, which reports the channel id rather than the adapter
        // position.
        final int channelId = model.getChannelId();
        holder.icon.setImageResource(PluginsUtil.getSmallIcon(channelId));
        holder.name.setText(PluginsUtil.getName(channelId));
        // Any status other than STATUS_HAS_BIND shows as unbound.
        holder.state.setText(ResourceHelper.getString(mContext,
                model.getStatus() == UserAcquireModel.STATUS_HAS_BIND ? "migame_bind_state_bound" : "migame_bind_state_unbound"));
        // Set on every bind, so a recycled holder never keeps the previous row's channel.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still works.
                if (mListener != null) {
                    mListener.onItemClick(channelId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    /**
     * Resolves its three views by name once, when the holder is created.
     */
    static class AcquireHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView state;

        AcquireHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            icon = itemView.findViewById(ResourceHelper.getIdentifier(context, "R.id.iv_acquire_item_icon"));
            name = itemView.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_acquire_item_name"));
            state = itemView.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_acquire_item_state"));
        }
    }
}
