/*
 * Builds signed form bodies for the server API. getRequestBody sorts the caller's parameters by
 * key and Base64-encodes each value to build a sign text ending in the shared key. It hashes that
 * text with SHA-1 and sends the raw values plus a hex "sign" field. The digest and the sorted map
 * are instance fields, so one instance should not sign two requests at once.
 */
package com.ralviza.zuogecailing.tool;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class MapToResponseUtils {

    /**
     * Appended as "&key=..." to every sign text; it is hashed but never sent as a form field.
     */
    private String key = "YOUR_SIGN_KEY";
    private MessageDigest messageDigest;

    private Map<String, String> resultMap;

    public MapToResponseUtils() {
        init();
    }

    /**
     * Called from the constructor; if SHA-1 is unavailable the digest stays null.
     */
    void init() {
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: {a:"hi", b:"x"} gives the sign text "a=aGk=&b=eA==&key=<key>". The form then
     * carries a=hi, b=x and sign=<hex SHA-1 of that text>.
     */
    public RequestBody getRequestBody(Map<String, String> infoMap) {
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        StringBuilder paramer = new StringBuilder();
        // Writes into the caller's map, so it gains a "sign" entry; it also keeps sortMapByKey
        // from ever seeing an empty map.
        infoMap.put("sign", null);
        resultMap = sortMapByKey(infoMap);

        boolean isFirst = true;
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            // Skips the null "sign" placeholder and any other null value, so they add nothing to
            // the sign text.
            if (entry.getValue() == null) continue;
            if (isFirst) {
                String value = entry.getValue();
                // Base64.DEFAULT wraps its output with line breaks; trim drops the trailing one,
                // and the replace below drops any inside long values.
                value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT).trim();
                paramer.append(entry.getKey()).append("=").append(value);
                isFirst = false;
            } else {
                paramer = new StringBuilder(paramer.toString().trim());
                String value = entry.getValue();
                value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT).trim();
                paramer.append("&").append(entry.getKey()).append("=").append(value);
            }
        }
        // The key always comes last, even if a parameter sorts after "key".
        paramer.append("&").append("key").append("=").append(key);

        paramer = new StringBuilder(paramer.toString().replace("\n", ""));
        paramer = new StringBuilder(paramer.toString().replace("\\s", ""));
        paramer = new StringBuilder(paramer.toString().replace("&sign=", ""));
        // changeDigest clears any leftover input, so the hash covers only this sign text.
        String signTxt = paramer.toString();
        //重置摘要后写入签名原文
        changeDigest();
        messageDigest.update(signTxt.getBytes());

        // 传递参数
        FormBody.Builder formBuilder = new FormBody.Builder();

        //遍历排序后的参数
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            String keys = entry.getKey();
            String value = entry.getValue();
            // Null values are sent as empty strings rather than dropped, unlike in the sign text.
            if (value == null) value = "";
            // digest() is called once, at the "sign" entry, and the sorted order puts that field
            // among the others alphabetically.
            if (keys.equals("sign")) {
                value = byte2hex(messageDigest.digest());//计算签名
            } else if (keys.equals("key")) {
                continue;
            }
            formBuilder.add(keys, value);
            Log.e("request：", "key:" + keys + "--value:" + value);
        }
        return formBuilder.build();
    }

    /**
     * 按key对map排序
     *
     * @param map
     * @return
     */
    private static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Null or empty input yields null, not an empty map.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<String, String>((s, s1) -> {
            // 按照key值升序
            return s.compareTo(s1);
        });
        sortMap.putAll(map);
        return sortMap;

    }

    /**
     * 获取UUID的MD5
     * **/
    public static String getUUID() {
        // Hex of a random UUID without dashes, hashed to 32 lowercase hex digits.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return getMD5(uuid, false);
    }
    /**
     * 重置摘要
     * **/
    public void changeDigest(){
        // digest() discards pending input and resets the instance; its returned hash is ignored.
        if(messageDigest!=null){
            messageDigest.digest();
        }
    }


    /**
     * Returns "" if MD5 is unavailable; upperCase chooses upper-case hex, false gives lower-case.
     */
    private static String getMD5(String string, boolean upperCase) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder hex = new StringBuilder();
        // Adding 256 turns a negative byte such as -1 into 255 ("ff"), and values below 16 get a
        // leading zero to keep two digits per byte.
        for (byte b : hash) {
            int i = b;
            if (i < 0) {
                i += 256;
            }
            if (i < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(i));
        }
        if (upperCase) {
            return hex.toString().toUpperCase();
        } else {
            return hex.toString().toLowerCase();
        }
    }

    /**
     * Lowercase hex, two digits per byte via the 0xFF mask; an empty array gives "".
     */
    public static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String tmp;
        for (int i = 0; i < b.length; i++) {
            tmp = Integer.toHexString(b[i] & 0xFF);
            if (tmp.length() == 1) {
                sb.append("0").append(tmp);
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString();
    }

}
