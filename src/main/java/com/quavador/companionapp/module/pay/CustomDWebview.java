/*
 * A DWebView that turns on DOM storage and installs one CustomWebviewClient. It hands that client
 * out through getCustomWebviewClient, so callers can show and hide its loading dialog.
 */
package com.quavador.companionapp.module.pay;

import android.content.Context;
import android.util.AttributeSet;

import wendu.dsbridge.DWebView;

/**
 * The pay page's bridge web view, with its CustomWebviewClient.
 */
public class CustomDWebview extends DWebView {
    private final CustomWebviewClient customWebviewClient;

    public CustomDWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setDomStorageEnabled(true);
        // Built with the view's own context, which the client's ProgressDialog later uses.
        customWebviewClient = new CustomWebviewClient(context);
        setWebViewClient(customWebviewClient);
    }

    public CustomWebviewClient getCustomWebviewClient() {
        return customWebviewClient;
    }
}
