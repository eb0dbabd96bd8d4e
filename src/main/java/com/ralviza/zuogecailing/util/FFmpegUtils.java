package com.ralviza.zuogecailing.util;

import java.util.List;

public class FFmpegUtils {

    /**
     *
     * 合成特殊的声音
     */
    public static String[] getCompoundVoiceCmd(List<String> inputPaths, String outputPath, float musicVolume, float voiceVolume) {
        FileUtil.delFile(outputPath);

        // inputPaths must hold at least two paths: index 0 is the voice, scaled to half of
        // voiceVolume, so 1.0 gives 0.5; index 1 is the music at musicVolume. Output stops at the
        // shorter input.
        return new String[]{
                "ffmpeg",
                "-i", inputPaths.get(0),
                "-i", inputPaths.get(1),
                "-filter_complex", "[0:a]volume="+voiceVolume/2+"[a0];[1:a]volume="+musicVolume+"[a1];[a0][a1]amix=inputs=2:duration=shortest:dropout_transition=2",
                "-q:a", "1",
                "-acodec", "libmp3lame",
                "-y", outputPath
        };
    }



}
