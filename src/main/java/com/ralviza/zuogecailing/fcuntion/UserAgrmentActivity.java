/*
 * User agreement screen: a title label and a WebView that loads a page bundled in the app's
 * assets. The fields are package-visible so that PrivateActivity can reuse them with another title
 * and page.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;

/**
 * 用户协议
 */
public class UserAgrmentActivity extends BaseActivity {
    TextView title;
    WebView webView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agreement);
    }

    @Override
    protected void initView() {
        title.setText("用户协议");
    }

    @Override
    protected void initData() {
        webView.loadUrl("file:///android_asset/user_agreement.html");
    }

    /**
     * Finishes the screen when the view is the title back button and ignores all other views.
     */
    protected void onClick(View v) {
        if (v.getId() == R.id.title_return) {
            finish();
        }
    }

    @Override
    public void releaseMemory() {

    }
}
