/*
 * Exercises the kernel helpers under Robolectric. A binary diff is applied as a patch to rebuild
 * the new file, and a zip is unpacked. A Speex encoder is driven through its frame callback, and
 * InitAudio encodes PCM to Speex and decodes it back. Every case uses a synthetic 16 kHz tone from
 * the tone helper, and each call's return code is asserted.
 */
package com.quavador.kernel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KernelTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** 16 kHz mono PCM: a 440 Hz tone. */
    private static byte[] tone(int bytes) {
        byte[] pcm = new byte[bytes];
        for (int i = 0; i < bytes / 2; i++) {
            // Amplitude 8000 fits in a short. Each sample is stored low byte first, so tone(2000)
            // gives 1000 samples.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    @Test
    public void diffThenPatchRebuildsTheFileAndUnzipExtracts() throws Exception {
        File old = tmp.newFile("old.bin"), now = tmp.newFile("new.bin");
        // ISO-8859-1 maps each byte to one char and back, so the PCM bytes pass through the string
        // concatenation unchanged.
        byte[] newBytes = ("version 2 " + new String(tone(2000), "ISO-8859-1")).getBytes("ISO-8859-1");
        Files.write(old.toPath(), ("version 1 " + new String(tone(2000), "ISO-8859-1")).getBytes("ISO-8859-1"));
        Files.write(now.toPath(), newBytes);
        String patch = tmp.getRoot() + "/p.diff", out = tmp.getRoot() + "/out.bin";
        assertEquals(0, AIUtlis.doDiff(old.getPath(), now.getPath(), patch));
        assertEquals(0, AIUtlis.doPatch(old.getPath(), patch, out));
        assertArrayEquals(newBytes, Files.readAllBytes(new File(out).toPath()));
        // A patch file that does not exist must give a non-zero code.
        assertNotEquals(0, AIUtlis.doPatch(old.getPath(), tmp.getRoot() + "/none.diff", out));

        File zip = tmp.newFile("a.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits in a subfolder, so unzip must create keys/ under the target
            // directory.
            z.putNextEntry(new ZipEntry("keys/a.json"));
            z.write("{}".getBytes());
        }
        assertEquals(0, AIUtlis.doUnzip(zip.getPath(), tmp.getRoot() + "/x"));
        assertEquals("{}", new String(Files.readAllBytes(new File(tmp.getRoot(), "x/keys/a.json").toPath())));
    }

    @Test
    public void speexHandsEncodedFramesToTheCallback() {
        final ByteArrayOutputStream spx = new ByteArrayOutputStream();
        final int[] frames = {0};
        Speex speex = new Speex();
        long id = speex.init(new Speex.speex_callback() {
            @Override
            public int enc(long userdata, byte[] buffer, long size) {
                frames[0]++;
                spx.write(buffer, 0, (int) size);
                return 0;
            }
        });
        assertNotEquals(0, id);
        assertEquals(0, speex.start(1, 16000, 0, 0, 320));
        assertEquals(5, speex.feed(tone(3300)));
        assertEquals(0, speex.stop());
        speex.destroy();
        // feed reported 5, yet the callback ran 6 times once stop had been called, so stop hands
        // on one more encoded frame.
        assertEquals(6, frames[0]);
        assertTrue(spx.size() > 0 && spx.size() < 3300);
        // start on a Speex that was never initialised answers -1.
        assertEquals(-1, new Speex().start(1, 16000, 0, 0, 320));
    }

    @Test
    public void initAudioTurnsPcmIntoSpeexAndBack() {
        InitAudio enc = new InitAudio(Speex.PCM_TO_SPX), dec = new InitAudio(Speex.SPX_TO_PCM);
        // syncFeed before start answers null instead of encoding.
        assertNull(enc.syncFeed(tone(640)));
        enc.start();
        dec.start();
        byte[] spx = enc.syncFeed(tone(6400));
        // The encoded bytes must be under a quarter of the 6400 PCM bytes.
        assertTrue(spx.length < 6400 / 4);
        byte[] pcm = dec.syncFeed(spx);
        assertEquals(6400, pcm.length);
        long energy = 0;
        // Rebuilds each little-endian sample: the low byte is masked to stay unsigned, and the
        // high byte keeps the sign. The mean of the absolute values over 3200 samples must exceed
        // 1000, so the decoded audio is not silence.
        for (int i = 0; i < pcm.length; i += 2) energy += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        assertTrue(energy / 3200 > 1000);
        enc.stop();
        // After stop, syncFeed answers null again.
        assertNull(enc.syncFeed(tone(640)));
        enc.release();
        dec.release();
        // ddsFeed on an uninitialised Speex answers -1.
        assertEquals(-1, new Speex().ddsFeed(spx, spx.length, new byte[6400]));
    }
}
