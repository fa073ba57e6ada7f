/*
 * Wraps a native speex library behind two separate call paths that share the loaded library but
 * not their handles. One path runs init, then start with a JSON config, feed for each pcm chunk,
 * stop and destroy, all against engineId. The other path, ddsInit, ddsFeed and ddsDestroy, picks
 * decode or encode natives by the type given to ddsInit and converts one buffer into another per
 * call using mEngineId.
 */
package com.quavador.kernel;

import android.util.Log;

import com.quavador.b.LogUtil;

import org.json.JSONObject;

public class Speex extends Abs {

    private static final String TAG = "Speex";
    /**
     * Set by the static block: true only if System.loadLibrary returned without an
     * UnsatisfiedLinkError.
     */
    private static boolean loadSoOk;

    public static final int SPX_TO_PCM = 0;
    public static final int PCM_TO_SPX = 1;

    static {
        // A failed load is caught rather than rethrown, so the class still initialises and callers
        // must check isSoValid themselves.
        try {
            LogUtil.d(TAG, "before load speex library");
            System.loadLibrary("speex");
            LogUtil.d(TAG, "after load speex library");
            loadSoOk = true;

        } catch (UnsatisfiedLinkError e) {
            loadSoOk = false;
            e.printStackTrace();
            LogUtil.e("QuavaDor Error", "Please check useful libspeex.so, and put it in your libs dir!");
        }
    }

    public static boolean isSoValid() {
        return loadSoOk;
    }

    /**
     * The default implementations ignore their arguments and return 0; init passes an instance to
     * speex_encode_new, and subclasses can override these.
     */
    public static class speex_callback {

        public int enc(long userdata, byte buffer[], long size) {
            return 0;
        }

        public int dec(long userdata, byte buffer[], long size) {
            return 0;
        }
    }


    /**
     * Handle for the init path; it is 0 before init and after destroy.
     */
    private long engineId;

    /**
     * Must come before start, feed, stop and destroy, which all pass the returned handle on;
     * calling it again overwrites engineId without deleting the earlier handle.
     */
    public long init(speex_callback sc) {
        engineId = speex_encode_new(sc);
        LogUtil.d(TAG, "init:" + engineId);
        return engineId;
    }


    /**
     * start speex encoder
     *
     * @param channels
     * @param samplerate
     * @param bitrate
     * @param complexity
     * @param framesize
     * @return -1 on failure, otherwise the native start result
     */
    public int start(int channels, int samplerate, int bitrate, int complexity, int framesize) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("channels", channels);
            jo.put("samplerate", samplerate);
            jo.put("bitrate", bitrate);
            jo.put("complexity", complexity);
            jo.put("framesize", framesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "start:" + engineId);
        // If a put throws, that key and the ones after it are missing, but the native call still
        // runs with the partial config.
        int ret = speex_encode_start(engineId, jo.toString());
        // Every negative native code collapses to -1 after logging; for example, a native -3 is
        // logged as -3 and returned as -1, while zero or positive results pass through unchanged.
        if (ret < 0) {
            LogUtil.e(TAG, "start failed! Error code: " + ret);
            return -1;
        }

        LogUtil.d(TAG, "start ret:" + ret);
        return ret;
    }

    /**
     * feed pcm data to the speex encoder
     *
     * @param pcmdata
     * @return
     */
    public int feed(byte pcmdata[]) {
        return speex_encode_feed(engineId, pcmdata);
    }

    /**
     * stop speex encoder
     *
     * @return
     */
    public int stop() {
        LogUtil.d(TAG, "stop:" + engineId);
        return speex_encode_stop(engineId);
    }


    /**
     * release the native encoder
     */
    public void destroy() {
        LogUtil.d(TAG, "destroy:" + engineId);
        speex_encode_delete(engineId);
        LogUtil.d(TAG, "destroy finished:" + engineId);
        // Cleared after deletion so later calls pass 0 instead of the deleted handle.
        engineId = 0L;
        return;
    }


    public static native long speex_encode_new(speex_callback sc);

    public static native long speex_decode_new(speex_callback sc);

    public static native long speex_encode_new2(String initParam);

    public static native long speex_decode_new2(String initParam);


    public static native int speex_encode_start(long userdata, String cfg);

    public static native int speex_decode_start(long userdata, String cfg);

    public static native int speex_encode_feed(long userdata, byte pcmdata[]);

    public static native int speex_decode_feed(long userdata, byte spxdata[]);

    public static native int speex_encode_enc2(long userdata, byte pcm[], byte spx[]);

    public static native int speex_decode_dec2(long userdata, byte spx[], byte pcm[]);

    public static native int speex_encode_stop(long userdata);

    public static native int speex_decode_stop(long userdata);

    public static native int speex_encode_delete(long userdata);

    public static native int speex_decode_delete(long userdata);

    public static native int speex_encode_del2(long userdata);

    public static native int speex_decode_del2(long userdata);


    // dds interface
    private int mType = SPX_TO_PCM;

    /**
     * Returns 0 without touching mType or mEngineId when the library failed to load; for any other
     * type value it stores the type but leaves mEngineId unchanged and returns it.
     */
    public long ddsInit(int type, String initParams) {
        if (!isSoValid()) {
            Log.e(TAG, "load libspeex library error! ddsInit -> return!");
            return 0;
        }
        mType = type;
        switch (mType) {
            case SPX_TO_PCM:
                Log.d(TAG, "ddsInit ogg2pcm params = " + initParams);
                mEngineId = speex_decode_new2(initParams);
                break;
            case PCM_TO_SPX:
                Log.d(TAG, "ddsInit pcm2ogg params = " + initParams);
                mEngineId = speex_encode_new2(initParams);
                break;
            default:
                break;
        }
        Log.d(TAG, "ddsInit result = " + mEngineId);
        return mEngineId;
    }

    public int ddsFeed(byte[] src, int len, byte[] dst) {
        // Returns -1 when checkCore returns false, 0 for an unrecognised mType, and otherwise the
        // result of the native dec2 or enc2 call that writes into dst.
        if (!checkCore("ddsFeed")) return -1;
        int size = 0;
        switch (mType) {
            case SPX_TO_PCM:
                size = speex_decode_dec2(mEngineId, src, dst);
                break;
            case PCM_TO_SPX:
                size = speex_encode_enc2(mEngineId, src, dst);
                break;
            default:
                break;
        }
        return size;
    }

    public void ddsDestroy() {
        if (!checkCore("ddsDestroy")) return;
        Log.d(TAG, "ddsDestroy..., type = " + mType);
        // Relies on mType still matching the ddsInit call so the handle goes to the matching del2;
        // mEngineId is not reset here.
        switch (mType) {
            case SPX_TO_PCM:
                speex_decode_del2(mEngineId);
                break;
            case PCM_TO_SPX:
                speex_encode_del2(mEngineId);
                break;
            default:
                break;
        }
    }

}
