/*
 * One voice artist. uname, nickname, image url and plat are read-only, while box is a flag that
 * can be set on each item.
 */
package com.ralviza.zuogecailing.model;

/**
 * 配音师：uname 为合成用的发音人，plat 为合成平台（"tx" 为腾讯，其它为阿里）
 */
public class TtsBean {
    private String uname;
    private String nickname;
    private String imgurl;
    private String plat;
    private boolean box;

    public String getUname() {
        return uname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getPlat() {
        return plat;
    }

    public boolean isBox() {
        return box;
    }

    public void setBox(boolean box) {
        this.box = box;
    }
}
