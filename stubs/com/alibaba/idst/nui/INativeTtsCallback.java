// Stand-in for the Alibaba NUI speech SDK (not served by any registry): the callback through
// which NativeNui reports synthesis events and audio.
package com.alibaba.idst.nui;

/**
 * Receives a synthesis task's events and audio data. See NativeNui for the threads they run on.
 */
public interface INativeTtsCallback {

    /** Synthesis task events. */
    enum TtsEvent {
        TTS_EVENT_START,
        TTS_EVENT_END,
        TTS_EVENT_CANCEL,
        TTS_EVENT_PAUSE,
        TTS_EVENT_RESUME,
        TTS_EVENT_ERROR
    }

    /** @param retCode 0, or an error code with TTS_EVENT_ERROR */
    void onTtsEventCallback(TtsEvent event, String taskId, int retCode);

    /** @param data the next piece of audio in the requested encode_type */
    void onTtsDataCallback(String info, int infoLen, byte[] data);

    /** @param vol loudness of the audio being produced */
    void onTtsVolCallback(int vol);
}
