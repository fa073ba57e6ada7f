package com.quavador.companion.module.wechat.tts;

import static org.junit.Assert.assertEquals;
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
    private final List<String> events = new ArrayList<>();
    private final TtsClient client = TtsManager.newClient().setCallback(new SpeakCallback() {
        @Override
        public void onBegin() {
            events.add("begin");
        }

        @Override
        public void onEnd(int errCode) {
            events.add("end " + errCode);
        }
    });

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void speakBeginsThenEndsNormally() {
        client.speak("你好");
        idleFor(0);
        assertEquals(Arrays.asList("begin"), events);
        idleFor(1000);
        assertEquals(Arrays.asList("begin", "end 0"), events);
    }

    @Test
    public void stopAllSilencesTheEngineWithoutEnd() throws Exception {
        List<String> ends = new ArrayList<>();
        DdsClient.MessageObserver player = (topic, message, data) -> ends.add(message);
        DdsClient.get().registerMessageObserver(new String[]{"sys.player.end"}, player);
        client.speak("一条很长的微信消息");
        idleFor(0);
        TtsManager.stopAll();
        idleFor(5000);
        DdsClient.get().unregisterMessageObserver(player);
        assertEquals(Arrays.asList("begin"), events);
        assertEquals("", DdsClient.get().lastCall("shutup")[0]);
        assertEquals(1, ends.size());
        assertEquals(ends.get(0), 1, new org.json.JSONObject(ends.get(0)).optInt("status"));
    }

    @Test
    public void stoppedUtteranceGivesNoEndButTheNextDoes() {
        client.speak("第一条");
        idleFor(0);
        client.stop();
        client.speak("第二条");
        idleFor(5000);
        assertEquals(Arrays.asList("begin", "begin", "end 0"), events);
    }
}
