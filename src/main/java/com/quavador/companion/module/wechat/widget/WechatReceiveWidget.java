package com.quavador.companion.module.wechat.widget;

/** A received WeChat message being read aloud: index of total in its group's run. */
public class WechatReceiveWidget extends SpeechWidget {

    public WechatReceiveWidget(String group, String icon, String content, int total, int index) {
        super("group", group, "icon", icon, "content", content, "total", total, "index", index);
    }
}
