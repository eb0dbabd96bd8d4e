// Stand-in for the Alibaba NUI speech SDK (not served by any registry): the option enums used
// when creating and initialising NativeNui.
package com.alibaba.idst.nui;

/**
 * Option values of the NUI SDK.
 */
public class Constants {

    private Constants() {
    }

    /** What a NativeNui instance does; this stand-in does speech synthesis only. */
    public enum ModeType {
        MODE_TTS
    }

    /** How much the SDK logs (accepted; this stand-in keeps no log). */
    public enum LogLevel {
        LOG_LEVEL_VERBOSE,
        LOG_LEVEL_DEBUG,
        LOG_LEVEL_INFO,
        LOG_LEVEL_WARNING,
        LOG_LEVEL_ERROR,
        LOG_LEVEL_NONE
    }
}
