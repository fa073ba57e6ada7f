/*
 * Hosts the payment web page in a CustomDWebview and exposes the presenter's PayJsApi to the page
 * under the name "pay". It then loads the renewal URL that the presenter builds. A payment result
 * that comes in as a "payResult" extra on a new intent is passed to the page when the activity
 * resumes. The back key first steps back through the web history and closes the activity only when
 * there is no history left. The presenter works with this activity through getMainHandler,
 * getWebView, getActivity and webGoBack.
 */
package com.quavador.companionapp.module.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.companionapp.sdk.basemvp.BaseActivity;
import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 活动页面
 */
@Route(path = "/custompay/activity/PayActivity")
public class PayActivity extends BaseActivity<PayContract.presenter> implements PayContract.view {

    private static final String TAG = "PayActivity";

    private CustomDWebview mWebview;
    /**
     * The Handler is tied to the looper of the thread that creates the activity. The presenter
     * posts web view work to it, because JavaScript interface calls do not run on the UI thread.
     */
    protected Handler mHandler = new Handler();

    @Override
    public int getContentLayoutResId() {
        return R.layout.pay_dweb_view;
    }

    @Override
    public PayContract.presenter initPresenter() {
        return new PayPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG,"onCreate: ");
        super.onCreate(savedInstanceState);

        mWebview = findViewById(R.id.webview);

        // The object is registered before any URL loads, so the first page can already call the
        // "pay" methods.
        mWebview.addJavascriptObject(mPresenter.getPayJsApi(),"pay");
        mWebview.disableJavascriptDialogBlock(true);

        loadWebView(mPresenter.getUrl(PayPresenter.WEB_PAGE_MIGU_RENEW));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG,"onNewIntent: ");
        super.onNewIntent(intent);
        // Without setIntent, onResume would read the intent that first launched the activity and
        // miss the payResult extra of the new one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume: ");
        super.onResume();
        if(getIntent() != null){
            String mPayResult = getIntent().getStringExtra("payResult");
            // The intent is cleared before the result is forwarded, so a later resume does not
            // send the same result to the page again.
            setIntent(null);
            if(!TextUtils.isEmpty(mPayResult)){
                Log.d(TAG,"onResume: mPayResult = " + mPayResult);
                //向webview设置返回值
                mPresenter.getPayNativeApi().setPayResult(mPayResult);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not call super, so the activity closes only through webGoBack once the
        // page has no history.
        webGoBack();
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // Child views are removed before destroy releases the web view.
            mWebview.removeAllViews();
            mWebview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void loadWebView(String url) {
        mWebview.removeAllViews();
        mWebview.loadUrl(url);
    }

    @Override
    public Handler getMainHandler() {
        return mHandler;
    }

    @Override
    public CustomDWebview getWebView() {
        return mWebview;
    }

    @Override
    public void webGoBack() {
        // The check is posted to the main handler because goback from the page arrives on a bridge
        // thread, and canGoBack and goBack must run on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!mWebview.canGoBack()){
                    finish();
                } else {
                    mWebview.goBack();
                }
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
