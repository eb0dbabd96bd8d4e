package com.ralviza.zuogecailing.base;

/**
 * 接口返回的通用包装：code、msg 与数据
 */
public class BaseBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
