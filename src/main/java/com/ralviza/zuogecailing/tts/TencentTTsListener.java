/*
 * Callbacks for synthesis: start, stop, file path result, progress value.
 */
package com.ralviza.zuogecailing.tts;

public interface TencentTTsListener {
    void start();
    void stop();
    void returnPath(String path);
    void returnProgress(int progress);
}
