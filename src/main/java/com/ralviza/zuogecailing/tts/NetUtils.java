/*
 * Factory for Retrofit services that share a cached, logging OkHttp setup. Static fields are built
 * on first class use, so MyApplication.context must already be set. Each createService call builds
 * a client from the shared builder and pairs it with the given base URL.
 */
package com.ralviza.zuogecailing.tts;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralviza.zuogecailing.base.MyApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetUtils {
    /**
     * Shared across calls; settings added in createService pile up on this one builder.
     */
    private static OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
    /**
     * 10 MB disk cache in a "responses" subfolder of the app cache directory.
     */
    private static File httpCacheDirectory = new File(MyApplication.context.getCacheDir(), "responses");
    private static int cacheSize = 10 * 1024 * 1024; // 10 MB
    private static Cache cache = new Cache(httpCacheDirectory, cacheSize);
    /**
     * Lenient mode lets Gson accept JSON that strict parsing rejects.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();
    /**
     * Retrofit tries converters in the order added, and Observable return types come from the
     * RxJava2 adapter.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    //添加http访问情况
    private static HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.i("RetrofitLog", "RetrofitBack = " + message);
        }
    }).setLevel(HttpLoggingInterceptor.Level.BODY);

    public static <S> S createService(Class<S> serviceClass, String service) {
        // Connect and write time out after 10 seconds, reads after 30; BODY level logs full
        // requests and responses.
        OkHttpClient okHttpClient = okHttpClientBuilder.cache(cache)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLoggingInterceptor)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Retrofit requires the base URL to end in "/" for relative paths such as
        // "app/user.getprocess".
        Retrofit retrofit = builder.baseUrl(service).client(okHttpClient).build();
        return retrofit.create(serviceClass);
    }
}
