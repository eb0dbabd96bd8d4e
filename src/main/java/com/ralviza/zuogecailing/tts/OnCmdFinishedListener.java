/*
 * Callback with two outcomes: the command succeeded or it failed.
 */
package com.ralviza.zuogecailing.tts;

public interface OnCmdFinishedListener {
    void onSuccessfully();
    void onFailed();
}
