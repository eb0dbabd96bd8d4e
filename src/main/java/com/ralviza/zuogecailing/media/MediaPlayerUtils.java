/*
 * Drives a single Android MediaPlayer as a toggle player for one path at a time. It tracks its own
 * state in mCurrentState and reports each change to an optional IMediaPlayer listener. init
 * creates the player and wires the prepared, completion and error listeners, so it must run before
 * onPlay. onPlay either reloads through loadPath, whose asynchronous prepare starts playback later
 * in mOnPreparedListener, or toggles pause and start on the loaded path. onRelease drops the
 * listener and releases the player, and the instance then needs init again.
 */
package com.ralviza.zuogecailing.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

public class MediaPlayerUtils {
    private String TAG = "MediaPlayerUtils";
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int STATE_NULLFILE = -2;
    /**
     * onPlay reads this to choose between reloading and toggling. IDLE, NULLFILE and ERROR force a
     * reload, whatever the path.
     */
    public int mCurrentState = STATE_IDLE;
    private MediaPlayer mMediaPlayer;
    /**
     * Holds the last path given to onPlay or setPath, and the next onPlay argument is compared
     * with it.
     */
    private String path;
    /**
     * Each callback site checks for null, so running without a listener is allowed.
     */
    private IMediaPlayer iMediaPlayer;

    public void init() {
        mMediaPlayer = new MediaPlayer();
        // STREAM_MUSIC ties playback to the media volume.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //设置播放源准备就绪监听事件
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        //设置播放完成监听事件
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        //设置播放错误监听事件
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
    }

    public void setiMediaPlayer(IMediaPlayer iMediaPlayer) {
        this.iMediaPlayer = iMediaPlayer;
    }

    /**
     * This only records the path and loads nothing. Loading happens only through onPlay.
     */
    public void setPath(String path) {
        if (mCurrentState == STATE_IDLE || !this.path.equals(path)) {
            this.path = path;
        }
    }

    /**
     * Acts as a toggle. The first call, a new path or a retry after an error loads and plays it.
     * The same path pauses while playing and resumes when paused or completed. While preparing,
     * the same path does nothing.
     */
    public void onPlay(String path) {
        if (mCurrentState == STATE_IDLE || mCurrentState == STATE_NULLFILE || mCurrentState == STATE_ERROR || !this.path.equals(path)) {
            this.path = path;
            loadPath();
        } else {
            if (mCurrentState == STATE_PLAYING) {
                onPause();
            } else if (mCurrentState == STATE_COMPLETED || mCurrentState == STATE_PAUSED) {
                onStart();
            }
        }
    }


    private void loadPath() {
        if (!TextUtils.isEmpty(path)) {
            try {
                // The state becomes PREPARING before the player is touched. A repeated onPlay with
                // the same path during preparation then matches neither toggle branch and does
                // nothing.
                mCurrentState = STATE_PREPARING;
                if (iMediaPlayer != null) {
                    iMediaPlayer.loading();
                }
                // reset returns the player to its idle state from any state, which setDataSource
                // requires. Without it, a second load on the same player would fail.
                mMediaPlayer.reset();//重置播放对象
                mMediaPlayer.setDataSource(path);//设置播放资源地址
                // This returns at once. Playback begins in mOnPreparedListener, or
                // mOnErrorListener fires.
                mMediaPlayer.prepareAsync();//准备异步播放
            } catch (IOException e) {
                e.printStackTrace();
                // ERROR makes the next onPlay reload even if the path is the same.
                mCurrentState = STATE_ERROR;
                if (iMediaPlayer != null) {
                    iMediaPlayer.onError("播放失败，请重试");
                }
            }
        } else {
            // An empty or null path loads nothing and stops what was playing. The listener gets an
            // error, and the next onPlay loads whatever path it is given.
            mMediaPlayer.reset();
            mCurrentState = STATE_NULLFILE;
            if (iMediaPlayer != null) {
                iMediaPlayer.onError("这不是一个正确的音频文件");
            }
        }
    }

    private void onResume() {
        if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
        }
    }

    private void onStart() {
        // The isPlaying guard turns a repeated call into a no-op. From COMPLETED, start plays the
        // track again from the beginning.
        if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (iMediaPlayer != null) {
                iMediaPlayer.onPlay();
            }
        }
    }

    /**
     * This behaves exactly like onPause.
     */
    public void onUnbind() {
        onPause();
    }

    public void onPause() {
        // Pausing only while playing means a player that is preparing or idle gets no PAUSED state
        // and no onStop callback.
        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {

            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (iMediaPlayer != null) {
                iMediaPlayer.onStop();
            }
        }
    }

    public boolean isPlay() {
        return mMediaPlayer.isPlaying();
    }

    public void onRelease() {
        if (null != mMediaPlayer) {
            // The listener is dropped first, so no callback reaches the caller once release has
            // begun.
            iMediaPlayer = null;
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            // A released MediaPlayer cannot be reused, so the field is cleared and only init can
            // make a new one.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // This runs when prepareAsync finishes, and it is what turns a load into playback. The
            // listener moves from loading to onPlay here.
            mp.start();//开始播放
            mCurrentState = STATE_PLAYING;
            if (iMediaPlayer != null) {
                iMediaPlayer.onPlay();
            }
        }
    };


    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mCurrentState = STATE_ERROR;
            if (iMediaPlayer != null) {
                iMediaPlayer.onError("播放失败，请重试");
            }
            // Handled: the state stays ERROR (no completion call), so the next onPlay reloads.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // COMPLETED lets the next onPlay with the same path restart through onStart instead of
            // loading again.
            mCurrentState = STATE_COMPLETED;
            if (iMediaPlayer != null) {
                iMediaPlayer.onCompletion();
            }
        }
    };

}
