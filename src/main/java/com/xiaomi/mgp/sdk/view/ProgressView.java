/*
 * Shows a loading indicator: it inflates a named progress layout, keeps its description text view
 * and makes its own background transparent. Callers can change the description or hide it.
 */
package com.xiaomi.mgp.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class ProgressView extends FrameLayout {

    private TextView titleTv;

    public ProgressView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The transparent background is set after inflation and applies to this frame itself, not to
     * the inflated children.
     */
    private void initViews() {
        int layoutId = ResourcesUtils.getLayoutId(getContext(), "loading_progress_view");
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this);
        titleTv = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_progress_desc"));

        // 设置透明背景
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setTitle(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public void hideTitle(boolean hide) {
        if (titleTv != null) {
            // INVISIBLE, unlike GONE, keeps the text's space, so hiding the title does not shift
            // the progress layout.
            titleTv.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

}
