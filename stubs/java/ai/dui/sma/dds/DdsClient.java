package ai.dui.sma.dds;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ai.dui.sma.dds.widget.DuiWidget;

import org.json.JSONObject;

/**
 * Stand-in for the DUI SDK's DDS client (ai.dui.sma.dds.DdsClient) and, behind it, the DDS voice
 * cloud. It keeps the observers the app registers and routes host events to exactly the observers
 * registered for them; every call the app makes to the cloud is printed as one line to System.out
 * ("DDS name args...") and the latest call of each name can be read back.
 *
 * Host side (what the cloud and the microphone would do; used by tests and the start's launcher).
 * Every delivery is posted to the main looper (under Robolectric: idle it to run them):
 * - message(topic, message[, data])  a DDS message, e.g. "dm.output", "sys.player.end",
 *                                     "recorder.ctrl" with message "start" and data the requester
 * - command(name, param)             a command of the dialog, e.g. "start.view"
 * - nativeApi(api, data)             a native API query; the app answers with feedNativeApiResult
 * - dialogStart() / dialogEnd()      the dialog lifecycle: DialogLifecycleObserver.onStart/onEnd
 *                                     and the messages "sys.dialog.start" / "sys.dialog.end"
 * - recognised(text)                 a recognised sentence: answers a pending startListening with
 *                                     (0, {"text":..}), else it is the dialog's input: message
 *                                     "context.input.text" {"text":..,"eof":1}
 * Read back: lastCall(name) gives the arguments of the latest outgoing call of that name (null if
 * none; byte[] arguments are copies), callCount(name) how many there were, clearCalls() forgets.
 * Outgoing call names: feedNativeApiResult, triggerIntent, updateSkillContext, updateProductContext,
 * feedPcm, startDialog, stopDialog, startListening, and the TtsEngine's speak, shutup.
 */
public class DdsClient {

    public interface MessageObserver {
        void onMessage(String topic, String message, String data);
    }

    public interface CommandObserver {
        void onCall(String command, String param);
    }

    public interface NativeApiObserver {
        void onQuery(String api, String data);
    }

    public interface DialogLifecycleObserver {
        void onStart();

        void onEnd();
    }

    /** One-shot recognition: code 0 and {"text":".."} on success. */
    public interface ListeningCallback {
        void onResult(int code, String result);
    }

    private static final DdsClient instance = new DdsClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TtsEngine ttsEngine = new TtsEngine(this);
    private final Map<String, List<Object>> observers = new HashMap<>();
    private final List<DialogLifecycleObserver> lifecycleObservers = new ArrayList<>();
    private final Map<String, Object[]> lastCalls = new LinkedHashMap<>();
    private final Map<String, Integer> callCounts = new HashMap<>();
    private ListeningCallback listening;

    public static DdsClient get() {
        return instance;
    }

    public static TtsEngine getTtsEngine() {
        return instance.ttsEngine;
    }

    // ---- app side: registration ----

    public void registerMessageObserver(String[] topics, MessageObserver observer) {
        register("msg:", topics, observer);
    }

    public void unregisterMessageObserver(MessageObserver observer) {
        unregister(observer);
    }

    public void registerCommandObserver(String[] commands, CommandObserver observer) {
        register("cmd:", commands, observer);
    }

    public void unregisterCommandObserver(CommandObserver observer) {
        unregister(observer);
    }

    public void registerNativeApiObserver(String[] apis, NativeApiObserver observer) {
        register("api:", apis, observer);
    }

    public void unregisterNativeApiObserver(NativeApiObserver observer) {
        unregister(observer);
    }

    public synchronized void registerDialogLifecycleObserver(DialogLifecycleObserver observer) {
        if (!lifecycleObservers.contains(observer)) {
            lifecycleObservers.add(observer);
        }
    }

    public synchronized void unregisterDialogLifecycleObserver(DialogLifecycleObserver observer) {
        lifecycleObservers.remove(observer);
    }

    // ---- app side: calls to the cloud ----

    public void feedNativeApiResult(String api, DuiWidget result) {
        record("feedNativeApiResult", api, result);
    }

    public void triggerIntent(String skill, String task, String intent, String slots) {
        record("triggerIntent", skill, task, intent, slots);
    }

    public void updateSkillContext(ContextIntent intent) {
        record("updateSkillContext", intent);
    }

    public void updateProductContext(ContextIntent intent) {
        record("updateProductContext", intent);
    }

    public void feedPcm(byte[] pcm) {
        record("feedPcm", pcm.clone());
    }

    public void startDialog(String text) {
        record("startDialog", text);
    }

    public void stopDialog() {
        record("stopDialog");
    }

    public synchronized void startListening(ListeningCallback callback) {
        listening = callback;
        record("startListening");
    }

    // ---- host side ----

    public void message(String topic, String message) {
        message(topic, message, null);
    }

    public void message(String topic, String message, String data) {
        for (Object o : observersOf("msg:" + topic)) {
            main.post(() -> ((MessageObserver) o).onMessage(topic, message, data));
        }
    }

    public void command(String name, String param) {
        for (Object o : observersOf("cmd:" + name)) {
            main.post(() -> ((CommandObserver) o).onCall(name, param));
        }
    }

    public void nativeApi(String api, String data) {
        for (Object o : observersOf("api:" + api)) {
            main.post(() -> ((NativeApiObserver) o).onQuery(api, data));
        }
    }

    public void dialogStart() {
        for (DialogLifecycleObserver o : lifecycleObserversCopy()) {
            main.post(o::onStart);
        }
        message("sys.dialog.start", "{}");
    }

    public void dialogEnd() {
        for (DialogLifecycleObserver o : lifecycleObserversCopy()) {
            main.post(o::onEnd);
        }
        message("sys.dialog.end", "{}");
    }

    public void recognised(String text) {
        ListeningCallback callback;
        synchronized (this) {
            callback = listening;
            listening = null;
        }
        try {
            if (callback != null) {
                String result = new JSONObject().put("text", text).toString();
                main.post(() -> callback.onResult(0, result));
            } else {
                message("context.input.text", new JSONObject().put("text", text).put("eof", 1).toString());
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Object[] lastCall(String name) {
        return lastCalls.get(name);
    }

    public synchronized int callCount(String name) {
        Integer n = callCounts.get(name);
        return n == null ? 0 : n;
    }

    public synchronized void clearCalls() {
        lastCalls.clear();
        callCounts.clear();
    }

    // ---- internals ----

    void post(Runnable r, long delayMs) {
        main.postDelayed(r, delayMs);
    }

    void removePosted(Runnable r) {
        main.removeCallbacks(r);
    }

    synchronized void record(String name, Object... args) {
        lastCalls.put(name, args);
        callCounts.put(name, callCount(name) + 1);
        StringBuilder line = new StringBuilder("DDS ").append(name);
        for (Object a : args) {
            line.append(' ').append(a instanceof byte[] ? ((byte[]) a).length + " bytes" : String.valueOf(a));
        }
        System.out.println(line);
    }

    private synchronized void register(String kind, String[] names, Object observer) {
        for (String name : names) {
            List<Object> list = observers.computeIfAbsent(kind + name, k -> new ArrayList<>());
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    private synchronized void unregister(Object observer) {
        for (List<Object> list : observers.values()) {
            list.remove(observer);
        }
    }

    private synchronized List<Object> observersOf(String key) {
        List<Object> list = observers.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private synchronized List<DialogLifecycleObserver> lifecycleObserversCopy() {
        return new ArrayList<>(lifecycleObservers);
    }
}
