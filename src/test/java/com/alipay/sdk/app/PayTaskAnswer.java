package com.alipay.sdk.app;

import java.util.Map;

/** Test-side hook on the PayTask stand-in: makes payV2 answer paid, and back to unpaid. */
public final class PayTaskAnswer {
    private PayTaskAnswer() {
    }

    public static void paid() {
        PayTask.sAnswer = Map.of("resultStatus", "9000", "memo", "", "result", "");
    }

    public static void reset() {
        PayTask.sAnswer = null;
    }
}
