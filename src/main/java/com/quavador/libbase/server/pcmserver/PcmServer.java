/*
 * Fans pcm byte arrays out by topic to registered listeners, running each listener's callback on a
 * HandlerThread dedicated to that listener. subscribe creates the listener's thread on its first
 * call and adds the listener to each named topic set; publishPcm looks up the topic's set and
 * posts a callback to every listener that still has a handler. unSubscribe only drops topic
 * membership, while release quits all threads, clears both maps and drops the singleton, so the
 * next getInstance builds a new server.
 */
package com.quavador.libbase.server.pcmserver;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Pushes pcm data to subscribed listeners, each on its own handler thread.
 */
public class PcmServer {
    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully constructed
     * server to other threads.
     */
    private static volatile PcmServer mInstance;
    /**
     * Keyed by listener equals/hashCode, so one listener gets one thread however many topics it
     * joins.
     */
    private volatile Map<PcmListener, PcmThread> mThreadMap =
            new ConcurrentHashMap<>();
    private volatile Map<String, Set<PcmListener>> mPcmSubscribeMap =
            new ConcurrentHashMap<>();

    //common type for business map
    public static final String TYPE_PLAYER = "pcm_player";
    public static final String TYPE_VAD = "pcm_vad";
    public static final String TYPE_WAKEUP = "pcm_wakeup";
    public static final String TYPE_WAKEUP_ENGINE = "pcm_wakeup_engine";
    public static final String TYPE_DMS = "pcm_dms";


    public static PcmServer getInstance() {
        if (mInstance == null) {
            synchronized (PcmServer.class) {
                if (mInstance == null) {
                    mInstance = new PcmServer();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null for a listener that never subscribed, or after release has quit its thread and
     * nulled the map.
     */
    public Handler getHandler(PcmListener listener) {
        if (mThreadMap != null) {
            PcmThread pcmThread = mThreadMap.get(listener);
            if (pcmThread != null) {
                return pcmThread.handler;
            }
        }
        return null;
    }

    public synchronized void subscribe(String name, PcmListener listener, String... topics) {
        if (listener == null) {
            return;
        }
        if (mThreadMap == null) {
            mThreadMap = new ConcurrentHashMap<>();
        }
        // A repeat subscribe keeps the existing thread, so the name passed on later calls is
        // ignored.
        if (!mThreadMap.containsKey(listener)) {
            PcmThread pcmThread = new PcmThread(name);
            //一个listener拥有对应thread
            mThreadMap.put(listener, pcmThread);
        }
        //topic代表业务类型,例如vad\wakeup\player
        for (String topic : topics) {
            // Null or empty topics are skipped silently, and the set ignores a listener already in
            // it.
            if (!TextUtils.isEmpty(topic)) {
                Set<PcmListener> sets = mPcmSubscribeMap.get(topic);
                if (sets == null) {
                    // publishPcm iterates it unlocked while subscribers change.
                    sets = new CopyOnWriteArraySet<>();
                    sets.add(listener);
                    mPcmSubscribeMap.put(topic, sets);
                } else {
                    sets.add(listener);
                }
            }
        }
    }

    public synchronized void unSubscribe(PcmListener listener, String... topics) {
        for (String topic : topics) {
            if (!TextUtils.isEmpty(topic) && mPcmSubscribeMap != null) {
                Set<PcmListener> sets = mPcmSubscribeMap.get(topic);
                if (sets != null) {
                    // The listener's thread stays running and mapped, so a later subscribe reuses
                    // it.
                    sets.remove(listener);
                }
            }
        }
    }

    public void publishPcm(final String topic, final byte[] data, final String source) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        // Read once: release may null the maps and handlers from another thread meanwhile.
        Map<String, Set<PcmListener>> subscribeMap = mPcmSubscribeMap;
        Map<PcmListener, PcmThread> threadMap = mThreadMap;
        Set<PcmListener> sets = subscribeMap == null ? null : subscribeMap.get(topic);
        if (sets != null && threadMap != null) {
            // Each listener gets its own post carrying the same data array reference, so callbacks
            // run asynchronously on different threads and see one shared array.
            for (final PcmListener listener : sets) {
                PcmThread pcmThread = threadMap.get(listener);
                Handler handler = pcmThread == null ? null : pcmThread.handler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPcmCallback(topic, data, source);
                        }
                    });
                }
            }
        }
    }

    public synchronized void release() {
        Set<PcmListener> listeners = mThreadMap.keySet();
        if (listeners != null && listeners.size() > 0) {
            for (PcmListener listener : listeners) {
                PcmThread pcmThread = mThreadMap.get(listener);
                if (pcmThread != null) {
                    pcmThread.quit();
                }
            }
        }
        // Nulling the maps after clearing them lets publishPcm and getHandler see null and do
        // nothing once shutdown has happened.
        mThreadMap.clear();
        mThreadMap = null;
        mPcmSubscribeMap.clear();
        mPcmSubscribeMap = null;
        mInstance = null;
    }

    private class PcmThread {
        Handler handler;
        HandlerThread thread;
        String name;

        public PcmThread(String name) {
            this.name = name;
            startThread();
        }

        private Handler startThread() {
            thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            return handler;
        }

        private void quit() {
            // The handler is cleared before the looper quits, so a publishPcm that reads it
            // afterwards skips the post.
            handler = null;
            thread.quit();
            thread = null;
        }
    }
}
