/*
 * Base for the app's screens: onCreate runs a fixed setup order that subclasses fill in through
 * three hooks. It registers each instance with AppActivityManager on create and removes it on
 * destroy. It also gives helpers that start other screens behind a shared repeated-click guard.
 * Subclasses must set their layout in initContentView, because ButterKnife binding and initView
 * run straight after it.
 */
package com.ralviza.zuogecailing.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.ralviza.zuogecailing.base.AppActivityManager;
import com.ralviza.zuogecailing.util.LogUtil;
import com.ralviza.zuogecailing.util.Utils;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("activity onCreate", this.getClass().getName() + "  ");
        // Keeps the soft keyboard hidden when the window takes focus, so screens with text fields
        // do not open with it showing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        AppActivityManager.getScreenManager().pushActivity(this);
        // The layout must be set before ButterKnife.bind, which looks views up in it; initView and
        // initData then work on bound views, and initData runs last so its listeners find their
        // views already set.
        initContentView(savedInstanceState);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    protected abstract void initContentView(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initData();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getScreenManager().popActivity(this);
        ButterKnife.bind(this).unbind();
        releaseMemory();
    }

    public abstract void releaseMemory();



    /**
     * 打开页面
     *
     * @param cls 目标页面
     */
    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    /***
     * 打开页面
     * @param cls 目标页面
     * @param bd  包含信息
     */
    public void openActivity(Class<?> cls, Bundle bd) {
        // When Utils.backDouble(800) returns true the call is dropped and nothing starts; every
        // open helper below shares this check.
        if (Utils.backDouble(800)) {
            //避免多次点击
            return;
        }
        Intent mIntent = new Intent(this, cls);
        if (bd != null) {
            mIntent.putExtras(bd);
        }
        startActivity(mIntent);
    }

    public void openActivity(String key) {
        openActivity(key, null);
    }
    /***
     * 打开页面
     * @param key 目标页面
     * @param bd  包含信息
     */
    public void openActivity(String key, Bundle bd) {
        if (Utils.backDouble(800)) {
            //避免多次点击
            return;
        }
        // Here the string is an intent action, not a class, so the system resolves which activity
        // handles it.
        Intent mIntent = new Intent(key);
        if (bd != null) {
            mIntent.putExtras(bd);
        }
        startActivity(mIntent);
    }

    /**
     * 打开页面
     *
     * @param cls 目标页面
     */
    public void openActivityResult(Class<?> cls) {
        openActivityResult(cls, null);
    }

    /***
     * 打开页面
     * @param cls 目标页面
     * @param bd  包含信息
     */
    public void openActivityResult(Class<?> cls, Bundle bd) {
        // The request code defaults to 0, and this activity's onActivityResult receives that 0
        // along with the result.
        openActivityResult(cls, bd, 0);
    }

    /***
     * 打开页面
     * @param cls 目标页面
     * @param bd  包含信息
     */
    public void openActivityResult(Class<?> cls, Bundle bd, int requestCode) {
        if (Utils.backDouble(800)) {
            //避免多次点击
            return;
        }

        Intent mIntent = new Intent(this, cls);
        if (bd != null) {
            mIntent.putExtras(bd);
        }
        startActivityForResult(mIntent, requestCode);
    }

    public void finishBase() {
        AppActivityManager.getScreenManager().popAllActivityExceptOne(this.getClass());
        finish();
    }


}
