package com.ralviza.zuogecailing.model;

/**
 * 是否开启内购（Api.isDiscplay 的返回，应用中没有调用）
 */
public class IsAiPay {
}
