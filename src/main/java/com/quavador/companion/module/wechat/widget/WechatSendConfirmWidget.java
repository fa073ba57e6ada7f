package com.quavador.companion.module.wechat.widget;

/** Asks to confirm sending content to friend. */
public class WechatSendConfirmWidget extends SpeechWidget {

    public WechatSendConfirmWidget(String friend, String content) {
        super("friend", friend, "content", content);
    }
}
