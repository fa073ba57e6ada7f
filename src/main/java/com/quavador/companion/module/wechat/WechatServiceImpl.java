/*
 * Routed service that stops WeChat playback and deletes all stored messages. It sends SpeakService
 * the same STOP intent with the delete-all extra as stopAndDeleteAll, and init must be called
 * first to supply the context.
 */
package com.quavador.companion.module.wechat;

import android.content.Context;
import android.content.Intent;

import com.quavador.companion.module.wechat.core.WechatService;
import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/wechat/service")
public class WechatServiceImpl implements WechatService {
    /**
     * Null until init runs; stopSpeakAndClearMessage uses it to start the service.
     */
    private Context context;

    @Override
    public void stopSpeakAndClearMessage() {
        Intent intent = new Intent(context, SpeakService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(SpeakService.ACTION_STOP);
        intent.putExtra(SpeakService.EXTRA_DELETE_ALL, true);
        context.startService(intent);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
