/*
 * Binds a list of CenterModel rows into a RecyclerView. Each row gets its module icon and name,
 * looked up from the model id. Only the link module gets a status line. A click passes the row's
 * model to a listener set from outside. setModels replaces the whole list and redraws every row.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * Rows of the user centre: module icon and name; the phone module also shows the bound number or
 * that none is bound. A click hands on the row's model.
 */
public class CenterAdapter extends RecyclerView.Adapter<CenterAdapter.CenterHolder> {
    private final Context mContext;
    /**
     * The list is held by reference, not copied. Changes made to it elsewhere appear only after a
     * notify call, such as the one in setModels.
     */
    private List<CenterModel> mModels;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnItemClickedListener mListener;

    public CenterAdapter(Context context, List<CenterModel> models) {
        mContext = context;
        mModels = models;
    }

    public void setModels(List<CenterModel> models) {
        mModels = models;
        // A full redraw, because the new list may differ from the old one anywhere.
        notifyDataSetChanged();
    }

    public void setClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    @Override
    public CenterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout is resolved by name each time a holder is created.
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_item_user_center");
        return new CenterHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CenterHolder holder, int position) {
        final CenterModel model = mModels.get(position);
        holder.icon.setImageResource(PluginsUtil.getModuleIcon(model.getModelId()));
        holder.name.setText(PluginsUtil.getModuleName(model.getModelId()));
        // The status line depends on getCurrentModuleId, while the icon and name use getModelId.
        if (model.getCurrentModuleId() == Constants.CenterModuleCode.CENTER_MODULE_LINK) {
            holder.state.setVisibility(View.VISIBLE);
            // A bound row shows its phone number; an unbound one shows the unbound text.
            holder.state.setText(model.isBind() ? model.getPhoneNum()
                    : ResourceHelper.getString(mContext, "migame_bind_state_unbound"));
        } else {
            // Hidden explicitly because holders are recycled and may have come from a link-module
            // row.
            holder.state.setVisibility(View.GONE);
        }
        // A new listener on each bind captures this row's model and replaces the one left from the
        // holder's previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (mListener != null) {
                    mListener.onItemClicked(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or counting fails.
        return mModels.size();
    }

    /**
     * Finds its three views once per holder, so binding does no view searches.
     */
    static class CenterHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView state;

        CenterHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            icon = itemView.findViewById(ResourceHelper.getIdentifier(context, "R.id.iv_center_item_icon"));
            name = itemView.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_center_item_name"));
            state = itemView.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_center_item_state"));
        }
    }

    /**
     * Receives the whole model of the clicked row, not its position.
     */
    public interface OnItemClickedListener {
        void onItemClicked(CenterModel model);
    }
}
