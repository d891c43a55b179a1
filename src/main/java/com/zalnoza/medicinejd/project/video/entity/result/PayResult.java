/*
 * Copies resultStatus, result and memo out of the given map by key, leaving null for absent keys.
 * Only the status has a getter, while toString prints all three.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.util.Map;

/**
 * 支付宝payV2返回的结果
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> map) {
        resultStatus = map.get("resultStatus");
        result = map.get("result");
        memo = map.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
