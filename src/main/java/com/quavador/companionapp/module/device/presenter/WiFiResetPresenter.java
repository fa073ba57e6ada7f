package com.quavador.companionapp.module.device.presenter;

import com.quavador.companionapp.module.device.contact.WifiResetContact;
import com.quavador.companionapp.sdk.basemvp.BasePresenterImpl;

/**
 * Presenter of the Wi-Fi reset guide: the guide is static, so it only holds the view.
 */
public class WiFiResetPresenter extends BasePresenterImpl<WifiResetContact.WifiResetView>
        implements WifiResetContact.WifiResetPresenter {

    public WiFiResetPresenter(WifiResetContact.WifiResetView view) {
        super(view);
    }
}
