/*
 * Stands in for libspeex.so, the native side of com.quavador.kernel.Speex: the JNI methods its
 * Java calls, on Debian's libspeex.
 *  - speex_encode_new/start/feed/stop/delete: an encoder that hands each encoded frame to
 *    speex_callback.enc(userdata, frame, size). start takes the JSON Speex.start builds
 *    (channels 1; samplerate 8000, 16000 or 32000 picks the narrow, wide or ultra-wide band mode;
 *    bitrate and complexity when > 0; framesize is the mode's own and so not read). feed buffers
 *    samples up to whole frames; stop encodes what is left, padded with silence.
 *  - speex_encode_new2/enc2/del2 and speex_decode_new2/dec2/del2 (the dds interface): the init
 *    JSON gives samplerate (16000 if absent) and quality (8 if absent); enc2 packs all whole frames
 *    of its input into one terminated chunk, dec2 decodes every frame of one such chunk.
 * 16 bit little-endian mono PCM throughout. Handles are pointers; negative results are errors.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>

typedef struct {
    void *state;
    SpeexBits bits;
    int frame;          /* samples per frame */
    spx_int16_t *pcm;   /* buffered samples, fewer than one frame */
    int have;
    jobject cb;         /* speex_callback of speex_encode_new, or NULL */
} codec;

/* Integer value of "key" in a flat JSON object, or def. */
static int json_int(JNIEnv *env, jstring js, const char *key, int def) {
    if (js == NULL) return def;
    const char *s = (*env)->GetStringUTFChars(env, js, NULL);
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\"", key);
    int v = def;
    const char *p = strstr(s, pat);
    if (p && (p = strchr(p + strlen(pat), ':'))) v = atoi(p + 1);
    (*env)->ReleaseStringUTFChars(env, js, s);
    return v;
}

static const SpeexMode *mode_for(int rate) {
    switch (rate) {
        case 8000: return speex_lib_get_mode(SPEEX_MODEID_NB);
        case 16000: return speex_lib_get_mode(SPEEX_MODEID_WB);
        case 32000: return speex_lib_get_mode(SPEEX_MODEID_UWB);
        default: return NULL;
    }
}

/* Gives c a codec state (and its bits and frame buffer). */
static void open_state(codec *c, void *state, int encoder) {
    c->state = state;
    speex_bits_init(&c->bits);
    if (encoder) speex_encoder_ctl(state, SPEEX_GET_FRAME_SIZE, &c->frame);
    else speex_decoder_ctl(state, SPEEX_GET_FRAME_SIZE, &c->frame);
    c->pcm = calloc(c->frame, sizeof(spx_int16_t));
    c->have = 0;
}

static void close_state(codec *c, int encoder) {
    if (c->state == NULL) return;
    if (encoder) speex_encoder_destroy(c->state);
    else speex_decoder_destroy(c->state);
    speex_bits_destroy(&c->bits);
    free(c->pcm);
    c->state = NULL;
    c->pcm = NULL;
}

/* Appends samples to the frame buffer; calls f for each whole frame. */
static int take(JNIEnv *env, codec *c, jbyteArray in, jsize bytes,
                int (*f)(JNIEnv *, codec *)) {
    jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
    int n = 0, ret = 0;
    for (jsize i = 0; i + 1 < bytes; i += 2) {
        c->pcm[c->have++] = (spx_int16_t)((b[i] & 0xff) | (b[i + 1] << 8));
        if (c->have == c->frame) {
            c->have = 0;
            if ((ret = f(env, c)) < 0) break;
            n++;
        }
    }
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return ret < 0 ? ret : n;
}

/* One frame to the Java callback. */
static int emit(JNIEnv *env, codec *c) {
    char out[2000];
    speex_bits_reset(&c->bits);
    speex_encode_int(c->state, c->pcm, &c->bits);
    int len = speex_bits_write(&c->bits, out, sizeof out);
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (jbyte *) out);
    jclass cls = (*env)->GetObjectClass(env, c->cb);
    jmethodID enc = (*env)->GetMethodID(env, cls, "enc", "(J[BJ)I");
    (*env)->CallIntMethod(env, c->cb, enc, (jlong) (intptr_t) c, arr, (jlong) len);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, cls);
    return (*env)->ExceptionCheck(env) ? -4 : 0;
}

