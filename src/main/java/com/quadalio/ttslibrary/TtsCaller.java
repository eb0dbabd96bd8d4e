/*
 * Single shared entry point for synthesis. Callers set voice, speed, token, save file and
 * callback, then audition or synthesis copies these into the request object of an AliTtsLogic and
 * starts it. start creates the AliTtsLogic when none exists and onRelease drops it, so a later
 * call gets a new one.
 */
package com.quadalio.ttslibrary;

import com.quadalio.ttslibrary.ali.AliTtsLogic;
import com.quadalio.ttslibrary.callback.TtsCallBack;

/**
 * 合成入口（单例）：保存发音人、语速、token 与保存文件，交给 AliTtsLogic 试听或合成
 */
public class TtsCaller {
    private static TtsCaller instance;

    private AliTtsLogic aliTtsLogic;
    /**
     * Kept here so that an AliTtsLogic created after setCallBack still receives it in initTts.
     */
    private TtsCallBack callBack;
    private String saveFile;
    private String voice;
    private String token;
    /**
     * Stays 1.0 unless setSpeed is called, and is handed on as the text "1.0".
     */
    private float speed = 1.0f;

    public static synchronized TtsCaller getInstance() {
        if (instance == null) {
            instance = new TtsCaller();
        }
        return instance;
    }

    public void initTts() {
        if (aliTtsLogic == null) {
            aliTtsLogic = new AliTtsLogic();
            aliTtsLogic.setTtsCallBack(callBack);
        }
    }

    public void setSaveFile(String saveFile) {
        this.saveFile = saveFile;
    }

    public void setCallBack(TtsCallBack callBack) {
        this.callBack = callBack;
        if (aliTtsLogic != null) {
            aliTtsLogic.setTtsCallBack(callBack);
        }
    }

    public void setSelectVoice(String voice) {
        this.voice = voice;
    }

    public String getVoice() {
        return voice;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 试听：边合成边播放
     */
    public void audition(String text) {
        start(text, true);
    }

    /**
     * 合成并保存到 saveFile，完成后回调 endMake
     */
    public void synthesis(String text) {
        start(text, false);
    }

    private void start(String text, boolean audition) {
        initTts();
        // The current job is cancelled before the shared request object is refilled for the new
        // text.
        aliTtsLogic.cancelTts();
        ParameterBean bean = aliTtsLogic.getBean();
        bean.setVoice(voice);
        bean.setSpeed(String.valueOf(speed));
        bean.setToken(token);
        bean.setSavePath(saveFile);
        bean.setTxt(text);
        bean.setAudition(audition);
        aliTtsLogic.startTts();
    }

    public void onRelease() {
        if (aliTtsLogic != null) {
            aliTtsLogic.ttsRelease();
            aliTtsLogic = null;
        }
    }
}
