package com.quavador.companion.module.wechat.widget;

/** What the user said: partial (eof false) or final recognition text. */
public class TextInputWidget extends SpeechWidget {

    public TextInputWidget(String text, boolean eof) {
        super("text", text, "eof", eof);
    }
}
