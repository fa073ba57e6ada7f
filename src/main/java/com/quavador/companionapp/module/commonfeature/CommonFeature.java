package com.quavador.companionapp.module.commonfeature;

import android.content.Context;

import com.galleto.companionapp.R;
import com.quavador.companionapp.sdk.AppSdk;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Features shared by the app's modules: the WeChat SDK entry for the app's WeChat app id (a setting,
 * string wechat_app_id).
 */
public class CommonFeature {
    private static final CommonFeature INSTANCE = new CommonFeature();

    private IWXAPI wxApi;

    public static CommonFeature getInstance() {
        return INSTANCE;
    }

    public synchronized IWXAPI getWxApi() {
        Context context = AppSdk.get().getContext();
        if (wxApi == null && context != null) {
            String appId = context.getString(R.string.wechat_app_id);
            wxApi = WXAPIFactory.createWXAPI(context, appId, true);
            wxApi.registerApp(appId);
        }
        return wxApi;
    }
}
