package com.quavador.companionapp.sdk.rxbus;

/**
 * An app-wide event posted on {@link RxBus}: a numeric id and an optional text argument.
 */
public class RxEvent {
    public final int event;
    public final String argString;

    public RxEvent(int event, String argString) {
        this.event = event;
        this.argString = argString;
    }
}
