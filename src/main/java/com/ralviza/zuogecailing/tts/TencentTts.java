/*
 * Runs one Tencent Cloud TextToVoice request on a new thread for each speak call. It builds the
 * client from the endpoint property, sends the text with voice, speed, wav codec and a 16000 Hz
 * rate, decodes the Base64 Audio field of the Response object and writes the bytes to savePath.
 * The listener gets start on the calling thread, then on the main thread either
 * returnProgress(100) and returnPath, or stop after any failure.
 */
package com.ralviza.zuogecailing.tts;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.tencentcloudapi.common.CommonClient;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 腾讯云语音合成（TextToVoice）：合成结果保存为 wav，经 TencentTTsListener 在主线程回调
 */
public class TencentTts {
    private static final String TAG = "TencentTts";
    /**
     * 接口地址的设置项（系统属性），默认为腾讯云的地址
     */
    public static final String URL_PROPERTY = "tencent.tts.url";
    private static final String DEFAULT_URL = "https://tts.tencentcloudapi.com";

    private final TencentTTsListener listener;
    /**
     * Posting through the main looper means completion callbacks reach the listener on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TencentTts(TencentTTsListener listener) {
        this.listener = listener;
    }

    /**
     * @param text      SSML 文本
     * @param voiceType 音色
     * @param speed     语速 -2 到 2
     * @param savePath  保存地址
     */
    public void speak(final String text, final String voiceType, final int speed, final String savePath) {
        listener.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
                    int split = url.indexOf("://") + 3;
                    HttpProfile httpProfile = new HttpProfile();
                    httpProfile.setProtocol(url.substring(0, split));
                    httpProfile.setEndpoint(url.substring(split));
                    ClientProfile clientProfile = new ClientProfile();
                    clientProfile.setHttpProfile(httpProfile);
                    CommonClient client = new CommonClient("tts", "2019-08-23",
                            new Credential(TencentConstant.secretId, TencentConstant.secretKey), "ap-guangzhou", clientProfile);

                    JSONObject params = new JSONObject();
                    params.put("Text", text);
                    params.put("SessionId", UUID.randomUUID().toString());
                    // voiceType must be a decimal integer string; otherwise parseInt throws and
                    // the listener gets stop.
                    params.put("VoiceType", Integer.parseInt(voiceType));
                    params.put("Speed", speed);
                    params.put("Codec", "wav");
                    params.put("SampleRate", 16000);
                    params.put("ModelType", 1);
                    params.put("ProjectId", TencentConstant.appId);
                    JSONObject response = new JSONObject(client.call("TextToVoice", params.toString())).getJSONObject("Response");
                    byte[] audio = Base64.decode(response.getString("Audio"), Base64.DEFAULT);
                    try (FileOutputStream out = new FileOutputStream(savePath)) {
                        out.write(audio);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // No partial progress is reported; 100 comes once, just before the
                            // path.
                            listener.returnProgress(100);
                            listener.returnPath(savePath);
                        }
                    });
                } catch (Exception e) {
                    // Network, parsing and file errors all end in the same stop call, which
                    // carries no message.
                    Log.e(TAG, "TextToVoice failed", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.stop();
                        }
                    });
                }
            }
        }).start();
    }
}
