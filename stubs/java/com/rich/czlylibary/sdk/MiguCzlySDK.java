// Stand-in for the Migu SDK's membership query (com.rich.czlylibary, not served; the real one asks
// Migu's servers): every device has no membership; only a test's own setMembershipForTest sets one.
package com.rich.czlylibary.sdk;

import com.rich.czlylibary.bean.QueryForSDKResult;

public class MiguCzlySDK {
    private static final MiguCzlySDK INSTANCE = new MiguCzlySDK();

    private volatile QueryForSDKResult membership;

    public static MiguCzlySDK getInstance() {
        return INSTANCE;
    }

    /** Tests only: the membership the next queries answer (null: none). */
    public void setMembershipForTest(QueryForSDKResult result) {
        membership = result;
    }

    public void queryForSDK(String deviceId, ResultCallback<QueryForSDKResult> callback) {
        callback.onStart();
        QueryForSDKResult result = membership;
        if (result == null) {
            callback.onFailed("999", "device " + deviceId + " has no membership");
        } else {
            callback.onSuccess(result);
        }
        callback.onFinish();
    }
}
