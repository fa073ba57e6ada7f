/*
 * Shares one DDS text-to-speech engine among many clients and reports to each client the lifecycle
 * of its own utterance. Each newClient() proxy tags every speak with a fresh UUID, registers
 * itself, and passes that tag to the engine. Player begin and end messages, and engine errors, are
 * broadcast to all registered proxies, and each proxy reacts only to its current tag. A proxy
 * unregisters when its utterance ends or it is stopped, and stopAll drops every registration and
 * silences the engine.
 */
package com.quavador.companion.module.wechat.tts;

import ai.dui.sma.dds.DdsClient;
import ai.dui.sma.dds.TtsEngine;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsManager {

    private static TtsManager instance;

    /**
     * Registered proxies, guarded by their own monitor; the broadcast methods iterate a snapshot,
     * so a proxy can unregister itself inside its callback.
     */
    private final List<OnLifeCallback> callbacks = new ArrayList<>();

    // dds播放器消息
    private final DdsClient.MessageObserver mPlayerObserver = new DdsClient.MessageObserver() {
        @Override
        public void onMessage(String topic, String message, String data) {
            // Messages are JSON with a ttsId, and end messages also carry a status; a missing
            // field throws JSONException and the event is dropped after its trace is printed.
            try {
                JSONObject messageJson = new JSONObject(message);
                String id = messageJson.getString("ttsId");

                if ("sys.player.begin".equals(topic)) {
                    onTtsBegin(id);
                } else if ("sys.player.end".equals(topic)) {
                    int status = messageJson.getInt("status");
                    // Player status 0 is reported as 0 and any other value as 1; engine errors are
                    // reported as 2.
                    if (status == 0) {
                        onTtsEnd(id, 0);
                    } else {
                        onTtsEnd(id, 1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * error() ignores its argument and reports the id saved at beginning; with no utterance in
     * progress it does nothing.
     */
    private TtsEngine.Callback mCallback = new TtsEngine.Callback() {

        private String currId;

        @Override
        public void beginning(String id) {
            currId = id;
        }

        @Override
        public void end(String id, int code) {
            currId = null;
        }

        @Override
        public void error(String id) {
            if (currId == null) {
                return;
            }
            onTtsEnd(currId, 2);
        }
    };

    protected TtsManager() {
        DdsClient.get().registerMessageObserver(new String[]{"sys.player.begin", "sys.player.end"}, mPlayerObserver);
        DdsClient.getTtsEngine().setListener(mCallback);
    }

    private void onTtsBegin(String ttsId) {
        Object[] array;
        synchronized (callbacks) {
            array = callbacks.toArray();
        }

        // Runs outside the lock, in reverse order of registration, so the newest proxy hears
        // first.
        for (int i = array.length - 1; i >= 0; i--) {
            OnLifeCallback callback = (OnLifeCallback) array[i];
            callback.onBegin(ttsId);
        }
    }

    private void onTtsEnd(String id, int status) {
        Object[] array;
        synchronized (callbacks) {
            array = callbacks.toArray();
        }

        for (int i = array.length - 1; i >= 0; i--) {
            OnLifeCallback callback = (OnLifeCallback) array[i];
            callback.onEnd(id, status);
        }
    }

    private void addOnLifeCallback(OnLifeCallback cb) {
        synchronized (callbacks) {
            // A client that speaks again is already registered: add it once, so it gets each begin
            // and end once.
            if (callbacks.contains(cb)) {
                return;
            }
            callbacks.add(cb);
        }
    }

    private void removeOnLifeCallback(OnLifeCallback cb) {
        synchronized (callbacks) {
            callbacks.remove(cb);
        }
    }

    /**
     * Returns whether anything was registered, so stopAll silences the engine only when some
     * client could be speaking; the cleared proxies get no onEnd.
     */
    private boolean clearOnLifeCallback() {
        synchronized (callbacks) {
            int count = callbacks.size();
            callbacks.clear();
            return count > 0;
        }
    }

    private static TtsManager _get() {
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager();
                }
            }
        }
        return instance;
    }

    public static void stopAll() {
        if (_get().clearOnLifeCallback()) {
            DdsClient.getTtsEngine().shutup("");
        }
    }

    public static TtsClient newClient() {
        return new TtsProxyImpl(_get());
    }

    private interface OnLifeCallback {
        void onBegin(String ttsId);

        void onEnd(String ttsId, int status);
    }

    /**
     * One per client: currTtsId is the tag of its latest speak, so a second speak replaces the
     * first for callbacks, and begin or end events for older tags are ignored.
     */
    static class TtsProxyImpl implements TtsClient, OnLifeCallback {

        private TtsManager ttsManager;

        private String currTtsId;
        private SpeakCallback mSpeakCallback;

        TtsProxyImpl(TtsManager ttsManager) {
            this.ttsManager = ttsManager;
        }

        @Override
        public synchronized void speak(String text) {
            currTtsId = UUID.randomUUID().toString();
            startTts(currTtsId, text);
        }

        @Override
        public synchronized void stop() {
            // Silences only this client's tag; clearing currTtsId makes any late begin or end for
            // it ignored.
            DdsClient.getTtsEngine().shutup(currTtsId);
            // A stopped client no longer listens, so it gets no begin of other clients' utterances.
            ttsManager.removeOnLifeCallback(this);
            currTtsId = null;
        }

        private void startTts(String ttsId, String text) {
            // Registers before the engine call, so the begin event for this tag is not missed.
            ttsManager.addOnLifeCallback(this);
            DdsClient.getTtsEngine().speak(text, 1, ttsId, 3);
        }

        @Override
        public TtsClient setCallback(SpeakCallback callback) {
            this.mSpeakCallback = callback;
            return this;
        }

        @Override
        public synchronized void onBegin(String ttsId) {
            // Like onEnd, only this client's current utterance counts.
            if (ttsId.equals(currTtsId)) {
                onListTtsBegin();
            }
        }

        @Override
        public synchronized void onEnd(@NonNull String ttsId, int status) {
            if (ttsId.equals(currTtsId)) {
                onListTtsFinish(status);
            }
        }

        private void onListTtsBegin() {
            if (mSpeakCallback != null) {
                mSpeakCallback.onBegin();
            }
        }

        /**
         * Unregisters before calling back, so a callback that speaks again registers anew and
         * stays registered.
         */
        private void onListTtsFinish(int status) {
            ttsManager.removeOnLifeCallback(this);
            if (mSpeakCallback != null) {
                mSpeakCallback.onEnd(status);
            }
        }
    }

}
