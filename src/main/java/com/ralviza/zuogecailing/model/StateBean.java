/*
 * A Serializable bean of strings for a status response: id, code, message, upload and create
 * states, a user phone and yzm. Every value, including code and the states, is a String, so
 * callers must compare them as text and not as numbers. A field that is never set stays null.
 */
package com.ralviza.zuogecailing.model;

import java.io.Serializable;

public class StateBean implements Serializable {

    private String Id;
    private String code;
    private String msg;
    private String UploadState;
    private String User_Phone;
    private String CreateState;
    private String yzm;

    public String getUser_Phone() {
        return User_Phone;
    }

    public void setUser_Phone(String User_Phone) {
        this.User_Phone = User_Phone;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUploadState() {
        return UploadState;
    }

    public void setUploadState(String UploadState) {
        this.UploadState = UploadState;
    }

    public String getCreateState() {
        return CreateState;
    }

    public void setCreateState(String CreateState) {
        this.CreateState = CreateState;
    }

    public String getYzm() {
        return yzm;
    }

    public void setYzm(String yzm) {
        this.yzm = yzm;
    }
}
