/*
 * Mutable holder for one synthesis request. TtsCaller fills the instance that AliTtsLogic hands
 * out and then starts synthesis. Speed is stored as text, for example a float 1.5 becomes "1.5".
 */
package com.quadalio.ttslibrary;

/**
 * 合成所需参数
 */
public class ParameterBean {
    private String voice;
    private String speed;
    private String token;
    private String txt;
    private String savePath;
    private String workPath;
    private String error;
    private boolean audition;

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getWorkPath() {
        return workPath;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * true：试听（边合成边播放）；false：合成保存
     */
    public boolean isAudition() {
        return audition;
    }

    public void setAudition(boolean audition) {
        this.audition = audition;
    }

    @Override
    public String toString() {
        // Leaves out token, txt, workPath and error, so a logged request never prints the token or
        // the text.
        return "ParameterBean{voice='" + voice + "', speed='" + speed + "', savePath='" + savePath
                + "', audition=" + audition + "}";
    }
}
