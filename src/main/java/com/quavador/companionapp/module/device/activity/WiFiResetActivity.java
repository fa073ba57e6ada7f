/*
 * Shows a screen built from the activity_wi_fi_reset layout that ARouter can open by its route
 * path. It gets a title view bound by ButterKnife and a presenter built with this activity as its
 * view, and it closes when the back view is clicked.
 */
package com.quavador.companionapp.module.device.activity;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavador.companionapp.module.commonui.CommonTitle;
import com.quavador.companionapp.module.device.R;
import com.quavador.companionapp.module.device.R2;
import com.quavador.companionapp.module.device.contact.WifiResetContact;
import com.quavador.companionapp.module.device.presenter.WiFiResetPresenter;
import com.quavador.companionapp.sdk.basemvp.BaseActivity;
import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * WiFiResetActivity，杰理芯片WIFI配网使用，用来引导用户按下包装盒内机器上的wifi配网按键
 */
@Route(path = "/device/activity/WiFiResetActivity")
public class WiFiResetActivity extends BaseActivity<WifiResetContact.WifiResetPresenter>
        implements WifiResetContact.WifiResetView {
    /**
     * Set by WiFiResetActivity_ViewBinding from the view with id ct_wifi_reset, and set back to
     * null when that binding is unbound.
     */
    @BindView(R2.id.ct_wifi_reset)
    CommonTitle ctWifiReset;

    @Override
    public int getContentLayoutResId() {
        return R.layout.activity_wi_fi_reset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public WifiResetContact.WifiResetPresenter initPresenter() {
        // The presenter receives this activity as its WifiResetView.
        return new WiFiResetPresenter(this);
    }

    @Override
    public void setData() {
    }

    /**
     * Reached through the debouncing click listener that the binding class attaches to the view
     * with id back.
     */
    @OnClick(R2.id.back)
    public void onViewClicked() {
        finish();
    }
}
