/*
 * Inflates a named tips layout into this frame, keeps its title, content and two buttons, and
 * forwards each button click to one optional listener. Callers fill the text through the setters
 * and get accept or refuse callbacks, and clicks made while no listener is set are dropped.
 */
package com.xiaomi.mgp.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class BindTipsView extends FrameLayout {

    private TextView tv_tips_title;
    private TextView tv_tips_content;
    private Button btn_bind_now;
    private Button btn_bind_ignore;

    /**
     * May stay null, and both click handlers check it before each call, so the view works without
     * a listener.
     */
    private OnTipsViewListener mTipListener;

    public BindTipsView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BindTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Accept is fired by the bind-now button and refuse by the ignore button, each with the
     * clicked button passed as the view.
     */
    public interface OnTipsViewListener {
        void onAcceptBtnClicked(View view);
        void onRefuseBtnClicked(View view);
    }

    public void setTipViewListener(OnTipsViewListener listener) {
        mTipListener = listener;
    }

    /**
     * Stays a no-op when the title view was not found in the inflated layout.
     */
    public void setTipsTitle(String title) {
        if (tv_tips_title != null) {
            tv_tips_title.setText(title);
        }
    }

    /**
     * Like the title setter, it does nothing if the content view was not found.
     */
    public void setTipsContent(String content) {
        if (tv_tips_content != null) {
            tv_tips_content.setText(content);
        }
    }

    /**
     * Runs from both constructors, so the children exist before any setter is called.
     */
    private void initViews() {
        int layoutId = ResourcesUtils.getLayoutId(getContext(), "mp_layout_bind_tips");
        // Passing this as the root attaches the layout as a child, so the lookups below search
        // only this view's own tree.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this);
        tv_tips_title = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_tips_title"));
        tv_tips_content = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_tips_content"));
        btn_bind_now = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_bind_now"));
        btn_bind_ignore = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_bind_ignore"));

        btn_bind_now.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTipListener != null) {
                    mTipListener.onAcceptBtnClicked(view);
                }
            }
        });

        btn_bind_ignore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTipListener != null) {
                    mTipListener.onRefuseBtnClicked(view);
                }
            }
        });
    }

}
