/*
 * Generic response wrapper filled by Gson; callers read only its data field.
 */
package com.ralviza.zuogecailing.base;

/**
 * 接口返回的通用包装
 */
public class BaseBean<T> {
    private T data;

    public T getData() {
        return data;
    }
}
