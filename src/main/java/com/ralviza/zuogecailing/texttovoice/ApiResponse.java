/*
 * Generic response: isIssucc reports whether the request succeeded, and data carries the payload
 * of type T.
 */
package com.ralviza.zuogecailing.texttovoice;

/**
 * 次数接口的返回：issucc 表示请求是否成功
 */
public class ApiResponse<T> {
    private boolean issucc;
    private T data;

    public boolean isIssucc() {
        return issucc;
    }

    public T getData() {
        return data;
    }
}
