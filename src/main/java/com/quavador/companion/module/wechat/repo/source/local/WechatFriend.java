package com.quavador.companion.module.wechat.repo.source.local;

/**
 * One uploaded WeChat contact, a row of {@link WechatDatabase#TABLE_FRIEND}.
 */
public class WechatFriend {
    private final String name;

    public WechatFriend(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
