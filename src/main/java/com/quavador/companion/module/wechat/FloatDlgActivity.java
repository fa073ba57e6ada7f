package com.quavador.companion.module.wechat;

import com.quavador.companionapp.sdk.basemvp.BaseActivity;
import com.quavador.companionapp.sdk.basemvp.BasePresenter;

/**
 * Base of the WeChat module's screens that float over the voice UI as a dialog window (their
 * manifest theme is the floating AppTheme.FloatDialog).
 */
public abstract class FloatDlgActivity extends BaseActivity<BasePresenter> {
}
