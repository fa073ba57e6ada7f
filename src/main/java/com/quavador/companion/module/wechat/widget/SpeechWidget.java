package com.quavador.companion.module.wechat.widget;

/**
 * A widget the dialog UI shows (DlgDmData.setSpeaking). Each kind keeps what it was given;
 * toString shows its kind and fields.
 */
public abstract class SpeechWidget {

    private final Object[] fields;

    /** fields: name, value, name, value, ... as toString shows them. */
    protected SpeechWidget(Object... fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(getClass().getSimpleName()).append('{');
        for (int i = 0; i + 1 < fields.length; i += 2) {
            s.append(i == 0 ? "" : ", ").append(fields[i]).append('=').append(fields[i + 1]);
        }
        return s.append('}').toString();
    }
}
