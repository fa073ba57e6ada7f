// Stand-in for the Migu SDK's QueryForSDKResult (com.rich.czlylibary, not served): a device's
// membership, ending at endTime (yyyyMMddHHmmss).
package com.rich.czlylibary.bean;

public class QueryForSDKResult {
    private String endTime;

    public QueryForSDKResult(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
