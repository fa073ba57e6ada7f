package com.quavador.companionapp.module.device.contact;

import com.quavador.companionapp.sdk.basemvp.BasePresenter;

/**
 * The Wi-Fi reset guide screen and its presenter.
 */
public interface WifiResetContact {

    interface WifiResetPresenter extends BasePresenter {
    }

    interface WifiResetView {
        void setData();
    }
}
