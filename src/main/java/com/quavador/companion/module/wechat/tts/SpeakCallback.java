package com.quavador.companion.module.wechat.tts;

/** Begin and end of a TtsClient's utterance; errCode 0 is a normal finish (see TtsManager). */
public interface SpeakCallback {

    void onBegin();

    void onEnd(int errCode);
}
