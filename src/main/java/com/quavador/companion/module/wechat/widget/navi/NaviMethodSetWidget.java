package com.quavador.companion.module.wechat.widget.navi;

import com.quavador.companion.module.wechat.widget.SpeechWidget;

/** Lets the user pick the navigation method; method is the one preset. */
public class NaviMethodSetWidget extends SpeechWidget {

    public NaviMethodSetWidget(String method) {
        super("method", method);
    }
}
