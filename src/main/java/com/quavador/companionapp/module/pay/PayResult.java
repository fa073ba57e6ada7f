/*
 * Copies resultStatus, result and memo out of the map that Alipay's payV2 returns. A key missing
 * from the map is kept as null, and toString prints all three fields in braces.
 */
package com.quavador.companionapp.module.pay;

import java.util.Map;

/**
 * Alipay's payV2 answer: resultStatus (9000 paid), result and memo.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
