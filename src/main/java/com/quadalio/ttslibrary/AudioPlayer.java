/*
 * Plays streamed 16 kHz mono 16-bit PCM through one AudioTrack. setAudioData only queues chunks,
 * and play starts a thread that polls the queue and writes each chunk to the track. That thread
 * calls playStart after the first chunk is written, and calls playOver once the queue has stayed
 * empty for DRAIN_MS after sound began. play and stop share a generation counter, so stop retires
 * a running thread without waiting for it. After releaseAudioTrack sets the track to null, play
 * and pause return at once.
 */
package com.quadalio.ttslibrary;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 播放流式合成的 PCM（16kHz、单声道、16 位）
 */
public class AudioPlayer {
    private static final int SAMPLE_RATE = 16000;
    // 已有声音后，队列空了这么久即视为数据用完
    private static final long DRAIN_MS = 500;

    private final AudioPlayerCallback callback;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private AudioTrack audioTrack;
    private volatile boolean playing;
    private volatile boolean paused;
    // 每次 play 换一代，旧的播放线程见代数变化即退出
    private volatile int generation;

    public AudioPlayer(AudioPlayerCallback callback) {
        this.callback = callback;
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is twice the larger of the platform minimum and 3200 bytes; 3200 bytes is 100
        // ms at 16000 samples of 2 bytes each.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 3200) * 2, AudioTrack.MODE_STREAM);
    }

    public void setAudioData(byte[] data) {
        queue.offer(data);
    }

    public void play() {
        if (audioTrack == null) {
            return;
        }
        // Resuming after a pause reuses the thread that is still running instead of starting
        // another.
        if (playing && paused) {
            paused = false;
            audioTrack.play();
            return;
        }
        if (playing) {
            return;
        }
        playing = true;
        paused = false;
        audioTrack.play();
        final int myGeneration = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                drain(myGeneration);
            }
        }, "AudioPlayer").start();
    }

    private void drain(int myGeneration) {
        boolean started = false;
        long lastData = System.nanoTime();
        while (playing && generation == myGeneration) {
            if (paused) {
                sleep();
                // Time spent paused does not count toward DRAIN_MS, so resuming after a long pause
                // does not end playback at once.
                lastData = System.nanoTime();
                continue;
            }
            byte[] data;
            try {
                data = queue.poll(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (data != null) {
                AudioTrack track = audioTrack;
                if (track == null || track.write(data, 0, data.length) < 0) {
                    return;
                }
                lastData = System.nanoTime();
                if (!started) {
                    started = true;
                    callback.playStart();
                }
            } else if (started && System.nanoTime() - lastData > TimeUnit.MILLISECONDS.toNanos(DRAIN_MS)) {
                // Reached only after sound began and the queue stayed empty past DRAIN_MS, for
                // example 500 ms with no chunk; before the first chunk, an empty queue never ends
                // the thread.
                playing = false;
                callback.playOver();
                return;
            }
        }
    }

    private void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }
    }

    public void pause() {
        if (audioTrack == null) {
            return;
        }
        paused = true;
        audioTrack.pause();
    }

    public void stop() {
        playing = false;
        paused = false;
        // The new generation stops the old thread at its next check, even if play runs again first
        // and sets playing back to true.
        generation++;
        queue.clear();
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.stop();
        }
    }

    public void releaseAudioTrack() {
        stop();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
