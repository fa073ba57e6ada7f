package com.quavador;

import com.quavador.kernel.Speex;

import java.util.Arrays;

/**
 * Speex codec driven by InitAudio: PCM (16 kHz, 16 bit, mono) to speex or back, one chunk at a
 * time, through the dds interface of Speex. Encoded chunks are self-delimiting: each one decodes
 * on its own.
 */
public class SpeexCodec {

    private static final String PARAMS = "{\"samplerate\":16000,\"quality\":8}";
    /** Bytes of one PCM frame (320 samples); at quality 8 a frame encodes to about 70. */
    private static final int FRAME_BYTES = 640;

    private final int type;
    private final Speex speex = new Speex();
    private boolean inited;
    private boolean started;

    public SpeexCodec(int type) {
        this.type = type;
    }

    /** Start: creates the native codec on first use. */
    public void start() {
        if (!inited) {
            inited = speex.ddsInit(type, PARAMS) != 0;
        }
        started = inited;
    }

    /** Transcodes one chunk; null when not started or on a codec error. */
    public byte[] feed(byte[] data) {
        if (!started || data == null) {
            return null;
        }
        int max = type == Speex.SPX_TO_PCM ? data.length * 16 + FRAME_BYTES : data.length + FRAME_BYTES;
        byte[] out = new byte[max];
        int size = speex.ddsFeed(data, data.length, out);
        return size < 0 ? null : Arrays.copyOf(out, size);
    }

    /** Stop: later chunks are refused until the next start. */
    public void stop() {
        started = false;
    }

    /** Release: frees the native codec. */
    public void release() {
        started = false;
        if (inited) {
            speex.ddsDestroy();
            inited = false;
        }
    }
}
