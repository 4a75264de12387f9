/*
 * Shows a short text tip centred over an activity's content and removes it again two seconds
 * later. One process-wide instance is reached through getInstance. init must run first with the
 * activity, since it finds that activity's content FrameLayout. showFloat then re-reads sizes into
 * the shared FloatLayoutParams, creates a FloatTipView on the first show and adds it on the UI
 * thread. A main-looper Handler schedules dismissFloat, and isTipViewShow guards both showing and
 * removal of the single reused tip view.
 */
package com.xiaomi.mgp.sdk.view.floatwin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

public class FloatTipManager {

    private static FloatTipManager sInstance;
    private int mWidth;
    private int mHeight;
    private View mRootView;
    private Activity mActivity;
    private FrameLayout mContentView;
    /**
     * Shared by reference with the FloatTipView, so the values initParams writes are the ones the
     * view reads when it lays out.
     */
    private final FloatLayoutParams mFloatLayoutParams = new FloatLayoutParams();
    private FloatTipView mTipView;
    private boolean isTipViewShow = false;

    /**
     * Milliseconds a tip stays attached before the scheduled dismissal.
     */
    private int mDismissTime = 2000;
    /**
     * Bound to the main looper, so delayed dismissals run on the thread that may change views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the instance, checking again inside the class lock.
     */
    public static FloatTipManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatTipManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatTipManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before showFloat, with the activity the tips belong to; initView comes first
     * because initParams reads mContentView.
     */
    public void init(Activity context) {
        mActivity = context;
        initView();
        initParams();
    }

    private void initParams() {
        // These are the content view's current size. Before the first layout they can be 0, which
        // is why showFloat calls this again before each show.
        int width = mContentView.getWidth();
        int height = mContentView.getHeight();
        // The tip size comes from two dimension resources of the application and does not depend
        // on the screen size.
        int mWidthId = ResourceHelper.getIdentifier(MiGameSdk.getInstance().getApplication(), "R.dimen.migame_view_dimen_740");
        int mHeightId = ResourceHelper.getIdentifier(MiGameSdk.getInstance().getApplication(), "R.dimen.migame_view_dimen_120");
        mHeight = MiGameSdk.getInstance().getApplication().getResources().getDimensionPixelOffset(mHeightId);
        mWidth = MiGameSdk.getInstance().getApplication().getResources().getDimensionPixelOffset(mWidthId);

        mFloatLayoutParams.screenWidth = width;
        mFloatLayoutParams.screenHeight = height;
        mFloatLayoutParams.floatWidth = mWidth;
        mFloatLayoutParams.floatHeight = mHeight;

    }

    private void initView() {
        // A tip left on a previous activity is detached and the flag reset, so that a later show
        // is not blocked.
        if (mTipView != null) {
            clearViewInParent(mTipView);
            isTipViewShow = false;
        }
        mRootView = mActivity.getWindow().getDecorView();
        mContentView = mRootView.findViewById(android.R.id.content);

    }

    /**
     * Removes a view from whatever ViewGroup holds it; a null or detached view is left alone.
     */
    public static void clearViewInParent(View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(view);
    }

    private void addView(View view) {
        if (view == null) {
            return;
        }

        if (mContentView != null) {
            mContentView.addView(view);
            // Keeps the tip above the content views added earlier.
            view.bringToFront();
        }
    }

    public boolean isFloatShow() {
        return isTipViewShow;
    }

    public void showFloat(final String tipText) {
        try {
            // A tip already on screen wins: new text arriving during its two seconds is dropped,
            // not queued.
            if (isTipViewShow) {
                return;
            }
            if (!checkContext(mActivity)) {
                return;
            }
            // Params are re-read on every show so the screen size comes from the laid-out content
            // view. The tip view is then kept for later calls.
            initParams();
            if (mTipView == null) {
                mTipView = new FloatTipView(mActivity, mFloatLayoutParams);
            }

            mTipView.setTipTextView(tipText);
            // Attaching and the flag change happen on the UI thread; clearing the tip first avoids
            // adding a view that still has a parent, which ViewGroup.addView rejects.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    clearViewInParent(mTipView);
                    addView(mTipView);
                    isTipViewShow = true;

                    // 自动隐藏
                    delayDismissFloat();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the activity is gone; otherwise it removes the tip on the UI thread, and
     * only when it is marked as shown.
     */
    public void dismissFloat() {

        if (!checkContext(mActivity)) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isTipViewShow) {
                    clearViewInParent(mTipView);
                    isTipViewShow = false;
                }
            }
        });
    }

    private void delayDismissFloat() {
        // A dismiss still pending from an earlier tip would hide this one too early.
        mHandler.removeCallbacksAndMessages(null);
        // Each new tip gets the full mDismissTime from the moment it is attached.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissFloat();
            }
        }, mDismissTime);

    }

    /**
     * Returns false for null and for an Activity that is finishing or, from API 17, destroyed; any
     * other Context passes.
     */
    private boolean checkContext(Context context) {
        if (context == null) {// 如果上下文是null 则不展示更新window里面的View
            return false;
        } else if (context instanceof Activity) {// 如果是Activity 则判断Activity是否已经销毁
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

}
