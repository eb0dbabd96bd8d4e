package com.ralviza.zuogecailing.model;

/**
 * 是否开启内购
 */
public class IsAiPay {
    private boolean isDiscplay;

    public boolean isDiscplay() {
        return isDiscplay;
    }
}
