/*
 * Keeps one shared MediaPlayerUtils behind a lazily created singleton, and getInstance is
 * synchronized so two threads cannot each build one. init must run before the other calls. Until
 * then, and again after onRelease sets the helper to null, every call does nothing and isPlay
 * returns false.
 */
package com.ralviza.zuogecailing.media;

public class MediaPlayerManager {
    private static final String TAG = "MediaPlayerManager";

    private MediaPlayerUtils utils;
    private static MediaPlayerManager sManager;

    public static synchronized MediaPlayerManager getInstance() {
        if (sManager == null) {
            sManager = new MediaPlayerManager();
        }
        return sManager;
    }

    private MediaPlayerManager() {

    }

    public void init() {
        utils = new MediaPlayerUtils();
        utils.init();
    }

    public void setIMediaPlayer(IMediaPlayer iMediaPlayer) {
        if (null != utils) {
            utils.setiMediaPlayer(iMediaPlayer);
        }
    }

    public void onPlay(String path) {
        if (null != utils) {
            utils.onPlay(path);
        }
    }

    /**
     * This calls the helper's pause, the same as onPause, so the position is kept and a later
     * onPlay with the same path resumes.
     */
    public void onStop() {
        if (null != utils) {
            utils.onPause();
        }
    }

    public void onPause() {
        if (null != utils) {
            utils.onPause();
        }
    }

    public boolean isPlay() {
        if (null != utils) {
            return utils.isPlay();
        }
        return false;
    }

    /**
     * After this, init must be called again to get a fresh helper.
     */
    public void onRelease() {
        if (null != utils) {
            utils.onRelease();
            utils = null;
        }
    }
}
