/*
 * Spaces RecyclerView items evenly across a fixed total width by giving each item the same left
 * offset. The constructor reads the total width and the width of one item from dimension
 * resources. resetLayout must be called with the item count before layout, or the offset stays 0.
 */
package com.xiaomi.mgp.sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

public class LoginItemDecoration extends RecyclerView.ItemDecoration {

    private static final String DIMEN_920 = "R.dimen.migame_view_dimen_1010";
    private static final String DIMEN_230 = "R.dimen.migame_view_dimen_180";
    private static final String DEFAULT_DIMEN = "R.dimen.migame_view_dimen_";
    private Context mContext;
    private int lspace;
    private int mViewWdith;
    private int mOneViewWdith;
    private int lspace1;
    private int iconSize;

    public LoginItemDecoration(Context context) {
        mContext = context;
        int dimenId_920 = ResourceHelper.getIdentifier(mContext, DIMEN_920);
        int dimenId_230 = ResourceHelper.getIdentifier(mContext, DIMEN_230);
        mViewWdith = mContext.getResources().getDimensionPixelOffset(dimenId_920);
        mOneViewWdith = mContext.getResources().getDimensionPixelOffset(dimenId_230);
    }

    public void resetLayout(int itemCount) {
        iconSize = itemCount;
        // Integer division over count + 1 gaps: for a 1000 px total, 200 px items and 3 items,
        // lspace = (1000 - 600) / 4 = 100. Items wider in total than the view give a negative
        // offset, so they overlap.
        lspace = (mViewWdith - mOneViewWdith * iconSize) / (iconSize + 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildLayoutPosition(view);
        // Only left offsets are set, so the last of the count + 1 gaps is the width left over
        // after the final item.
        outRect.left = lspace;
    }

}
