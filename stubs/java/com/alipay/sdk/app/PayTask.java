/**
 * Stand-in for the Alipay SDK's PayTask (the billing service; not served by any registry).
 * It never takes money: every payment answers unpaid, resultStatus "6001" (cancelled by the user).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The answer given to every payment; nothing in the app changes it. */
    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "支付未完成");
        result.put("result", "");
        return result;
    }
}
