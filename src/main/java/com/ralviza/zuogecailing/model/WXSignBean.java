/*
 * Immutable key and value pair; both are fixed in the constructor and only read afterwards.
 */
package com.ralviza.zuogecailing.model;

/**
 * 微信支付签名的一个参数
 */
public class WXSignBean {
    private String key;
    private String value;

    public WXSignBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
