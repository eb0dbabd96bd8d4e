/*
 * Constants for the cloud speech service: app id and secret key pair.
 */
package com.ralviza.zuogecailing.tts;

public interface TencentConstant {

    int appId = 0; // 要使用的APP ID

    /**
     * 密钥 SecretKey
     */
    String secretId = "YOUR_SECRET_ID";
    String secretKey = "YOUR_SECRET_KEY";
}
