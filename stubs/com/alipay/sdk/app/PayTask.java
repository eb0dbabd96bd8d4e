// Stand-in for the Alipay SDK (not served by any registry): no payment can be made here, so
// every payment answers "cancelled by the user" unless a test itself switches it to paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an Alipay payment. Call payV2 off the main thread, as with the real SDK.
 */
public class PayTask {

    /** Only {@link #setPaidForTest(boolean)} changes this. */
    private static volatile boolean paidForTest = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers the payment result as the keys resultStatus, memo and result.
     * Normally: resultStatus "6001" (cancelled by the user), memo "用户中途取消", result "".
     * After {@code setPaidForTest(true)}: resultStatus "9000", memo "处理成功", and result is the
     * orderInfo passed in.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        // Nothing is shown or sent and showLoading is ignored; the real SDK runs the Alipay
        // payment.
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("memo", "处理成功");
            result.put("result", orderInfo == null ? "" : orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }

    /**
     * For tests only: makes later payV2 calls answer paid (true) or cancelled (false, the default).
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
