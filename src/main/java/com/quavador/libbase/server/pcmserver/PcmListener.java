package com.quavador.libbase.server.pcmserver;

/**
 * Subscriber of PcmServer: called on its own thread for each chunk published on its topics.
 */
public interface PcmListener {
    void onPcmCallback(String topic, byte[] data, String source);
}
