/*
 * Runs a countdown that begins only when the player reports that playback has ended, and stops it
 * if voice activity starts more than two seconds after construction. start() subscribes an
 * observer to the dialog client's play-end and VAD-begin messages. The first play-end message
 * starts the Android countdown, which reports ticks and the finish to the listener. Finishing or
 * cancelling unsubscribes the observer, and cancellation is carried out on the main thread.
 */
package com.quavador.companion.module.wechat.core;

import ai.dui.sma.dds.DdsClient;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConfirmCountDownTimer {

    private static final String MSG_PLAY_END = "sys.player.end";
    private static final String MSG_VAD_BEGIN = "sys.vad.begin";
    private static final String MSG_PLAY_START = "sys.player.start";

    /**
     * Shared main-thread handler that runs cancellation when cancelTimer is called from another
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final OnCountDownTimerListener listener;
    private CountDownTimerInner timer;
    private final MsgObserver msgObserver;

    /**
     * Stops repeated play-end messages from starting the countdown more than once; nothing resets
     * it.
     */
    private boolean timerStarted = false;
    /**
     * Set in the constructor rather than in start(), so the two-second grace window for voice
     * activity counts from construction.
     */
    private long startTime = 0;

    public interface OnCountDownTimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();

        void onCancel();
    }

    private class MsgObserver implements DdsClient.MessageObserver {
        @Override
        public void onMessage(String msg, String data, String key) {
            switch (msg) {
                case MSG_PLAY_END:
                    Log.d("devtrace", "Play end: " + timerStarted);
                    if (!timerStarted) {
                        timerStarted = true;
                        // Only the first play-end reaches here, so the countdown starts once even
                        // if several messages arrive.
                        timer.start();
                    }
                    break;
                case MSG_VAD_BEGIN:
                    // Speech shortly after creation does not cancel the countdown
                    if (System.currentTimeMillis() - startTime > 2000) {
                        cancelTimer();
                    }
                    break;
                case MSG_PLAY_START:
                default:
                    break;
            }
        }
    }

    private class CountDownTimerInner extends CountDownTimer {

        public CountDownTimerInner(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            listener.onTick(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Done: later voice activity must not report a cancel after the finish.
            DdsClient.get().unregisterMessageObserver(msgObserver);
            listener.onFinish();
        }
    }

    public ConfirmCountDownTimer(long millisInFuture, OnCountDownTimerListener listener) {
        // Ticks every 1000 ms, but the countdown stays idle until a play-end message arrives.
        this.timer = new CountDownTimerInner(millisInFuture, 1000);
        this.listener = listener;
        this.msgObserver = new MsgObserver();
        startTime = System.currentTimeMillis();
    }

    public ConfirmCountDownTimer start() {
        // Only play-end and VAD-begin are subscribed, so the play-start case in onMessage is not
        // reached through this registration.
        DdsClient.get().registerMessageObserver(new String[]{MSG_PLAY_END, MSG_VAD_BEGIN}, msgObserver);
        return this;
    }

    public synchronized void cancel() {
        cancelTimer();
    }

    /**
     * Unsubscribes first so no further VAD or play-end message reaches the observer, then cancels
     * and notifies on the main thread, judged by comparing thread ids.
     */
    private void cancelTimer() {
        DdsClient.get().unregisterMessageObserver(msgObserver);
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            timer.cancel();
            listener.onCancel();
        } else {
            mainHandler.post(() -> {
                timer.cancel();
                listener.onCancel();
            });
        }
    }

}
