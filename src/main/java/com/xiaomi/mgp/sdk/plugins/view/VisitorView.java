/*
 * Variant of the visitor tips screen built on BaseView. It takes an Activity and an Intent,
 * inflates migame_view_user_visitor, and shows the same two limit texts as VisitorTipsView.
 * Instead of a callback it reports clicks through post_data_action. Bind posts ACTION_FORWARD with
 * 0. Ignore first finishes the activity, then posts ACTION_CANCEL with -1.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.xiaomi.mgp.sdk.adapter.LimitsAdapter;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.view.BaseView;

import java.util.ArrayList;

public class VisitorView extends BaseView {

    private ListView lv_limits;
    private Button btn_visitor_bind;
    private Button btn_visitor_ignore;

    public VisitorView(Activity ctx, Intent data) {
        super(ctx, data);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        int id = ResourceHelper.getIdentifier(mContext,
                "R.layout.migame_view_user_visitor");
        View view = LayoutInflater.from(mContext).inflate(id, this);
        lv_limits = (ListView) (view.findViewById(ResourceHelper
                .getIdentifier(getContext(),"R.id.lv_visitor_limits")));
        btn_visitor_bind = (Button) (view.findViewById(ResourceHelper
                .getIdentifier(getContext(),"R.id.btn_visitor_bind")));
        btn_visitor_ignore = (Button) (view.findViewById(ResourceHelper
                .getIdentifier(getContext(),"R.id.btn_visitor_ignore")));
        int id_item = ResourceHelper.getIdentifier(mContext,
                "R.layout.migame_limits_item");
        LimitsAdapter limitsAdapter = new LimitsAdapter(mContext, id_item,
                getTips());
        lv_limits.setAdapter(limitsAdapter);
        btn_visitor_bind.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bind leaves the activity open and only reports the forward action.
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_FORWARD, 0);
            }
        });
        btn_visitor_ignore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished before the cancel result is posted.
                finishActivity(getContext());
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);
            }
        });
    }

    /**
     * Same two strings as VisitorTipsView.getTips; both must be edited together to keep the two
     * screens matching.
     */
    private ArrayList<String> getTips() {
        ArrayList<String> limits = new ArrayList<>();
        limits.add("游客模式15天内累计游戏时长不得超过60分钟,超时将不能登录游戏");
        limits.add("游客模式无法进行支付");
        return limits;
    }
}
