/*
 * Integer codes for playback and synthesis status updates. Playback codes use 200–204, synthesis
 * results and progress 300–303, and synthesis failure 400. Each value is distinct, so one handler
 * can switch on them.
 */
package com.ralviza.zuogecailing.tts;

public interface TtsConstant {
    //播放相关
    public static final int UI_CHANGE_PLAY_START = 200;
    public static final int UI_CHANGE_BUFFER_PROGRESS = 201;
    public static final int UI_CHANGE_PLAY_SUC = 202;
    public static final int UI_CHANGE_PALY_FAILD = 203;
    public static final int UI_CHANGE_ALI_PROGRESS = 204;

    //合成相关
    public static final int UI_CHANGE_COMP_SUC = 300;
    public static final int UI_CHANGE_SPEAK_PROGRESS = 301;
    public static final int UI_CHANGE_BAIDU_COMP_SUC = 302;
    public static final int UI_CHANGE_HCI_COMP_SUC = 303;
    public static final int UI_CHANGE_COMP_FAILD = 400;


}
