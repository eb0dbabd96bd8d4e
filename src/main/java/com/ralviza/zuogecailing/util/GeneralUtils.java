/*
 * Builds request data: a JSON object from parallel key and value arrays, MD5 digests, a timestamp
 * in seconds, a random nonce, and the signature for a WeChat app payment request, which uses the
 * merchant key held in this class.
 */
package com.ralviza.zuogecailing.util;

import com.ralviza.zuogecailing.model.WXSignBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GeneralUtils {
    //微信商户平台的 API 密钥
    private static final String WX_API_KEY = "YOUR_WX_API_KEY";

    /**
     * 键值对组成 JSON 字符串
     */
    public static String getJson(String[] keys, String[] values) {
        JSONObject object = new JSONObject();
        try {
            // keys drives the loop, so values must be at least as long; a repeated key keeps its
            // last value.
            for (int i = 0; i < keys.length; i++) {
                object.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String toMd5(String str) {
        return MD5.MD532(str);
    }

    /**
     * 秒级时间戳
     */
    public static long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static String genNonceStr() {
        return MD5.MD532(String.valueOf(new Random().nextLong()));
    }

    /**
     * 微信 APP 支付签名：参数按键名排序拼成 k=v&...&key=密钥，取 MD5 大写
     */
    public static String genAppSign(List<WXSignBean> params) {
        List<WXSignBean> sorted = new ArrayList<>(params);
        // A copy is sorted, so the caller's list keeps its order; e.g. keys noncestr and appid
        // give "appid=..&noncestr=..&key=...", which is then hashed and upper-cased.
        Collections.sort(sorted, (a, b) -> a.getKey().compareTo(b.getKey()));
        StringBuilder sb = new StringBuilder();
        for (WXSignBean bean : sorted) {
            sb.append(bean.getKey()).append('=').append(bean.getValue()).append('&');
        }
        sb.append("key=").append(WX_API_KEY);
        return MD5.MD532(sb.toString()).toUpperCase();
    }
}
