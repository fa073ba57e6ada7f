/*
 * Pairs the pay page's view with its presenter. The view loads URLs into its bridge web view and
 * gives out its main-thread Handler and Activity. The presenter supplies page URLs, the bridge
 * APIs and Alipay app payment.
 */
package com.quavador.companionapp.module.pay;

import android.app.Activity;
import android.os.Handler;

import com.quavador.companionapp.sdk.basemvp.BasePresenter;

/**
 * The pay page's view and presenter.
 */
public interface PayContract {

    interface view {
        void loadWebView(String url);

        Handler getMainHandler();

        CustomDWebview getWebView();

        void webGoBack();

        Activity getActivity();
    }

    interface presenter extends BasePresenter {
        PayPresenter.PayJsApi getPayJsApi();

        PayPresenter.PayNativeApi getPayNativeApi();

        String getUrl(int page);

        void aliAppPay(String orderInfo);
    }
}
