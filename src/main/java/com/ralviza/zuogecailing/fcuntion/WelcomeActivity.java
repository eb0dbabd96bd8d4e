/*
 * Launch screen that shows either a first-run dialog or a splash ad, then moves on to login or the
 * main screen. init runs once, on the first onResume. On first run, the dialog's confirm action
 * initialises statistics, stores a flag and opens login. On later runs, the ad SDK's init callback
 * loads the splash ad, and the close and failure paths go through onHandleActivity. That method
 * posts the next step with a delay on handler, which onDestroy clears and nulls so late ad
 * callbacks do nothing.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.MyApplication;
import com.ralviza.zuogecailing.fcuntion.user.LoginActivity;
import com.ralviza.zuogecailing.fcuntion.user.UserUtils;
import com.ralviza.zuogecailing.util.DataHelper;
import com.ralviza.zuogecailing.util.DialogHomeUtils;
import com.ralviza.zuogecailing.util.LogUtil;
import com.ralviza.zuogecailing.util.ValidateUtil;
import com.yuanli.ad.holder.TTAdManagerHolder;
import com.yuanli.ad.utils.InsertAdUtils;
import com.yuanli.ad.utils.SplashAdUtils;
import com.yuanli.listence.AdListence;

/**
 * 开屏广告
 */
public class WelcomeActivity extends AppCompatActivity {


    private RelativeLayout rlSplash;
    private Handler handler = new Handler();
    /**
     * Guards init so later resumes do not start the flow a second time.
     */
    private boolean isCreate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        rlSplash = findViewById(R.id.rl_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCreate) {
            isCreate = false;
            init();
        }
    }

    protected void init() {
        // An empty zg_dialog value marks the first run; it is set to 1 only inside goIntent, so
        // the dialog keeps appearing on later launches until goIntent runs.
        if (ValidateUtil.isEmptyString(DataHelper.getStringSF(WelcomeActivity.this, "zg_dialog"))) {
            // true:为空
            DialogHomeUtils.showLoading(this, new DialogHomeUtils.OnClick() {
                @Override
                public void goIntent() {
                    // 初始化友盟统计
                    MyApplication.initUM();
                    DataHelper.setStringSF(WelcomeActivity.this, "zg_dialog", "1");
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            //广告SDK初始化完成后加载开屏广告
            TTAdManagerHolder.setInitListener(new TTAdManagerHolder.InitListener() {
                @Override
                public void onSuccess() {
                    SplashAdUtils splashAdUtils = new SplashAdUtils();
                    //开始加载开屏广告
                    splashAdUtils.loadSplashAd(WelcomeActivity.this, new SplashAdUtils.AdStateListener() {
                        @Override
                        public void onAdLoadSuccess(View expressView) {
                            //广告开始展示
                            if (expressView != null && rlSplash != null) {
                                // The ad view is shown inside the splash layout, and navigation
                                // then waits for onClose.
                                rlSplash.addView(expressView);
                            } else {
                                // With no ad view or no layout, the ad is skipped and the screen
                                // moves on after 200 ms.
                                onHandleActivity(false,200);
                            }
                        }

                        @Override
                        public void onClose() {
                            onHandleActivity(false,200);

                        }
                    });

                }

                @Override
                public void onError(String errorMessage) {
                    onHandleActivity(false,500);
                }
            });
        }
    }


    private void onHandleActivity(boolean isAd, int delayMillis) {
        // 页面已销毁：广告回调来迟，不再跳转
        if (handler == null) {
            return;
        }
        handler.postDelayed(() -> {
            // When true, an interstitial ad is shown first, and its success, error and close
            // callbacks navigate after 2000, 800 and 300 ms.
            if (isAd) {
                initInsert();
            } else {
                // Logged-in users go to the main screen and others to login; finish removes this
                // screen from the back stack.
                Intent intent = UserUtils.isLogin(this) ? new Intent(this, NewMainActivity.class) : new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, delayMillis);
    }

    private void initInsert() {
        InsertAdUtils insertAdUtils = new InsertAdUtils(this, new AdListence() {
            @Override
            public void onSuccess() {
                onHandleActivity(false, 2000);
            }

            @Override
            public void onError(String errorMessage) {
                LogUtil.d("xxx", errorMessage);
                onHandleActivity(false, 800);
            }

            @Override
            public void onClose() {
                onHandleActivity(false, 300);
            }
        });
        insertAdUtils.loadInsertAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed navigations are dropped so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
