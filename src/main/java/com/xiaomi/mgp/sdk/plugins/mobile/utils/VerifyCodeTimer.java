package com.xiaomi.mgp.sdk.plugins.mobile.utils;

import android.os.CountDownTimer;

/**
 * Countdown that passes whole seconds left to an optional listener; with no listener set, ticks
 * and finish are dropped.
 */
public class VerifyCodeTimer extends CountDownTimer {

    // 倒计时的时长 ms 60s
    public static final int COUNT_LENGTH = 60 * 1000;
    // 间隔时间 ms 1s
    public static final int COUNT_INTERVAL = 1000;

    private OnVerifyCodeTimerListener mListener;

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
     */
    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setVerifyCodeTimerListener(OnVerifyCodeTimerListener listener) {
        this.mListener = listener;
    }

    /**
     * Remaining ms is rounded to whole seconds, then one is taken off: 59990 ms gives 60 - 1 = 59,
     * and a last tick near 1000 ms gives 0.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // 剩余秒数四舍五入后减一
        int sec = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
        if (null != mListener) {
            mListener.onTick(sec);
        }
    }

    @Override
    public void onFinish() {
        if (null != mListener) {
            mListener.onFinish();
        }
    }

    public interface OnVerifyCodeTimerListener {
        void onTick(int sec);
        void onFinish();
    }
}
