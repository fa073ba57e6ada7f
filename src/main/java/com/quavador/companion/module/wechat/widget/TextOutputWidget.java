/*
 * Carries one answer, printed as TextOutputWidget{text=...}.
 */
package com.quavador.companion.module.wechat.widget;

/** What the assistant answers. */
public class TextOutputWidget extends SpeechWidget {

    public TextOutputWidget(String text) {
        super("text", text);
    }
}
