/*
 * Base for SDK screens. It keeps the host activity and the intent that opened it, lets the screen
 * set the activity's result and finish it, and offers an empty onActivityResult for subclasses to
 * override.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;

/**
 * A screen hosted by an SDK activity, built from the activity and its intent.
 */
public class BaseView extends LinearLayout {

    protected Activity mContext;
    protected Intent mIntent;

    public BaseView(Activity context, Intent intent) {
        super(context);
        this.mContext = context;
        this.mIntent = intent;
    }

    public void finishActivity(Context context) {
        // Does nothing for a non-activity context or one already finishing, so calling it twice is
        // harmless.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }

    /**
     * Hands the view's choice to the host activity as its result: ACTION_CANCEL gives
     * RESULT_CANCELED, ACTION_FORWARD RESULT_OK; the intent carries the action and code.
     */
    public void post_data_action(Activity activity, ActionTransfor.ActionResult action, int code) {
        Intent data = new Intent();
        data.putExtra(ActionTransfor.EXTRA_ACTION, action.name());
        data.putExtra(ActionTransfor.EXTRA_CODE, code);
        // This only sets the result. The activity still has to be finished, for example with
        // finishActivity, before its caller receives it. Any action other than ACTION_CANCEL
        // counts as RESULT_OK.
        activity.setResult(action == ActionTransfor.ActionResult.ACTION_CANCEL
                ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
