/*
 * Playback events from AudioPlayer, both delivered on its playback thread.
 */
package com.quadalio.ttslibrary;

/**
 * AudioPlayer 播放状态（播放线程中回调）
 */
public interface AudioPlayerCallback {
    void playStart();

    void playOver();
}
