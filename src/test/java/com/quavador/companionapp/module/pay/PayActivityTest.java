/*
 * Drives PayActivity's web page through the JavaScript bridge the way the page itself would. page
 * calls "pay.<name>" on the "_dsbridge" interface with a JSON argument. Replies come back either
 * as the call's return string or as JavaScript the activity evaluates in the WebView, which pageJs
 * reads. setUp resets the shared singletons (SDK, device id, account, membership) before each
 * open, because they outlive single tests. The cases cover the loaded URL, tokens, membership
 * expiry and renewal type, payment hand-off, navigation, the loading dialog, mail, and the
 * payResult extra.
 */
package com.quavador.companionapp.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quavador.companionapp.sdk.AppSdk;
import com.quavador.companionapp.sdk.global.GlobalInfo;
import com.quavador.dui.account.AccountManager;
import com.rich.czlylibary.bean.QueryForSDKResult;
import com.rich.czlylibary.sdk.MiguCzlySDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private static final String DEVICE = "dev-0a1b2c3d4e5f";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Second-precision timestamps, used both for the membership end times given to the SDK and for
     * miguLastEndTime sent by the page.
     */
    private final SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
    private ActivityController<PayActivity> controller;
    private ShadowWebView web;

    @Before
    public void setUp() {
        AppSdk.get().init(RuntimeEnvironment.getApplication());
        GlobalInfo.setCurrentDeviceId(DEVICE);
        AccountManager.getInstance().logout();
        MiguCzlySDK.getInstance().setMembershipForTest(null);
        open(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class));
    }

    /**
     * Rebuilds the activity and rebinds the WebView shadow; it is called again by the payResult
     * test with an extra.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        web = shadowOf(controller.get().getWebView());
    }

    /** The page calls pay.name(data) through the bridge; callback names an async call's callback. */
    private String page(String name, Object data, String callback) throws Exception {
        // putOpt skips a null value, so calls without a callback name send no "_dscbstub" key.
        JSONObject args = new JSONObject().put("data", data).putOpt("_dscbstub", callback);
        DWebView.JsEntry entry = (DWebView.JsEntry) web.getJavascriptInterface("_dsbridge");
        return entry.call("pay." + name, args.toString());
    }

    private String pageJs() {
        // Idling first lets evaluations posted to the main looper run; removing backslashes lets
        // assertions compare JSON written without escapes, and null becomes "" so "nothing
        // evaluated" compares as empty.
        shadowOf(Looper.getMainLooper()).idle();
        String js = web.getLastEvaluatedJavascript();
        return js == null ? "" : js.replace("\\", "");
    }

    private String awaitPageJs(String part) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 s, for results that arrive from work
        // off the main thread.
        for (int i = 0; i < 500; i++) {
            if (pageJs().contains(part)) {
                return pageJs();
            }
            Thread.sleep(10);
        }
        // fail throws, so the return after it is never reached.
        fail("page never got " + part + "; last: " + pageJs());
        return null;
    }

    @Test
    public void opensRenewPageOfCurrentDevice() {
        // The expected mediaDeviceId is DEVICE without its "dev-" prefix, in upper case.
        assertEquals("https://h5.example/softhardware-h5/payment/#/server_info?spuId=34&channelKey=YOUR_CHANNEL_KEY"
                + "&deviceId=" + DEVICE + "&mediaDeviceId=0A1B2C3D4E5F", web.getLastLoadedUrl());
    }

    @Test
    public void getTokenAnswersTheSignedInToken() throws Exception {
        // While logged out, the token data is expected to be an empty string.
        assertEquals("{\"code\":0,\"data\":\"\"}", page("getToken", null, null));
        AccountManager.getInstance().login("tok-1");
        assertEquals("{\"code\":0,\"data\":\"tok-1\"}", page("getToken", null, null));
    }

    @Test
    public void tokenInvalidAsksToSignInWhenLoggedOut() throws Exception {
        page("onTokenInvalid", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A logged-out token refresh expects only a Toast and no JavaScript evaluated in the page.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", pageJs());
    }

    @Test
    public void tokenInvalidSetsRefreshedTokenInPage() throws Exception {
        AccountManager.getInstance().login("tok-2");
        page("onTokenInvalid", null, null);
        assertTrue(pageJs(), pageJs().contains("\"method\":\"setToken\"") && pageJs().contains("tok-2"));
    }

    @Test
    public void miguExpirationFailsWithoutMembership() throws Exception {
        // The async call answers {"code":0} at once; the result follows as JavaScript that calls
        // cb1 and deletes window.cb1, with errcode 1 when there is no membership.
        assertEquals("{\"code\":0}", page("getMiguExpiration", "", "cb1"));
        assertEquals("try{cb1(\"{\"errcode\":1,\"errmsg\":\"failed\"}\");delete window.cb1;}catch(e){}", pageJs());
    }

    @Test
    public void miguExpirationAnswersMembershipAndKeepsExpiry() throws Exception {
        String end = time.format(new Date(System.currentTimeMillis() + 30 * DAY));
        MiguCzlySDK.getInstance().setMembershipForTest(new QueryForSDKResult(end));
        page("getMiguExpiration", "", "cb2");
        // An end 30 days ahead is reported with errcode 0 and leaves the PayManager singleton
        // marked not expired; the end at the epoch below flips it to expired.
        assertTrue(pageJs(), pageJs().startsWith("try{cb2(\"{\"errcode\":0,\"errmsg\":\"success\",\"data\":{\"endTime\":\"" + end));
        assertFalse(PayManager.getInstance().isMiguExpired());

        MiguCzlySDK.getInstance().setMembershipForTest(new QueryForSDKResult(time.format(new Date(0))));
        page("getMiguExpiration", "", "cb3");
        assertTrue(pageJs().contains("\"errcode\":0"));
        assertTrue(PayManager.getInstance().isMiguExpired());
    }

    /** Renewal type (ext5) for a Migu end time this many days after the last one, for the bought SKU. */
    private String renewalType(int days, String sku) throws Exception {
        // Formatting and then parsing drops the milliseconds, so lastEnd equals the string the
        // page sends and adding days * DAY lands exactly on a whole day count.
        long lastEnd = time.parse(time.format(new Date(System.currentTimeMillis() + 10 * DAY))).getTime();
        MiguCzlySDK.getInstance().setMembershipForTest(new QueryForSDKResult(time.format(new Date(lastEnd + days * DAY))));
        page("getMiguExpiration", new JSONObject().put("miguLastEndTime", time.format(new Date(lastEnd)))
                .put("miguSelectSku", sku).toString(), "cb");
        String js = pageJs();
        assertTrue(js, js.contains("\"method\":\"updateOrderExtInfo\""));
        // Cuts the first object starting at {"field up to the first closing brace, so it assumes
        // that object has no nested braces, and returns its "value".
        return new JSONObject(js.substring(js.indexOf("{\"field"), js.indexOf('}') + 1)).getString("value");
    }

    @Test
    public void renewalTypeComparesAddedDaysWithBoughtTerm() throws Exception {
        // Expected: 365 added days on the first SKU gives 3 and 366 gives 4; 730 on the second SKU
        // gives 3 and 400 gives 2; 0 days gives 1.
        assertEquals("3", renewalType(365, "一年有效期"));
        assertEquals("3", renewalType(730, "两年有效期"));
        assertEquals("4", renewalType(366, "一年有效期"));
        assertEquals("2", renewalType(400, "两年有效期"));
        assertEquals("1", renewalType(0, "一年有效期"));
    }

    @Test
    public void renewalTypeCountsFromNowOnceLastEndPassed() throws Exception {
        // The last end lies 100 days in the past, while the new end is 365 days plus a minute from
        // now; the expected 3 matches a span counted from now, not the 465 days counted from the
        // last end, and the extra minute covers the moments between this line and the check.
        String lastEnd = time.format(new Date(System.currentTimeMillis() - 100 * DAY));
        MiguCzlySDK.getInstance().setMembershipForTest(
                new QueryForSDKResult(time.format(new Date(System.currentTimeMillis() + 365 * DAY + 60000))));
        page("getMiguExpiration", new JSONObject().put("miguLastEndTime", lastEnd).put("miguSelectSku", "一年有效期")
                .toString(), "cb");
        assertTrue(pageJs(), pageJs().contains("\"value\":\"3\""));
    }

    @Test
    public void aliPayUnpaidSetsFailedResult() throws Exception {
        // An unpaid order string is expected to produce setPayResult with errcode 1, which arrives
        // asynchronously and so is awaited.
        page("callAliAppPay", "alipay_sdk=x&biz_content={}", null);
        String js = awaitPageJs("setPayResult");
        assertTrue(js, js.contains("\"errcode\":1"));
    }

    @Test
    public void wxPayHandsRequestToWechatSdk() throws Exception {
        page("callWXAppPay", new JSONObject().put("appid", "wx1").put("partnerid", "p").put("prepayid", "pp")
                .put("package", "Sign=WXPay").put("noncestr", "n").put("timestamp", "1").put("sign", "s")
                .toString(), null);
        // Waits up to about 5 s for the payment SDK to log a sendReq line under its log tag.
        for (int i = 0; i < 500 && !wechatGotRequest(); i++) {
            Thread.sleep(10);
        }
        assertTrue(wechatGotRequest());
    }

    private boolean wechatGotRequest() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.startsWith("sendReq")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gobackGoesBackInPageOrFinishes() throws Exception {
        // When the page can go back, goback navigates once and the activity stays open; when it
        // cannot, the activity finishes.
        web.setCanGoBack(true);
        page("goback", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(controller.get().isFinishing());

        web.setCanGoBack(false);
        page("goback", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void loadingDialogShowsAndHides() throws Exception {
        page("showLoading", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the loading dialog shown by the page call.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page("dismissLoading", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sendMailOpensMailChooser() throws Exception {
        page("sendMail", "{\"mail\":\"service@example.com\"}", null);
        // Expects a chooser wrapping an ACTION_SENDTO Intent to the given mailto address.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@example.com", mail.getDataString());
    }

    @Test
    public void payResultExtraReachesPageOnce() throws Exception {
        // Reopens with a payResult extra, which should reach the page as setPayResult on open.
        open(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("payResult", "{\"errcode\":0}"));
        assertTrue(pageJs(), pageJs().contains("\"method\":\"setPayResult\"") && pageJs().contains("errcode\":0"));
        AccountManager.getInstance().login("tok-3");
        page("onTokenInvalid", null, null);
        controller.pause().resume();
        // After pause and resume the last evaluated JavaScript is setToken, so resuming did not
        // send the pay result again.
        assertTrue(pageJs(), pageJs().contains("setToken"));
    }
}
