// Stand-in for Alipay's SDK PayTask (com.alipay.sdk:alipaysdk): the real one reaches Alipay's servers,
// which this machine must not; this one never pays and answers as Alipay does when it cannot be reached.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6002");
        result.put("result", "");
        result.put("memo", "网络连接出错");
        return result;
    }
}
