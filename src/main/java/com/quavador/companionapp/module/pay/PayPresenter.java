/*
 * Connects the payment web page with native code. PayJsApi methods are called by the page to read
 * or refresh the access token, query the Migu expiration, start Alipay or WeChat payment, show or
 * hide a loading dialog, and open a mail chooser. PayNativeApi sends results back by calling named
 * JavaScript handlers on the view's web view. It posts each call to the view's main handler and
 * checks view again when the call runs, because the view can be detached meanwhile. Payment SDK
 * calls run on new threads, and the two API objects are created once and shared with the activity.
 */
package com.quavador.companionapp.module.pay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quavador.companionapp.module.commonfeature.CommonFeature;
import com.quavador.companionapp.sdk.AppSdk;
import com.quavador.companionapp.sdk.basemvp.BasePresenterImpl;
import com.quavador.companionapp.sdk.entity.HttpResult;
import com.quavador.companionapp.sdk.global.GlobalInfo;
import com.quavador.dui.account.AccountManager;
import com.quavador.dui.account.RefreshTokenListener;
import com.alipay.sdk.app.PayTask;
import com.rich.czlylibary.bean.QueryForSDKResult;
import com.rich.czlylibary.sdk.ResultCallback;
import com.rich.czlylibary.util.GsonUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * PayPresenter
 */
public class PayPresenter extends BasePresenterImpl<PayContract.view> implements PayContract.presenter {

    private static final String TAG = "PayPresenter";

    //米谷续订界面
    public static final int WEB_PAGE_MIGU_RENEW = 1;

    /**
     * Both API objects are built once in the constructor, so the activity registers the same
     * PayJsApi that this class drives and forwards results through the same PayNativeApi.
     */
    private PayJsApi mPayJsApi;
    private PayNativeApi mPayNativeApi;

    public PayPresenter(PayContract.view view) {
        super(view);
        mPayJsApi = new PayJsApi();
        mPayNativeApi = new PayNativeApi();
    }

    @Override
    public PayJsApi getPayJsApi() {
        return mPayJsApi;
    }

    @Override
    public PayNativeApi getPayNativeApi(){
        return mPayNativeApi;
    }

    /**
     * 根据页面类型拼接url
     *
     * @param page 类型
     * @return url
     */
    @Override
    public String getUrl(int page) {
        // For any page value other than WEB_PAGE_MIGU_RENEW the method returns this empty string.
        String url = "";

        //根据页面类型拼接url
        if (page == WEB_PAGE_MIGU_RENEW) {
            String deviceId = GlobalInfo.getCurrentDeviceId();
            // mediaDeviceId is the last 12 characters of the device id in upper case, so an id
            // ending in "9f8e7d6c5b4a" gives "9F8E7D6C5B4A". An id shorter than 12 characters
            // makes substring throw.
            url = "https://h5.example/softhardware-h5/payment/#/server_info?spuId=34&channelKey=YOUR_CHANNEL_KEY&deviceId=" +
                    deviceId +
                    "&mediaDeviceId=" +
                    deviceId.substring(deviceId.length() - 12).toUpperCase();
            Log.d(TAG,"getUrl: WEB_PAGE_MIGU_RENEW URL= " + url);
        }

        return url;
    }

