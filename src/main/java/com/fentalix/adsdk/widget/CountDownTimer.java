/*
 * Every tick is a single message code on a Handler bound to the main looper. start, pause, resume
 * and cancel add or remove that message while holding the object's lock, and handleMessage takes
 * the same lock, so state changes and ticks don't interleave. The end time is stored as an
 * absolute elapsedRealtime, so a late message still sees the true time left.
 */
package com.fentalix.adsdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown on the main thread, like android.os.CountDownTimer, that can also be paused and
 * resumed: resume goes on from the time that was left at pause.
 */
public abstract class CountDownTimer {

    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    /**
     * The elapsedRealtime at which the countdown ends. It is set by start and resume.
     */
    private long mStopTimeInFuture;
    private long mMillisLeftAtPause;
    private boolean mCancelled;
    private boolean mPaused;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final CountDownTimer start() {
        mCancelled = false;
        mPaused = false;
        // A duration of zero or less finishes at once, on the calling thread, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // The first tick runs as soon as the main looper handles this message and reports the full
        // duration.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public synchronized final void cancel() {
        mCancelled = true;
        // mCancelled also stops a message that is already being handled. A later start clears it
        // and restarts from the full duration.
        mHandler.removeMessages(MSG);
    }

    public synchronized final void pause() {
        if (mCancelled || mPaused) {
            return;
        }
        mPaused = true;
        // Clamped at 0, so resuming after a late pause finishes on the next message.
        mMillisLeftAtPause = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        mHandler.removeMessages(MSG);
    }

    public synchronized final void resume() {
        if (mCancelled || !mPaused) {
            return;
        }
        mPaused = false;
        // For example, a timer paused with 6500 ms left ends 6500 ms after resume, however long
        // the pause lasted.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeftAtPause;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (mCancelled || mPaused) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long lastTickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                long delay;
                // With an interval of 1000, a tick at 700 ms left that took 30 ms waits 670 ms.
                // The next message then finds no time left and calls onFinish.
                if (millisLeft < mCountdownInterval) {
                    // Waits until the end; no further tick.
                    delay = millisLeft - lastTickDuration;
                } else {
                    delay = mCountdownInterval - lastTickDuration;
                    // A tick that took longer than the interval skips to the next one.
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                }
                // The final wait can go below zero after a slow tick, so it is clamped at 0.
                sendMessageDelayed(obtainMessage(MSG), Math.max(0, delay));
            }
        }
    };
}
