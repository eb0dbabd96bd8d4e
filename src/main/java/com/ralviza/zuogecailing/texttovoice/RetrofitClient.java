/*
 * Builds the two usage calls on a common body. userParams supplies the app name and the phone
 * stored under cailingcus_tom, and processConsume adds the submitted text as content. Each call
 * goes through a service that createService makes for that request.
 */
package com.ralviza.zuogecailing.texttovoice;

import com.ralviza.zuogecailing.base.MyApplication;
import com.ralviza.zuogecailing.tool.MapToResponseUtils;
import com.ralviza.zuogecailing.tts.NetUtils;
import com.ralviza.zuogecailing.util.DataHelper;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 合成次数接口：查询当日剩余字数、提交合成字数
 */
public class RetrofitClient {
    public static final String BASE_URL = "http://process.voice-resources.example/";

    /**
     * Calls createService on every request; nothing is cached in this class.
     */
    private static TextToVoiceApi getApi() {
        return NetUtils.createService(TextToVoiceApi.class, BASE_URL);
    }

    /**
     * 应用名与登录的手机号
     */
    private static Map<String, String> userParams() {
        Map<String, String> map = new HashMap<>();
        map.put("appname", "做个彩铃");
        map.put("phone", DataHelper.getStringSF(MyApplication.context, "cailingcus_tom"));
        return map;
    }

    public static Observable<ApiResponse<ConsumeResponse>> getProcess() {
        return getApi().getProcess(new MapToResponseUtils().getRequestBody(userParams()));
    }

    public static Observable<ApiResponse<Object>> processConsume(String content) {
        // A new map is made for each call, so adding content here never affects getProcess
        // requests.
        Map<String, String> map = userParams();
        map.put("content", content);
        return getApi().processConsume(new MapToResponseUtils().getRequestBody(map));
    }
}
