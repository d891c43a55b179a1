package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask, written from this app's calls. No payment service exists here, so payV2
 * answers unpaid ("6001", cancelled). Only a test in this package may set sAnswer to have it answer otherwise.
 */
public class PayTask {
    static Map<String, String> sAnswer;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (sAnswer != null) return new HashMap<>(sAnswer);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付服务不可用");
        result.put("result", "");
        return result;
    }
}
