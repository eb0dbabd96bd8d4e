/*
 * WebView subclass offering only the three-argument constructor, which passes its arguments
 * straight to WebView.
 */
package com.ralviza.zuogecailing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView{

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }
}
