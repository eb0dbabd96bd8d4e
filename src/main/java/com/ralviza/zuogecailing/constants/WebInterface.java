/*
 * Bridge from the ring-tone web page to the app. Each JavaScript call becomes a Handler message,
 * so the work runs on the handler's thread rather than on the WebView's JavaScript thread.
 */
package com.ralviza.zuogecailing.constants;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.ralviza.zuogecailing.model.RingBean;

/**
 * 个性铃声页面的 JS 接口（页面中的名称为 KuYinExt）
 */
public class WebInterface {
    private final Handler handler;

    public WebInterface(Handler handler) {
        this.handler = handler;
    }

    /**
     * 进入分类：标题改为分类名
     */
    @JavascriptInterface
    public void setTitle(String pid, String pname) {
        handler.sendMessage(Message.obtain(handler, 100, new RingBean(pid, pname)));
    }

    /**
     * 选中铃声：下载并设为来电铃声
     */
    @JavascriptInterface
    public void setRing(String wno, String wurl, String wname) {
        handler.sendMessage(Message.obtain(handler, 101, new RingBean(wno, wurl, wname)));
    }
}
