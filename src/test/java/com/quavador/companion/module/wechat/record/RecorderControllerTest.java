/*
 * Drives the recorder controller by sending requester-tagged start and stop messages on the
 * "recorder.ctrl" topic of the DDS client, then checks whether PCM reaches the client through
 * feedPcm. Each message goes through send, which drains the main looper so the controller has
 * handled it before anything is asserted. setUp prepares the microphone before it obtains the
 * controller, and tearDown sends stopAll and clears the fake audio source so one test's requesters
 * and reads do not carry into the next. The tests cover ignored requesters, overlapping
 * requesters, the speech start and end hooks, and restarting after a read error.
 */
package com.quavador.companion.module.wechat.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dui.sma.SmaController;
import ai.dui.sma.dds.DdsClient;

import android.os.Looper;

import com.galleto.companionapp.AppLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecorderControllerTest {
    /**
     * Messages to the controller and the recorded feedPcm calls both go through this one client,
     * so call counts reflect what the controller sent.
     */
    private final DdsClient dds = DdsClient.get();

    @Before
    public void setUp() {
        AppLauncher.microphone();
        RecorderController.get();
    }

    @After
    public void tearDown() {
        send("stopAll", null);
        ShadowAudioRecord.clearSource();
    }

    /**
     * Idling the main looper runs the handling that the message posted; without it the next
     * assertion would see the state from before the message.
     */
    private void send(String message, String requester) {
        dds.message("recorder.ctrl", message, requester);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes the current feedPcm call count as a baseline to AppLauncher.feedsPcm with a time
     * limit; callers use 30000 ms where feeding is expected and 350 ms where it is not, which
     * keeps the negative checks short.
     */
    private boolean feeding(long withinMs) throws InterruptedException {
        return AppLauncher.feedsPcm(dds.callCount("feedPcm"), withinMs);
    }

    @Test
    public void startFeedsPcmToDdsUntilStop() throws InterruptedException {
        send("start", "dm");
        assertTrue(feeding(30000));
        // The first argument of the last feedPcm call is the PCM buffer, and each chunk is
        // expected to hold 3200 bytes.
        assertEquals(3200, ((byte[]) dds.lastCall("feedPcm")[0]).length);
        send("stop", "dm");
        assertFalse(feeding(350));
    }

    @Test
    public void micStaysOnUntilLastRequesterLeaves() throws InterruptedException {
        send("start", "wakeup"); // wakeup requests are ignored
        assertFalse(feeding(350));
        send("start", "dm");
        send("start", "asr");
        // This message uses the two-argument overload, so the looper is idled by hand instead of
        // through send.
        dds.message("avatar.understanding", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feeding(30000));
        // Feeding is expected to end once asr stops, even though dm never sent stop.
        send("stop", "asr");
        assertFalse(feeding(350));
    }

    @Test
    public void deviceSpeechEndsOnlyWhenTheLastRequesterStops() {
        List<String> calls = new ArrayList<>();
        // The fake records provideSpeech and endSpeech calls in order, so the assertions check
        // both the count and the sequence of hooks.
        RecorderController.get().setSmaController(new SmaController() {
            public int provideSpeech() {
                calls.add("provide");
                return 0;
            }

            public void endSpeech() {
                calls.add("end");
            }
        });
        try {
            send("start", "dm");
            send("start", "asr");
            send("stop", "asr");
            // With dm and asr both started and only asr stopped, provideSpeech is expected once
            // and endSpeech not yet.
            assertEquals(Arrays.asList("provide"), calls);
            send("stop", "dm");
            assertEquals(Arrays.asList("provide", "end"), calls);
        } finally {
            // The controller is a shared singleton, so the fake is removed even when an assertion
            // fails.
            RecorderController.get().setSmaController(null);
        }
    }

    @Test
    public void micStartsAgainAfterAReadErrorAndStop() throws InterruptedException {
        // Two reads are needed, one from the first capture thread and one from the capture started
        // again after stop.
        CountDownLatch reads = new CountDownLatch(2);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                reads.countDown();
                return 0; // a read error ends the capture thread
            }
        });
        send("start", "dm");
        // Reads the private fields "recorder" and "recordThread" by reflection, so renaming either
        // breaks this test; join waits up to 5 s for the thread to end after the zero-length read.
        Object recorder = ReflectionHelpers.getField(RecorderController.get(), "recorder");
        ((Thread) ReflectionHelpers.getField(recorder, "recordThread")).join(5000);
        send("stop", "dm");
        send("start", "dm");
        // The second countDown only happens if start after stop launches a new capture, so a
        // timeout here means the mic stayed dead.
        assertTrue(reads.await(5, TimeUnit.SECONDS));
    }
}