/* One frame into the shared bits of enc2. */
static int pack(JNIEnv *env, codec *c) {
    speex_encode_int(c->state, c->pcm, &c->bits);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1new(JNIEnv *env, jclass k, jobject sc) {
    if (sc == NULL) return 0;
    codec *c = calloc(1, sizeof *c);
    c->cb = (*env)->NewGlobalRef(env, sc);
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1start(JNIEnv *env, jclass k, jlong h, jstring cfg) {
    codec *c = (codec *) (intptr_t) h;
    if (c == NULL) return -2;
    if (c->state) return -3;
    const SpeexMode *mode = mode_for(json_int(env, cfg, "samplerate", 16000));
    if (mode == NULL || json_int(env, cfg, "channels", 1) != 1) return -4;
    open_state(c, speex_encoder_init(mode), 1);
    spx_int32_t bitrate = json_int(env, cfg, "bitrate", 0);
    int complexity = json_int(env, cfg, "complexity", 0);
    if (bitrate > 0) speex_encoder_ctl(c->state, SPEEX_SET_BITRATE, &bitrate);
    if (complexity > 0) speex_encoder_ctl(c->state, SPEEX_SET_COMPLEXITY, &complexity);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1feed(JNIEnv *env, jclass k, jlong h, jbyteArray pcm) {
    codec *c = (codec *) (intptr_t) h;
    if (c == NULL) return -2;
    if (c->state == NULL) return -3;
    if (pcm == NULL) return -4;
    return take(env, c, pcm, (*env)->GetArrayLength(env, pcm), emit);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1stop(JNIEnv *env, jclass k, jlong h) {
    codec *c = (codec *) (intptr_t) h;
    if (c == NULL) return -2;
    if (c->state == NULL) return -3;
    int ret = 0;
    if (c->have > 0) {
        memset(c->pcm + c->have, 0, (c->frame - c->have) * sizeof(spx_int16_t));
        ret = emit(env, c);
    }
    close_state(c, 1);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1delete(JNIEnv *env, jclass k, jlong h) {
    codec *c = (codec *) (intptr_t) h;
    if (c == NULL) return -2;
    close_state(c, 1);
    (*env)->DeleteGlobalRef(env, c->cb);
    free(c);
    return 0;
}

static jlong new2(JNIEnv *env, jstring params, int encoder) {
    const SpeexMode *mode = mode_for(json_int(env, params, "samplerate", 16000));
    if (mode == NULL) return 0;
    codec *c = calloc(1, sizeof *c);
    if (encoder) {
        int quality = json_int(env, params, "quality", 8);
        open_state(c, speex_encoder_init(mode), 1);
        speex_encoder_ctl(c->state, SPEEX_SET_QUALITY, &quality);
    } else {
        open_state(c, speex_decoder_init(mode), 0);
    }
    return (jlong) (intptr_t) c;
}

JNIEXPORT jlong JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1new2(JNIEnv *env, jclass k, jstring p) {
    return new2(env, p, 1);
}

JNIEXPORT jlong JNICALL Java_com_quavador_kernel_Speex_speex_1decode_1new2(JNIEnv *env, jclass k, jstring p) {
    return new2(env, p, 0);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1enc2(JNIEnv *env, jclass k, jlong h, jbyteArray pcm, jbyteArray spx) {
    codec *c = (codec *) (intptr_t) h;
    if (c == NULL) return -2;
    if (pcm == NULL || spx == NULL) return -4;
    speex_bits_reset(&c->bits);
    int frames = take(env, c, pcm, (*env)->GetArrayLength(env, pcm), pack);
    if (frames <= 0) return frames;
    speex_bits_insert_terminator(&c->bits);
    int len = speex_bits_nbytes(&c->bits);
    if (len > (*env)->GetArrayLength(env, spx)) return -4;
    jbyte *out = (*env)->GetByteArrayElements(env, spx, NULL);
    len = speex_bits_write(&c->bits, (char *) out, len);
    (*env)->ReleaseByteArrayElements(env, spx, out, 0);
    return len;
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1decode_1dec2(JNIEnv *env, jclass k, jlong h, jbyteArray spx, jbyteArray pcm) {
    codec *c = (codec *) (intptr_t) h;
    if (c == NULL) return -2;
    if (spx == NULL || pcm == NULL) return -4;
    jsize inLen = (*env)->GetArrayLength(env, spx), room = (*env)->GetArrayLength(env, pcm);
    jbyte *in = (*env)->GetByteArrayElements(env, spx, NULL);
    speex_bits_read_from(&c->bits, (char *) in, inLen);
    (*env)->ReleaseByteArrayElements(env, spx, in, JNI_ABORT);
    jbyte *out = (*env)->GetByteArrayElements(env, pcm, NULL);
    int len = 0, ret = 0;
    while (len + 2 * c->frame <= room && (ret = speex_decode_int(c->state, &c->bits, c->pcm)) == 0
           && speex_bits_remaining(&c->bits) >= 0) {
        for (int i = 0; i < c->frame; i++) {
            out[len++] = (jbyte) (c->pcm[i] & 0xff);
            out[len++] = (jbyte) ((c->pcm[i] >> 8) & 0xff);
        }
    }
    (*env)->ReleaseByteArrayElements(env, pcm, out, 0);
    return ret == -2 ? -4 : len;
}

static jint del2(jlong h, int encoder) {
    codec *c = (codec *) (intptr_t) h;
    if (c == NULL) return -2;
    close_state(c, encoder);
    free(c);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1encode_1del2(JNIEnv *env, jclass k, jlong h) {
    return del2(h, 1);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_Speex_speex_1decode_1del2(JNIEnv *env, jclass k, jlong h) {
    return del2(h, 0);
}
