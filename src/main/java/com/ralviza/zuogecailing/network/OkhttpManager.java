/*
 * Wraps one OkHttpClient with 10-second connect, read and write timeouts and runs asynchronous
 * POST, GET and file-download requests, handing results back through ReqCallBack. Requests run on
 * OkHttp's worker threads, and successCallBack and failedCallBack post every result onto the main
 * thread through a Handler built from the context's main looper, so callbacks can touch views.
 * getInstance lazily creates one process-wide instance. downLoadFile treats an existing file at
 * the target path as a cached result and records the last download Call in hcall.
 */
package com.ralviza.zuogecailing.network;

import android.content.Context;
import android.os.Handler;

import com.ralviza.zuogecailing.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpManager {
    private OkHttpClient mOkHttpClient;
    /**
     * Declared volatile so the double-checked locking in getInstance never exposes a partly built
     * instance to another thread.
     */
    private volatile static OkhttpManager mInstance;

    private Handler okHttpHandler;
    /**
     * Set from the OkHttp callback threads when a download finishes or fails, so it holds the most
     * recent download Call and stays null until one completes; post and get requests do not touch
     * it.
     */
    private Call hcall;

    public Call getHcall() {
        return hcall;
    }

    /**
     * Only the context's main looper is kept, through the Handler; getInstance passes the
     * application context here.
     */
    public OkhttpManager(Context context) {
        //设置超时时间
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .build();
        //获得主线程的handler
        okHttpHandler = new Handler(context.getMainLooper());
    }

    //获得单例
    public static OkhttpManager getInstance(Context context) {
        // The first, unsynchronized check skips the lock once the instance exists; the second
        // check inside the lock stops two threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (OkhttpManager.class) {
                if (mInstance == null) {
                    mInstance = new OkhttpManager(context.getApplicationContext());
                }
            }
        }

        return mInstance;
    }

    /**
     * 封装okhttp的post请求
     */
    public void postHttp(String url, RequestBody body, final ReqCallBack<String> selfCallBack) {

        //构造请求
        Request request = new Request.Builder().url(url).post(body).build();

        //获得Call对象
        Call call = mOkHttpClient.newCall(request);

        //执行请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络请求失败的回调
                failedCallBack("网络异常", selfCallBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //网络请求成功的回调
                String result = response.body().string();
                successCallBack(result, selfCallBack);
            }
        });


    }

    /**
     * 封装okhttp的get请求
     */
    public void getHttp(String reqUrl, final ReqCallBack<String> selfCallBack) {
        //构造请求
        Request request = new Request.Builder().url(reqUrl).method("GET", null).build();

        //获得Call对象
        Call call = mOkHttpClient.newCall(request);

        //执行请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络请求失败的回调
                failedCallBack("网络异常", selfCallBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //网络请求成功的回调
                String result = response.body().string();
                successCallBack(result, selfCallBack);
            }
        });

    }


    public void downLoadFile(String url, String filePath, final ReqCallBack<File> selfCallBack) {
        final File file = new File(filePath);
        //判断是否有缓存
        if (file.exists()) {
            // Any file already present at filePath counts as a finished download, with no size or
            // content check; the callback is still posted, so it runs later on the main thread.
            successCallBack(file, selfCallBack);
            return;
        }
        //构造请求
        final Request request = new Request.Builder().url(url).build();

        //获得Call对象
        Call call = mOkHttpClient.newCall(request);

        //执行请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络请求失败的回调
                LogUtil.d("xxxxxxxxx", e.toString());
                hcall = call;
                failedCallBack("下载失败", selfCallBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //网络请求成功的回调
                hcall = call;
                if (!response.isSuccessful()) {
                    // 错误页不是下载内容，不写入文件
                    response.close();
                    failedCallBack("下载失败", selfCallBack);
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    response.body().contentLength();
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);

                    // Copies the stream in 2048-byte chunks straight into the file, so the whole
                    // body is never held in memory.
                    while ((len = is.read(buf)) != -1) {
                        LogUtil.d("xxxxxxxxx", "xxxx111");
                        fos.write(buf, 0, len);
                    }
                    fos.flush();//下载完成得到成功的回调
                    successCallBack(file, selfCallBack);
                } catch (IOException e) {
                    LogUtil.d("IOException", "xxxx222" + e.toString());
                    // 不完整的文件不能留作缓存
                    file.delete();
                    failedCallBack("下载失败", selfCallBack);
                } finally {
                    try {
                        // Both streams are closed here whether the copy succeeded or threw.
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }


    /**
     * Result and callback are captured and run on the main thread; a null callback is allowed, and
     * the result is then dropped.
     */
    private <T> void successCallBack(final T result, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqSuccess(result);
                }
            }
        });
    }

    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }
}
