package ai.dui.sma.dds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DUI SDK's TTS engine (ai.dui.sma.dds.TtsEngine), got from
 * DdsClient.getTtsEngine(). speak plays one utterance as the real engine reports it: the message
 * observers get "sys.player.begin" {"ttsId":..} and the Callback beginning(id) at once, then, after
 * 200 ms per character of text (advance the main looper's clock), "sys.player.end"
 * {"ttsId":..,"status":0} and end(id, 0). shutup of the current utterance (id empty or null, or its
 * id) and a new speak end it early with status 1. All of it on the main looper. speak and shutup
 * are printed and recorded like DdsClient's outgoing calls.
 */
public class TtsEngine {

    public interface Callback {
        void beginning(String id);

        void end(String id, int code);

        void error(String id);
    }

    private static final long MS_PER_CHAR = 200;

    private final DdsClient client;
    private volatile Callback callback;
    private String currentId;
    private Runnable pendingEnd;

    TtsEngine(DdsClient client) {
        this.client = client;
    }

    public void setListener(Callback callback) {
        this.callback = callback;
    }

    public synchronized void speak(String text, int priority, String ttsId, int type) {
        client.record("speak", text, priority, ttsId, type);
        endCurrent(1);
        currentId = ttsId;
        client.message("sys.player.begin", json(ttsId, null));
        client.post(() -> {
            Callback cb = callback;
            if (cb != null) {
                cb.beginning(ttsId);
            }
        }, 0);
        pendingEnd = () -> {
            synchronized (TtsEngine.this) {
                if (!ttsId.equals(currentId)) {
                    return;
                }
                endCurrent(0);
            }
        };
        client.post(pendingEnd, MS_PER_CHAR * Math.max(1, text == null ? 0 : text.length()));
    }

    public synchronized void shutup(String id) {
        client.record("shutup", id);
        if (id == null || id.isEmpty() || id.equals(currentId)) {
            endCurrent(1);
        }
    }

    private void endCurrent(int status) {
        if (currentId == null) {
            return;
        }
        String id = currentId;
        currentId = null;
        client.removePosted(pendingEnd);
        client.message("sys.player.end", json(id, status));
        client.post(() -> {
            Callback cb = callback;
            if (cb != null) {
                cb.end(id, status);
            }
        }, 0);
    }

    private static String json(String id, Integer status) {
        try {
            JSONObject json = new JSONObject().put("ttsId", id);
            return (status == null ? json : json.put("status", status)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
