package com.quavador.companionapp.module.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebViewClient;

/**
 * The pay page's web view client: keeps the page's links in the web view and shows the loading
 * dialog the page asks for.
 */
public class CustomWebviewClient extends WebViewClient {
    private final Context context;
    private ProgressDialog loadingDialog;

    public CustomWebviewClient(Context context) {
        this.context = context;
    }

    public void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
