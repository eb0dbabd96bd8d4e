package com.ralviza.zuogecailing.media;

/**
 * Callbacks raised by MediaPlayerUtils. onStop is sent when playback pauses, not when it stops.
 */
public interface IMediaPlayer {
    void onPlay();//播放中
    void loading();//正在加载
    void onStop();//播放暂停
    void onCompletion();//播放完成
    void onError(String msg);//播放错误
}
