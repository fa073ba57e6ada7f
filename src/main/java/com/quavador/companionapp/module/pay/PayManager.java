/*
 * Keeps one process-wide flag telling whether the current device's Migu membership has lapsed.
 * queryMiguExpiration asks the Migu SDK about the device set in GlobalInfo, and the caller passes
 * the result on to checkMiguIsExpired. That method updates the flag that isMiguExpired reads.
 */
package com.quavador.companionapp.module.pay;

import android.text.TextUtils;

import com.quavador.companionapp.sdk.global.GlobalInfo;
import com.rich.czlylibary.bean.QueryForSDKResult;
import com.rich.czlylibary.sdk.MiguCzlySDK;
import com.rich.czlylibary.sdk.ResultCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The device's Migu membership: asks the Migu SDK for it and keeps whether it is expired
 * (expired until a query shows an end time still ahead).
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    /**
     * volatile, so a value written by checkMiguIsExpired on one thread is seen by isMiguExpired on
     * another.
     */
    private volatile boolean miguExpired = true;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void queryMiguExpiration(ResultCallback<QueryForSDKResult> callback) {
        MiguCzlySDK.getInstance().queryForSDK(GlobalInfo.getCurrentDeviceId(), callback);
    }

    public void checkMiguIsExpired(QueryForSDKResult result) {
        boolean expired = true;
        // A null result or an empty end time leaves expired true.
        if (result != null && !TextUtils.isEmpty(result.getEndTime())) {
            try {
                // A new SimpleDateFormat is made on each call, so no instance is shared. For
                // example, 20301231235959 parses to the last second of 2030, and an end time at or
                // before now counts as expired.
                Date end = new SimpleDateFormat("yyyyMMddHHmmss").parse(result.getEndTime());
                expired = !end.after(new Date());
            } catch (ParseException e) {
                expired = true;
            }
        }
        miguExpired = expired;
    }

    public boolean isMiguExpired() {
        return miguExpired;
    }
}
