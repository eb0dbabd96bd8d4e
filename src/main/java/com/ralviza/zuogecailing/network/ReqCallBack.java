/*
 * Callback pair through which OkhttpManager returns either a typed result or an error message.
 */
package com.ralviza.zuogecailing.network;

public interface ReqCallBack<T> {

        /**
         * 响应成功
         */
        void onReqSuccess(T result);

        /**
         * 响应失败
         */
        void onReqFailed(String errorMsg);

}
