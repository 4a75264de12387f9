/*
 * Inflates migame_visitor_timeout_view into itself and forwards its controls to a
 * VisitorManager.OnLinkTipsCallback. The bind button calls onAccept, while the quit button and the
 * close text both call onReject. Each passes the view's context cast to Activity. The callback is
 * read at click time, so it can be set after construction; clicks made before it is set do
 * nothing.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * 已达到 游客模式 时间上限时 的 界面
 */
public class VisitorTimeoutView extends BasicView {
    private VisitorManager.OnLinkTipsCallback linkTipsCallback;

    public VisitorTimeoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VisitorTimeoutView(Context context) {
        super(context);
        initView();
    }

    public void setLinkTipsCallback(VisitorManager.OnLinkTipsCallback callback) {
        this.linkTipsCallback = callback;
    }

    private void initView() {
        setGravity(Gravity.CENTER);

        // The layout and ids are looked up by name through ResourceHelper, so a renamed resource
        // fails only at runtime.
        int id = ResourceHelper.getIdentifier(getContext(), "R.layout.migame_visitor_timeout_view");
        View view = LayoutInflater.from(getContext()).inflate(id, this);
        Button goBindButton = (Button) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_go_bind"));
        Button quitNowButton = (Button) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_quit_now"));
        TextView quitTextView = (TextView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_protection_visitor_close"));

        goBindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linkTipsCallback != null) {
                    // The cast requires the view to have been built with an Activity context; any
                    // other context throws ClassCastException on click.
                    linkTipsCallback.onAccept((Activity) getContext());
                }
            }
        });

        quitNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linkTipsCallback != null) {
                    linkTipsCallback.onReject((Activity) getContext());
                }
            }
        });

        // The close text behaves exactly like the quit button.
        quitTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linkTipsCallback != null) {
                    linkTipsCallback.onReject((Activity) getContext());
                }
            }
        });
    }
}
