/*
 * Retrofit endpoint declarations for reporting a finished synthesis and for querying remaining
 * uses. Each call POSTs a caller-built body to a path relative to the base URL and returns a cold
 * Observable.
 */
package com.ralviza.zuogecailing.texttovoice;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TextToVoiceApi {

    /**
     * 合成结果提交
     */
    @POST("app/user.processconsume")
    Observable<ApiResponse<Object>> processConsume(
            @Body RequestBody requestBody
    );

    /**
     * 查询剩余次数
     */
    @POST("app/user.getprocess")
    Observable<ApiResponse<ConsumeResponse>> getProcess(
            @Body RequestBody requestBody
    );
}
