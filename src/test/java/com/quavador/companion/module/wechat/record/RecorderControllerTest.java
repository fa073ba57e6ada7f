package com.quavador.companion.module.wechat.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dui.sma.dds.DdsClient;

import android.os.Looper;

import com.galleto.companionapp.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecorderControllerTest {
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

    private void send(String message, String requester) {
        dds.message("recorder.ctrl", message, requester);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean feeding(long withinMs) throws InterruptedException {
        return AppLauncher.feedsPcm(dds.callCount("feedPcm"), withinMs);
    }

    @Test
    public void startFeedsPcmToDdsUntilStop() throws InterruptedException {
        send("start", "dm");
        assertTrue(feeding(30000));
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
        dds.message("avatar.understanding", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feeding(30000));
        send("stop", "asr");
        assertFalse(feeding(350));
    }
}
