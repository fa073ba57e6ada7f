/*
 * Checks the order of TtsClient callbacks while Robolectric holds the main looper paused. The
 * client's callback appends "begin" and "end <code>" to events, and idleFor advances the fake
 * clock so that only callbacks due by then run. The tests cover a normal end, stopAll, replacing
 * an utterance by speaking again, and stop before a new speak.
 */
package com.quavador.companion.module.wechat.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dui.sma.dds.DdsClient;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {
    /**
     * JUnit creates a new test instance for each test, so events and the client start fresh every
     * time.
     */
    private final List<String> events = new ArrayList<>();
    private final TtsClient client = TtsManager.newClient().setCallback(new SpeakCallback() {
        public void onBegin() {
            events.add("begin");
        }

        public void onEnd(int errCode) {
            events.add("end " + errCode);
        }
    });

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void speakBeginsThenEndsNormally() {
        client.speak("hello");
        // idleFor(0) runs only tasks due now, so begin arrives while end still needs clock time.
        idleFor(0);
        assertEquals(Arrays.asList("begin"), events);
        idleFor(1000);
        assertEquals(Arrays.asList("begin", "end 0"), events);
    }

    @Test
    public void stopAllSilencesTheEngineWithoutEnd() {
        List<String> ends = new ArrayList<>();
        // Collects each message published on "sys.player.end", so the test can check what stopAll
        // reports besides the client callback.
        DdsClient.MessageObserver player = (topic, message, data) -> ends.add(message);
        DdsClient.get().registerMessageObserver(new String[]{"sys.player.end"}, player);
        client.speak("a long message");
        idleFor(0);
        TtsManager.stopAll();
        idleFor(5000);
        DdsClient.get().unregisterMessageObserver(player);
        assertEquals(Arrays.asList("begin"), events);
        // stopAll is expected to call shutup with an empty string argument.
        assertEquals("", DdsClient.get().lastCall("shutup")[0]);
        assertEquals(1, ends.size());
        // Exactly one player end is expected, carrying status 1, even though the client callback
        // saw no end.
        assertTrue(ends.get(0), ends.get(0).endsWith("\"status\":1}"));
    }

    @Test
    public void speakingAgainReplacesTheUtteranceAndEndsOnce() {
        client.speak("one");
        // The second speak comes before any idling, so only one begin and one end 0 are expected
        // for the pair.
        client.speak("two");
        idleFor(5000);
        assertEquals(Arrays.asList("begin", "end 0"), events);
    }

    @Test
    public void stoppedUtteranceGivesNoEnd() {
        client.speak("one");
        idleFor(0);
        // After stop, the first utterance gives no end; the second one still gets its own begin
        // and end 0.
        client.stop();
        client.speak("two");
        idleFor(5000);
        assertEquals(Arrays.asList("begin", "begin", "end 0"), events);
    }
}
