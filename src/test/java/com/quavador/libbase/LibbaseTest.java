/*
 * Covers libbase helpers under Robolectric. Phrase hints are parsed from JSON. DDS key files are
 * written, read back through a fresh instance and cleared. The PcmServer singleton routes each PCM
 * type only to its current subscribers, each on its own named thread, and release ends those
 * threads and resets the singleton. The module initialisers are also checked to extend BaseInit.
 */
package com.quavador.libbase;

import static org.junit.Assert.*;

import com.quavador.libbase.export.bean.CloudAsrReqBean;
import com.quavador.libbase.file.DdsKeysUtils;
import com.quavador.libbase.server.pcmserver.PcmServer;
import com.quavador.libbase.server.pcmserver.PcmListener;
import com.quavador.libdms.InitDms;
import com.quavador.libvprint.Init;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibbaseTest {

    @Test
    public void setPhraseHintsParsesItsJson() {
        CloudAsrReqBean.AsrParamsBean params = new CloudAsrReqBean.AsrParamsBean();
        // Hints arrive as one JSON string and are read back as parsed objects with their name and
        // data list.
        params.setPhraseHints("[{\"type\":\"vocab\",\"name\":\"联系人\",\"data\":[\"张三\",\"李四\"]}]");
        List<CloudAsrReqBean.PhraseHint> hints = params.getPhraseHints();
        assertEquals(1, hints.size());
        assertEquals("联系人", hints.get(0).getName());
        assertEquals(Arrays.asList("张三", "李四"), hints.get(0).getData());
    }

    @Test
    public void ddsKeysSavedReadBackAndCleared() {
        DdsKeysUtils keys = new DdsKeysUtils(DdsKeysUtils.PATH_TTS_CONFIG);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), DdsKeysUtils.PATH_TTS_CONFIG);
        // Constructing the helper already creates the file under the app's files directory.
        assertTrue(file.isFile());
        keys.save("{\"speaker\":\"zhilingf\",\"speed\":1.2}");
        // The second save replaces the first rather than merging, and a fresh instance reads the
        // saved file.
        keys.save("{\"speed\":1}");
        assertEquals("{\"speed\":1}", new DdsKeysUtils(DdsKeysUtils.PATH_TTS_CONFIG).get());
        keys.clear();
        assertFalse(file.exists());
        // Once cleared, the file is deleted and get answers null.
        assertNull(keys.get());
    }

    /** Records each delivery as "name topic source" with the thread it ran on. */
    private static PcmListener listener(final String name, final BlockingQueue<String> got) {
        // The thread name shows which subscriber thread ran the delivery.
        return (topic, data, source) ->
                got.add(name + " " + topic + " " + source + " " + data.length + " " + Thread.currentThread().getName());
    }

    @Test
    public void pcmServerDeliversToEachSubscriberOnItsThread() throws Exception {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        PcmServer server = PcmServer.getInstance();
        PcmListener vad = listener("vad", got), wakeup = listener("wakeup", got);
        // vad listens to two types on its own thread, and wakeup listens to one on another thread.
        server.subscribe("vad-thread", vad, PcmServer.TYPE_VAD, PcmServer.TYPE_WAKEUP);
        server.subscribe("wakeup-thread", wakeup, PcmServer.TYPE_WAKEUP);
        server.publishPcm(PcmServer.TYPE_VAD, new byte[320], "mic");
        // A VAD publish reaches only vad, with topic pcm_vad, on vad-thread.
        assertEquals("vad pcm_vad mic 320 vad-thread", got.poll(5, TimeUnit.SECONDS));
        server.unSubscribe(vad, PcmServer.TYPE_WAKEUP);
        server.publishPcm(PcmServer.TYPE_WAKEUP, new byte[640], "mic");
        assertEquals("wakeup pcm_wakeup mic 640 wakeup-thread", got.poll(5, TimeUnit.SECONDS));
        // Once vad is unsubscribed from WAKEUP, the wakeup publish reaches wakeup alone, and
        // nothing more arrives within 200 ms.
        assertNull(got.poll(200, TimeUnit.MILLISECONDS));

        // The looper thread is captured before release, which would drop the handler.
        Thread thread = server.getHandler(vad).getLooper().getThread();
        server.release();
        // Publishing after release must not throw, and the thread must still end.
        server.publishPcm(PcmServer.TYPE_VAD, new byte[320], "mic"); // a publisher still holding it
        thread.join(5000);
        assertFalse(thread.isAlive());
        // getInstance after release builds a new singleton.
        assertNotSame(server, PcmServer.getInstance());
    }

    @Test
    public void moduleInitialisersConstruct() {
        assertTrue(new InitDms() instanceof BaseInit);
        assertTrue(new Init() instanceof BaseInit);
    }
}
