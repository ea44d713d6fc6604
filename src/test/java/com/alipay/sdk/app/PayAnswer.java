package com.alipay.sdk.app;

/** Test-only switch of the Alipay stand-in's answer: "9000" (paid) for the paid-path test, then back to unpaid. */
public class PayAnswer {
    private static final String UNPAID = PayTask.resultStatus;

    public static void paid() {
        PayTask.resultStatus = "9000";
    }

    public static void reset() {
        PayTask.resultStatus = UNPAID;
    }
}
