/*
 * Privacy policy screen that reuses the agreement screen, changing only the title text and the
 * bundled asset page it loads.
 */
package com.ralviza.zuogecailing.fcuntion;

/**
 * 隐私政策：与用户协议同一界面，换标题与页面
 */
public class PrivateActivity extends UserAgrmentActivity {

    @Override
    protected void initView() {
        title.setText("隐私政策");
    }

    @Override
    protected void initData() {
        webView.loadUrl("file:///android_asset/privacy.html");
    }
}
