/*
 * Turns DDS recorder.ctrl start and stop messages into one shared capture session, counted by the
 * requester names carried in the message data. The first requester starts capture and the last
 * release ends it. With no SmaController set, capture uses the local Recorder and its PCM is fed
 * back to DdsClient; otherwise the SmaController provides and ends speech. An avatar.understanding
 * message releases the "dm" requester.
 */
package com.quavador.companion.module.wechat.record;

import ai.dui.sma.SmaController;
import ai.dui.sma.dds.DdsClient;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecorderController implements Recorder.OnRecordDataCallback, DdsClient.MessageObserver {

    private static final String TAG = "RecorderController";

    private static final String TOPIC_RECORDER_CTRL = "recorder.ctrl";
    private static final String TOPIC_UNDERSTANDING = "avatar.understanding";

    private Handler handler;
    private Recorder recorder;
    private SmaController smaController;
    private byte[] pcmBuffer;
    /**
     * Requester names, each held at most once; the session runs while the list is non-empty.
     */
    private List<String> clients = new ArrayList<>();

    private RecorderController() {
        handler = new Handler(Looper.getMainLooper());
        recorder = new Recorder(this);
        DdsClient.get().registerMessageObserver(new String[]{TOPIC_RECORDER_CTRL, TOPIC_UNDERSTANDING}, this);
    }

    private static volatile RecorderController instance;

    public static RecorderController get() {
        if (instance == null) {
            synchronized (RecorderController.class) {
                if (instance == null) {
                    instance = new RecorderController();
                }
            }
        }
        return instance;
    }

    public void setSmaController(SmaController smaController) {
        this.smaController = smaController;
    }

    @Override
    public void onMessage(String topic, String message, String data) {
        if (TOPIC_RECORDER_CTRL.equals(topic)) {
            // Data of "wakeup" is dropped before any requester bookkeeping.
            if ("wakeup".equals(data)) {
                Log.d(TAG, "ignore dds wakeup recorder request");
                return;
            }
            Log.d(TAG, topic + "\t" + message + "\t" + data);
            if ("start".equals(message)) {
                // True only for the requester that takes the list from empty to non-empty, so
                // later starts join the running session.
                if (requestRecord(data)) {
                    if (null == smaController) {
                        recorder.startAudioRecord();
                    } else {
                        int code = smaController.provideSpeech();
                        if (code != 0) {
                            Log.e(TAG, "sma provide failure: " + code);
                        }
                        if (code == -101) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }
            } else if ("stop".equals(message)) {
                // True only when this release empties the list: with [a, b], stop a leaves [b] and
                // returns false, then stop b returns true.
                if (releaseRecord(data)) {
                    if (null == smaController) {
                        recorder.stopAudioRecord();
                    } else {
                        smaController.endSpeech();
                    }
                } else if (smaController != null && clients.isEmpty()) {
                    // A stop with no requester left ends the device's speech; others keep it.
                    smaController.endSpeech();
                }
            } else if ("stopAll".equals(message)) {
                // Drops every requester, then stops whatever the list held.
                clients.clear();
                if (null == smaController) {
                    recorder.stopAudioRecord();
                } else {
                    smaController.endSpeech();
                }
            }
        } else if (TOPIC_UNDERSTANDING.equals(topic)) { // 理解用户问句，停止录音
            Log.d(TAG, topic);
            // Acts like a stop with data "dm"; if other requesters remain, capture continues.
            if (releaseRecord("dm")) {
                if (null == smaController) {
                    recorder.stopAudioRecord();
                } else {
                    smaController.endSpeech();
                }
            }
        }
    }

    /**
     * Returns whether the list was empty before this call; a name already present is not added
     * twice.
     */
    private synchronized boolean requestRecord(String request) {
        boolean bEmpty = clients.isEmpty();
        if (!clients.contains(request)) {
            clients.add(request);
        }
        return bEmpty;
    }

    /**
     * Returns false when nothing was held; removing a name that is absent leaves the list
     * unchanged.
     */
    private synchronized boolean releaseRecord(String request) {
        if (clients.isEmpty()) return false;
        clients.remove(request);
        return clients.isEmpty();
    }

    /**
     * Runs on the Recorder's worker for each chunk. feedPcm takes no length, so the first size
     * bytes are copied into an array of exactly that length, reused while size stays the same
     * (3200 bytes per full read). The chunk is ignored when a SmaController is set.
     */
    @Override
    public void onData(byte[] buffer, int size) {
        if (null == smaController) {
            if (pcmBuffer == null || pcmBuffer.length != size) {
                pcmBuffer = Arrays.copyOf(buffer, size);
            } else {
                System.arraycopy(buffer, 0, pcmBuffer, 0, size);
            }
            DdsClient.get().feedPcm(pcmBuffer);
        }
    }
}
