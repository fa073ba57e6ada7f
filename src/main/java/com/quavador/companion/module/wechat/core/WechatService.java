package com.quavador.companion.module.wechat.core;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The WeChat module's service for other modules, found through ARouter.
 */
public interface WechatService extends IProvider {
    /** Stops reading messages aloud and deletes every stored message. */
    void stopSpeakAndClearMessage();
}
