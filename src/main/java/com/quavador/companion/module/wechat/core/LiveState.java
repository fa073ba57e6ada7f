/*
 * Holds two static pieces of process state. inDmState is a bare MutableLiveData that callers both
 * set and observe, and it has no value until first set. BackgroundState counts activities between
 * onActivityStarted and onActivityStopped, but only after track has registered it. isBackground
 * reads true whenever that count is zero, including before any activity has started.
 */
package com.quavador.companion.module.wechat.core;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;

/**
 * Process-wide live state: whether a dialog is going on, and whether the app is in the background
 * (no activity of it started). The app start calls getBackgroundState().track(application).
 */
public final class LiveState {

    private static final MutableLiveData<Boolean> inDmState = new MutableLiveData<>();
    private static final BackgroundState backgroundState = new BackgroundState();

    private LiveState() {
    }

    public static MutableLiveData<Boolean> getInDmState() {
        return inDmState;
    }

    public static BackgroundState getBackgroundState() {
        return backgroundState;
    }

    /** Counts the app's started activities. */
    public static final class BackgroundState implements Application.ActivityLifecycleCallbacks {

        /**
         * Guarded by this object's lock; both the callbacks and isBackground are synchronized on
         * it.
         */
        private int started;

        public void track(Application application) {
            application.registerActivityLifecycleCallbacks(this);
        }

        public synchronized boolean isBackground() {
            return started == 0;
        }

        @Override
        public synchronized void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public synchronized void onActivityStopped(Activity activity) {
            // Keeps the count from going negative. If tracking began while an activity was already
            // started, its stop would otherwise leave the count at -1, and isBackground would stay
            // false after the next start and stop.
            if (started > 0) {
                started--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