    /**
     * 查询米谷信息
     * @param lastEndTime 上次有效期
     * @param selectSku 购买时长
     * @param handler CompletionHandler<String>
     */
    private void queryMiguExpiration(final String lastEndTime, final String selectSku, final CompletionHandler<String> handler) {
        Log.d(TAG,"queryMiguExpiration: lastEndTime = " + lastEndTime + " ,selectSku = " + selectSku);
        // The success and failure callbacks fill the same result object, which the page receives
        // as JSON with errcode 0 or 1.
        final HttpResult<QueryForSDKResult> result = new HttpResult<>();
        PayManager.getInstance().queryMiguExpiration(new ResultCallback<QueryForSDKResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(QueryForSDKResult queryForSDKResult) {
                //这里需要把QueryForSDKResult 包装成 HttpResult<QueryForSDKResult>
                result.setErrcode(0);
                result.setErrmsg("success");
                if(queryForSDKResult != null) {
                    // When the SDK returns null, data stays unset and the page receives only the
                    // code and message.
                    result.setData(queryForSDKResult);
                }
                String resultJson = GsonUtil.bean2json(result, HttpResult.class);
                Log.d(TAG,"queryForSDK onSuccess: resultJson = " + resultJson);
                // The page gets the query result before the renewal type is worked out, so a later
                // parse error does not hold up its callback.
                handler.complete(resultJson);

                //计算新增用户续订类型
                if(!TextUtils.isEmpty(lastEndTime) && !TextUtils.isEmpty(selectSku)){
                    Log.d(TAG,"onSuccess: check lastEndTime = " + lastEndTime + " ,selectSku = " + selectSku);
                    String value = "0";
                    // Times are 14-digit strings running from year to second. If a parse fails,
                    // the catch below skips the ext5 update.
                    SimpleDateFormat sdf =  new SimpleDateFormat("yyyyMMddHHmmss");
                    try {
                        Date date1 = sdf.parse(lastEndTime);
                        Date date2 = new Date();
                        Date date3 = sdf.parse(queryForSDKResult.getEndTime());

                        // This is the number of milliseconds in one day, 86,400,000.
                        long value1 = 24 * 60 * 60 * 1000;
                        long value2 = date3.getTime() - date1.getTime();
                        // If the previous end time has already passed, the span runs from now to
                        // the new end, otherwise from the previous end to the new end. Dividing by
                        // the day length gives whole days and drops any remainder.
                        long value3 = date2.compareTo(date1) > 0 ? (date3.getTime() - date2.getTime()) : value2;
                        long duration = value3/value1;

                        //默认按一年有效期比较
                        int compareValue = TextUtils.equals(selectSku,"两年有效期") ? 365 * 2 : 365;
                        // With compareValue 365, a duration of 365 gives "3", 400 gives "4", 200
                        // gives "2" and 0 gives "1". A negative duration matches no branch and
                        // keeps "0".
                        if(duration == compareValue){
                            //续订
                            value = "3";
                        } else if(duration > compareValue){
                            //续多了
                            value = "4";
                        } else if(duration > 0 && duration < compareValue){
                            //续少了（欠费）
                            value = "2";
                        } else if(duration == 0){
                            //未续订（停服）
                            value = "1";
                        }
                        //更新到订单
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("field","ext5");
                            jsonObject.put("value",value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG,"onSuccess: compareValue = " + compareValue + " ,ext5value = " + jsonObject.toString());
                        mPayNativeApi.updateOrderExtInfo(jsonObject.toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                //检测是否过期并更新状态
                PayManager.getInstance().checkMiguIsExpired(queryForSDKResult);
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.d(TAG,"onFailed: s = " + s + " ,s1 = " + s1);
                //这里需要把s,s1字段包装成 HttpResult<QueryForSDKResult>
                result.setErrcode(1);
                result.setErrmsg("failed");
                String resultJson = GsonUtil.bean2json(result, HttpResult.class);
                handler.complete(resultJson);
            }

            @Override
            public void onFinish() {
                Log.d(TAG,"onFinish: ");
            }
        });
    }

    /**
     * 支付宝在app内调用sdk支付
     *
     * @param orderInfo 订单信息，json格式的字符串
     */
    @Override
    public void aliAppPay(final String orderInfo) {

        // The payment runs on a new thread because payV2 blocks until the Alipay flow ends.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // view is checked only at the start, but setPayResult checks it again before it
                // touches the web view.
                if (view != null) {
                    PayTask payTask = new PayTask(view.getActivity());
                    Log.d(TAG, "aliAppPay payRunnable orderInfo = " + orderInfo);
                    // 调用支付接口，获取支付结果
                    //第二个参数设置为true时，支付界面会有进度层提示
                    Map<String, String> result = payTask.payV2(orderInfo, true);

                    PayResult payResult = new PayResult(result);
                    Log.d(TAG, "payRunnable payResult = " + payResult);

                    HttpResult<String> wrapResult = new HttpResult<>();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success; every other status gives errcode 1.
                    if (TextUtils.equals("9000", resultStatus)) {
                        wrapResult.setErrcode(0);
                        wrapResult.setErrmsg("success");
                    } else {
                        wrapResult.setErrcode(1);
                        wrapResult.setErrmsg("failed");
                    }
                    String resultJson = GsonUtil.bean2json(wrapResult, HttpResult.class);
                    // The outcome goes to the page's setPayResult handler through the main
                    // handler.
                    mPayNativeApi.setPayResult(resultJson);
                }
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * 微信在app内调用sdk支付
     *
     * @param orderInfo 订单信息，json格式的字符串
     */
    public void wxAppPay(final String orderInfo) {

        // If orderInfo is empty, or any of the seven keys is missing, no request is sent. The page
        // hears nothing from this method, whereas the activity's onResume forwards any payResult
        // extra that a later intent carries.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "wxAppPay payRunnable orderInfo = " + orderInfo);
                if (!TextUtils.isEmpty(orderInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(orderInfo);
                        PayReq request = new PayReq();
                        request.appId = jsonObject.getString("appid");
                        request.partnerId = jsonObject.getString("partnerid");
                        request.prepayId= jsonObject.getString("prepayid");
                        request.packageValue = jsonObject.getString("package");
                        request.nonceStr= jsonObject.getString("noncestr");
                        request.timeStamp= jsonObject.getString("timestamp");
                        request.sign= jsonObject.getString("sign");
                        IWXAPI wxApi = CommonFeature.getInstance().getWxApi();
                        // If the shared WeChat API is null, the request is dropped without any
                        // notice.
                        if (wxApi != null) {
                            wxApi.sendReq(request);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * 处理Token过期情况
     */
    private void dealTokenInvalid(){
        //dui未登录
        if (!AccountManager.getInstance().isLogined()) {
            // This runs on the main handler, because onTokenInvalid posts it there, so the toast
            // can be shown directly.
            Toast.makeText(AppSdk.get().getContext(), "请先登录", Toast.LENGTH_LONG).show();
            return;
        }

        //重新获取accessToken
        AccountManager.getInstance().refreshToken(new RefreshTokenListener() {
            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppSdk.get().getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                String token = AccountManager.getInstance().getAccessToken();
                Log.i(TAG, "load url set token");
                mPayNativeApi.setToken(token);
            }
        });
    }

    /**
     * Every method is called by the page through the "pay" namespace with a single msg argument,
     * and any method that touches views posts that work to the view's main handler.
     */
    public class PayJsApi {
        private static final String TAG = "PayJsApi";

        @JavascriptInterface
        public String getToken(Object msg) {
            //返回token
            String token = AccountManager.getInstance().getAccessToken();
            Log.d(TAG, "getToken");

            // A null or empty token reaches the page as an empty string.
            if (TextUtils.isEmpty(token)) {
                return "";
            } else {
                return token;
            }

        }

        @JavascriptInterface
        public void onTokenInvalid(Object msg) {
            Log.e(TAG, "onTokenInvalid");

            if (view != null) {
                // The work is posted because dealTokenInvalid shows toasts and may start a token
                // refresh.
                view.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dealTokenInvalid();
                    }
                });
            }
        }

        @JavascriptInterface
        public void getMiguExpiration(Object msg, CompletionHandler<String> completionHandler) {
            Log.d(TAG,"getMiguExpiration");

            // If msg is not a string, is not JSON or lacks a key, one or both values stay empty,
            // and the query still runs but skips the renewal type.
            String lastEndTime = "";
            String selectSku = "";
            if(msg instanceof String) {
                String lastOrder = (String) msg;
                if(!TextUtils.isEmpty(lastOrder)) {
                    Log.d(TAG,"getMiguExpiration: lastOrder = " + lastOrder);
                    //解析，获取lastEndTime和selectSku字段
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject((String) msg);
                        lastEndTime = jsonObject.getString("miguLastEndTime");
                        selectSku = jsonObject.getString("miguSelectSku");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The page's asynchronous call completes only when the SDK callback calls
            // completionHandler.
            queryMiguExpiration(lastEndTime, selectSku, completionHandler);
        }

        @JavascriptInterface
        public void callAliAppPay(Object msg){
            Log.d(TAG,"callAliAppPay: payInfo = " + msg);
            //进行支付宝支付
            if(msg instanceof String) {
                String payInfo = (String) msg;
                aliAppPay(payInfo);
            }
        }

        @JavascriptInterface
        public void callWXAppPay(Object msg) {
            Log.d(TAG,"callWXAppPay: payInfo = " + msg);
            //进行微信支付
            if(msg instanceof String) {
                String payInfo = (String) msg;
                wxAppPay(payInfo);
            }
        }

        @JavascriptInterface
        public void goback(Object msg){
            Log.i(TAG,"goback");
            //返回webview
            if (view != null) {
                // No post is needed here, because webGoBack posts to the main handler itself.
                view.webGoBack();
            }
        }

        @JavascriptInterface
        public void showLoading(Object msg) {
            Log.d(TAG,"showLoading");
            if(view != null){
                view.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // view is checked again because it may have been detached between the post
                        // and the run.
                        if (view != null) {
                            view.getWebView().getCustomWebviewClient().showDialog();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void dismissLoading(Object msg) {
            Log.d(TAG,"dismissLoading");
            if(view != null){
                view.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.getWebView().getCustomWebviewClient().dismissDialog();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void sendMail(Object msg) {
            String mailToAddress = "";
            if(msg instanceof String) {
                // The raw string is kept only so it can be parsed as JSON. A parse failure or a
                // missing "mail" key clears it, and the method then returns.
                mailToAddress = (String) msg;
                if(!TextUtils.isEmpty(mailToAddress)) {
                    Log.d(TAG,"sendMail: mailToAddress = " + mailToAddress);
                    //解析，获取mail字段
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject((String) msg);
                        mailToAddress = jsonObject.getString("mail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mailToAddress = "";
                    }
                }
            }

            if(TextUtils.isEmpty(mailToAddress)) {
                return;
            }

            //mailto：后面添加需要接收信息的邮箱号码
            Uri uri = Uri.parse("mailto:"+ mailToAddress);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            //直接用startActivity()方法通知手机显示邮件对话框
            if(view != null)
                view.getActivity().startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
        }
    }

    /**
     * Each method sends one argument to a JavaScript handler of the same name on the page. It
     * checks view both before posting and inside the posted task.
     */
    public class PayNativeApi {
        private static final String TAG = "PayNativeApi";

        void setToken(final String token) {
            Log.d(TAG,"setToken");
            if (view != null) {
                view.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            // The handler name must match one that the page registers, or the call
                            // has no effect on the page.
                            view.getWebView().callHandler("setToken", new Object[]{token});
                        }
                    }
                });
            }
        }

        void setPayResult(final String result) {
            Log.d(TAG,"setPayResult: result = " + result);
            if (view != null) {
                view.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.getWebView().callHandler("setPayResult", new Object[]{result});
                        }
                    }
                });
            }
        }

        void updateOrderExtInfo(final String result) {
            Log.d(TAG,"updateOrderExtInfo: result = " + result);
            if (view != null) {
                view.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.getWebView().callHandler("updateOrderExtInfo", new Object[]{result});
                        }
                    }
                });
            }
        }
    }
}
