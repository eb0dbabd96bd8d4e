/*
 * Hosts a ringtone web page and turns messages from its script bridge into navigation titles and
 * ringtone downloads. initView creates the bridge with the main-thread handler, and initData
 * configures the WebView, registers the bridge and loads the start page. Message 100 pushes a
 * category name onto pageTitles and shows it in the header. Message 101 downloads a ring, first
 * asking for the write-settings permission on Android 6.0 and later, and sets it as the phone
 * ringtone. The back button pops pageTitles and asks the page to go back, finishing only at the
 * first title; releaseMemory tears the WebView down.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.RingtoneManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.constants.Constants;
import com.ralviza.zuogecailing.constants.WebInterface;
import com.ralviza.zuogecailing.model.RingBean;
import com.ralviza.zuogecailing.network.OkhttpManager;
import com.ralviza.zuogecailing.network.ReqCallBack;
import com.ralviza.zuogecailing.util.LogUtil;
import com.ralviza.zuogecailing.util.RingUtils;
import com.ralviza.zuogecailing.util.ValidateUtil;
import com.ralviza.zuogecailing.widget.MyToast;
import com.ralviza.zuogecailing.widget.dialog.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseActivity {


    WebView webView;
    TextView titleText;
    final int version = Build.VERSION.SDK_INT;
    private RingBean categoryBean;
    private RingBean ringBean;
    private CustomProgressDialog cpDialog;
    private List<String> pageTitles = new ArrayList<>();
    private WebInterface webInterface;

    /**
     * Bound to the main looper, so messages sent here are handled on the UI thread, where views
     * and the WebView may be used.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Playback on the page is stopped before acting, but only once at least one
                    // title has been recorded.
                    if (pageTitles.size() > 0 && webView != null) {
                        webView.loadUrl("javascript:KY.ine.stopPlay()");
                    }
                    categoryBean = (RingBean) msg.obj;
                    if (ValidateUtil.isNotEmptyObjectOrString(categoryBean) && titleText != null) {
                        titleText.setText(ValidateUtil.isCheck(categoryBean.getPname()));
                        // Each category entered pushes its name, so pageTitles follows the page's
                        // navigation depth for the back button.
                        pageTitles.add(ValidateUtil.isCheck(categoryBean.getPname()));
                    }
                    break;
                case 101:
                    if (pageTitles.size() > 0 && webView != null) {
                        webView.loadUrl("javascript:KY.ine.stopPlay()");
                    }
                    ringBean = (RingBean) msg.obj;
                    if (ValidateUtil.isNotEmptyObjectOrString(ringBean)) {
                        // On API 23 and later, setting the ringtone needs WRITE_SETTINGS, so it is
                        // requested first; older versions download directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            XXPermissions.with(WebViewActivity.this)
                                    .permission(Manifest.permission.WRITE_SETTINGS)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean allGranted) {
                                            downloadRing(ringBean.getWurl(), ringBean.getWname(), 0);
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean allGranted) {
                                            Toast.makeText(WebViewActivity.this, "权限获取失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } else {
                            downloadRing(ringBean.getWurl(), ringBean.getWname(), 0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initView() {
        titleText.setText("个性铃声");
        webInterface = new WebInterface(handler);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        WebSettings webSettings = webView.getSettings();

// Enable Javascript API
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具
        webSettings.setDisplayZoomControls(false);//不显示webview缩放按钮
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Registered before loadUrl because a WebView exposes a new interface only to pages loaded
        // after it is added; page scripts reach it as KuYinExt.
        webView.addJavascriptInterface(webInterface, "KuYinExt");
        // Load the start page
        webView.loadUrl("https://iring.diyring.cc/friend/YOUR_FRIEND_ID");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许加载http和https混合的页面
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                //如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时拒绝加载
                handler.cancel();
            }
        });
    }

    @OnClick(R.id.title_return)
    protected void onClick(View v) {
        if (v.getId() == R.id.title_return) {
            // More than one title means the page is inside a category: for example, titles [A, B]
            // become [A] and the header shows A again while the page goes back.
            if (pageTitles.size() > 1) {
                webView.loadUrl("javascript:KY.ine.stopPlay()");
                webView.loadUrl("javascript:KY.ine.goBack()");
                pageTitles.remove(pageTitles.size() - 1);
                titleText.setText(pageTitles.get(pageTitles.size() - 1));
            } else {
                // At the top level, playback is stopped and the screen closes.
                if (webView != null) {
                    webView.loadUrl("javascript:KY.ine.stopPlay()");
                }
                finish();
            }
        }
    }

    /**
     * 下载铃声
     */
    private void downloadRing(String url, String name, int type) {
        // The extension is the URL's last four characters, so a URL ending in song.mp3 with the
        // name Rain gives Rain.mp3 in the ring folder.
        String suffix = url.substring(url.length() - 4, url.length());
        final String filePath = Constants.RingFile + name + suffix;
        // Names such as ../x, which resolve outside the ring folder, are rejected before any file
        // is written.
        if (!isInRingFolder(filePath)) {
            MyToast.makeText("铃声名称无效");
            return;
        }
        // A file already downloaded under this name is reused without a network call.
        if (new File(filePath).exists()) {
            setRing(filePath);
            return;
        }
        // The dialog is kept in the field so releaseMemory can dismiss it if the screen closes
        // mid-download.
        cpDialog = new CustomProgressDialog(WebViewActivity.this, "下载铃声...");
        cpDialog.show();
        OkhttpManager.getInstance(this).downLoadFile(url, filePath, new ReqCallBack<File>() {
            @Override
            public void onReqSuccess(File file) {
                LogUtil.d("onReqSuccess", file.getPath());
                cpDialog.dismiss();
                setRing(filePath);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                MyToast.makeText(errorMsg);
                cpDialog.dismiss();
            }
        });


    }


    private boolean isInRingFolder(String filePath) {
        try {
            // Canonical paths resolve .. segments and links, so the prefix test compares real
            // locations.
            String base = new File(Constants.RingFile).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Adding the separator stops a sibling folder that shares the prefix from matching,
            // e.g. base /r does not accept /rx/a.mp3.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void setRing(String filePath) {
        File file = new File(filePath);
        // The ringtone title is the file name without its last extension: Rain.mp3 gives Rain.
        String name = file.getName().substring(0, file.getName().lastIndexOf("."));//截取文件名的该字符串前面的字符
        try {
            // Failures while setting the ringtone are reported with a toast rather than thrown.
            RingUtils.setRing(WebViewActivity.this, RingtoneManager.TYPE_RINGTONE, filePath, name);
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.makeText("设置失败");
        }
    }

    @Override
    public void releaseMemory() {
        if (cpDialog != null) {
            cpDialog.dismiss();
        }
        if (webView != null) {
            webView.loadUrl("javascript:KY.ine.stopPlay()");
            // Playback is stopped and the page blanked, then the view is detached from its parent
            // before destroy. The field is nulled so the null checks in the handler and onClick
            // skip it afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
