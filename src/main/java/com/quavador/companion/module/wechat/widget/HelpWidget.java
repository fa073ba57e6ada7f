package com.quavador.companion.module.wechat.widget;

/** An answer with a link: linkText opens uri (a route or an intent action). */
public class HelpWidget extends SpeechWidget {

    public HelpWidget(String text, String linkText, String uri) {
        super("text", text, "linkText", linkText, "uri", uri);
    }
}
