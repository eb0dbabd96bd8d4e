/*
 * Receives the intent WeChat sends back after a payment. The SDK decodes it and calls onResp,
 * which passes the error code to WXPay, and then the activity closes at once.
 */
package com.ralviza.zuogecailing.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralviza.zuogecailing.util.WXPay;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果页：把结果交给 WXPay
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for a reused instance before the new result is
        // handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (WXPay.getInstance() != null) {
            WXPay.getInstance().getWXApi().handleIntent(intent, this);
        }
        // finish runs whether or not WXPay was initialised, so the activity shows no screen of its
        // own.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (WXPay.getInstance() != null) {
            WXPay.getInstance().onResp(baseResp.errCode);
        }
    }
}
