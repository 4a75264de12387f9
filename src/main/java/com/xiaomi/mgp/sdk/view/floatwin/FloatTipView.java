/*
 * A frame that holds an inflated tip layout, sized from the shared FloatLayoutParams and moved to
 * the centre of the stored screen size on every layout pass. FloatTipManager creates it once, and
 * after that only attaches it, detaches it and changes its text.
 */
package com.xiaomi.mgp.sdk.view.floatwin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class FloatTipView extends FrameLayout {

    //param
    protected FloatLayoutParams mFloatParams;

    //Views
    protected LinearLayout mRootView;

    private TextView mTipTextView;
    //当前View的右下角坐标位置
    private int mRight = 0;
    private int mBottom = 0;

    public FloatTipView(@NonNull Context context, FloatLayoutParams floatParams) {
        super(context);

        mFloatParams = floatParams;

        initViews();
    }

    public void initViews() {
        // Inflated without a parent and then added to this frame; the layout params the frame
        // generated are then resized to floatWidth and floatHeight.
        mRootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(ResourcesUtils.getLayoutId(getContext(), "mp_layout_n_float_tip"), null);
        mTipTextView = mRootView.findViewById(ResourcesUtils.getViewId(getContext(), "float_n_tip"));
        addView(mRootView);
        LayoutParams layoutParams = (LayoutParams) mRootView.getLayoutParams();
        layoutParams.width = mFloatParams.floatWidth;
        layoutParams.height = mFloatParams.floatHeight;
        mRootView.setLayoutParams(layoutParams);
    }

    public void setTipTextView(String text) {
        // Null or empty text keeps the previous text.
        if (!TextUtils.isEmpty(text)) {
            mTipTextView.setText(text);
        }
    }

    /**
     * Centres the tip on the stored screen size, not on this frame's own size. For example, a 1080
     * by 1920 content area and a 740 by 120 tip give left 170, top 900, right 910 and bottom 1020.
     */
    private synchronized void reLayoutContentView() {
        int mRootViewWidth = mFloatParams.screenWidth;
        int mRootViewHeight = mFloatParams.screenHeight;

        int left = mRootViewWidth / 2 - mRootView.getWidth() / 2;
        int top = mRootViewHeight / 2 - mRootView.getHeight() / 2;

        //计算右下角的坐标位置
        mRight = left + mRootView.getWidth();
        mBottom = top + mRootView.getHeight();
        mRootView.layout(left, top, mRight, mBottom);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The default frame layout runs first, and then the tip is moved to the centre, replacing
        // that placement.
        super.onLayout(changed, left, top, right, bottom);
        reLayoutContentView();
    }

}
