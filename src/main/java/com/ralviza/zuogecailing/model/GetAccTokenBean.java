/*
 * Mirrors a token response: a nested Token with user id, token id and expiry time, plus request
 * ids and an error message. The fields keep their capitalised names, and each has its own getter
 * and setter.
 */
package com.ralviza.zuogecailing.model;

import java.io.Serializable;

public class GetAccTokenBean implements Serializable {

    private Token Token;
    private String RequestId;
    private String ErrMsg;
    private String NlsRequestId;

    public Token getToken() {
        return Token;
    }

    public void setToken(Token Token) {
        this.Token = Token;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String RequestId) {
        this.RequestId = RequestId;
    }

    public String getErrMsg() {
        return ErrMsg;
    }

    public void setErrMsg(String ErrMsg) {
        this.ErrMsg = ErrMsg;
    }

    public String getNlsRequestId() {
        return NlsRequestId;
    }

    public void setNlsRequestId(String NlsRequestId) {
        this.NlsRequestId = NlsRequestId;
    }
    /**
     * The class is static so it can be built without an outer instance. It must be Serializable
     * itself, because serializing the outer bean includes it.
     */
    public static class Token implements Serializable {

        private String UserId;
        private String Id;
        /**
         * The expiry is kept as a String, so a caller must parse it before comparing it with the
         * current time.
         */
        private String ExpireTime;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getExpireTime() {
            return ExpireTime;
        }

        public void setExpireTime(String ExpireTime) {
            this.ExpireTime = ExpireTime;
        }
    }
}
