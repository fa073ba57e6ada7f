package com.quavador.companion.module.wechat.tts;

/** One speaker of TtsManager: speaks one utterance at a time and tells its SpeakCallback. */
public interface TtsClient {

    void speak(String text);

    void stop();

    TtsClient setCallback(SpeakCallback callback);
}
