/*
 * Receives loading, playback, error and save-to-file events from synthesis.
 */
package com.quadalio.ttslibrary.callback;

/**
 * 合成与播放状态回调（主线程）
 */
public interface TtsCallBack {
    void load();

    void start();

    void pause();

    void end();

    void error(String msg);

    void startMake();

    void endMake();
}
