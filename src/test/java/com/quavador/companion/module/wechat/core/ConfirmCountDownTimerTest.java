/*
 * Checks ConfirmCountDownTimer, a 3000 ms countdown that is armed by start, begins counting only
 * on sys.player.end, and can be cancelled by sys.vad.begin. Events come in as DdsClient messages,
 * and the main looper is advanced in looper time, while the grace time before voice may cancel
 * needs real sleeps.
 */
package com.quavador.companion.module.wechat.core;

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
public class ConfirmCountDownTimerTest {
    private final List<String> events = new ArrayList<>();
    private final ConfirmCountDownTimer timer = new ConfirmCountDownTimer(3000,
            new ConfirmCountDownTimer.OnCountDownTimerListener() {
                public void onTick(long millisUntilFinished) {
                    events.add("tick");
                }

                public void onFinish() {
                    events.add("finish");
                }

                public void onCancel() {
                    events.add("cancel");
                }
            });

    /**
     * Sends one DDS message, then advances the main looper by thenMs so that ticks and a finish
     * falling in that span fire.
     */
    private void send(String topic, long thenMs) {
        DdsClient.get().message(topic, "{\"ttsId\":\"t\",\"status\":0}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMs));
    }

    @Test
    public void startsOnPlayerEndAndCancelsOnLateVoice() throws InterruptedException {
        timer.start();
        send("sys.vad.begin", 0); // within the grace time: ignored
        // The count starts at once with a first tick.
        send("sys.player.end", 0);
        assertEquals(Arrays.asList("tick"), events);
        Thread.sleep(2100); // the grace time runs on the wall clock
        send("sys.vad.begin", 5000);
        assertEquals(Arrays.asList("tick", "cancel"), events);
    }

    @Test
    public void finishesWithoutVoiceAndStartsOnlyOnce() throws InterruptedException {
        timer.start();
        // 1.5 s and then 2 s of looper time pass. The second player end, arriving mid-count, does
        // not restart the countdown: only three ticks and one finish arrive.
        send("sys.player.end", 1500);
        send("sys.player.end", 2000);
        assertEquals(Arrays.asList("tick", "tick", "tick", "finish"), events);
        Thread.sleep(2100); // past the grace time: voice after the finish cancels nothing
        send("sys.vad.begin", 0);
        assertEquals(Arrays.asList("tick", "tick", "tick", "finish"), events);
    }

    @Test
    public void cancelBeforeStartReportsCancelAndIgnoresPlayerEnd() {
        // start returns the timer, so it can be cancelled before any player end arrives.
        timer.start().cancel();
        send("sys.player.end", 5000);
        assertEquals(Arrays.asList("cancel"), events);
    }
}
