/*
 * About screen: a title bar with a back button, the app label from the application info and the
 * version name from the package manager.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;

/**
 * 关于
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("关于我们");
        findViewById(R.id.title_return).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        // If the package lookup fails, the version view keeps its layout text and the stack trace
        // is printed.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseMemory() {

    }
}
