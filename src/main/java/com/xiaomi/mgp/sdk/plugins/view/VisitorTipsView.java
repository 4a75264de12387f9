/*
 * Inflates migame_visitor_tips_view into itself and fills its list with two fixed limit texts,
 * using a LimitsAdapter and the migame_limits_item row layout. It forwards the bind and ignore
 * buttons to a VisitorManager.OnLinkTipsCallback as onAccept and onCancel. The callback is read
 * when a button is clicked, so it can be set after construction.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.xiaomi.mgp.sdk.adapter.LimitsAdapter;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;

/**
 * 游客时长不足时, 提示游客关联账户
 */
public class VisitorTipsView extends BasicView {
    private VisitorManager.OnLinkTipsCallback linkTipsCallback;
    private int tipsMinute;

    public VisitorTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VisitorTipsView(Context context) {
        super(context);
        initView();
    }

    public void setLinkTipsCallback(VisitorManager.OnLinkTipsCallback callback) {
        this.linkTipsCallback = callback;
    }

    public void setTipsMinute(int minute) {
        this.tipsMinute = minute;
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        int id = ResourceHelper.getIdentifier(getContext(), "R.layout.migame_visitor_tips_view");
        View view = LayoutInflater.from(getContext()).inflate(id, this);
        ListView lv_limits = (ListView) view.findViewById(ResourceHelper
                .getIdentifier(getContext(), "R.id.lv_visitor_limits"));
        Button btn_visitor_bind = (Button) (view.findViewById(ResourceHelper
                .getIdentifier(getContext(), "R.id.btn_visitor_bind")));
        Button btn_visitor_ignore = (Button) (view.findViewById(ResourceHelper
                .getIdentifier(getContext(), "R.id.btn_visitor_ignore")));
        int id_item = ResourceHelper.getIdentifier(getContext(), "R.layout.migame_limits_item");
        // getTips runs during construction, so the list content is fixed once the view exists.
        LimitsAdapter limitsAdapter = new LimitsAdapter(getContext(), id_item, getTips());
        lv_limits.setAdapter(limitsAdapter);

        btn_visitor_bind.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linkTipsCallback != null) {
                    // Requires an Activity context, or the cast throws on click.
                    linkTipsCallback.onAccept((Activity) getContext());
                }
            }
        });

        btn_visitor_ignore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkTipsCallback != null) {
                    // Ignoring maps to onCancel here, whereas the timeout view's quit controls
                    // call onReject.
                    linkTipsCallback.onCancel((Activity) getContext());
                }
            }
        });
    }

    /**
     * Two fixed strings: the visitor limit of 60 minutes of play within 15 days, and that visitors
     * cannot pay.
     */
    private ArrayList<String> getTips() {
        ArrayList<String> limits = new ArrayList<>();
        limits.add("游客模式15天内累计游戏时长不得超过60分钟,超时将不能登录游戏");
        limits.add("游客模式无法进行支付");
        return limits;
    }
}
