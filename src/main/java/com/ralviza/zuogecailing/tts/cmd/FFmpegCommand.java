/*
 * Builds FFmpeg command lines for audio and video jobs, as one string or as an argument array,
 * without running them. Every builder first deletes its output path with FileUtil.delFile, so the
 * delete happens when the command is built rather than when it runs, and no stale file from an
 * earlier job is left at that path. Some arrays begin with "ffmpeg" and others start directly at
 * the options, so each builder must be paired with the executor form it matches.
 */
package com.ralviza.zuogecailing.tts.cmd;

import android.util.Log;

import com.ralviza.zuogecailing.util.FileUtil;

public class FFmpegCommand {

    private static final String TAG = FFmpegCommand.class.getSimpleName();

    /**
     * 将 pcm文件 转成 wav 文件
     * -f：输入的格式
     * @param input pcm格式的音频文件路径
     * @param output wav文件输出的路径
     */
    public static String getPcmToWav(final String input, final String output) {
        FileUtil.delFile(output);
        // The input is read as raw signed 16-bit little-endian samples at 16000 Hz on one channel,
        // so one second is 16000 × 2 = 32000 bytes; PCM in any other rate or layout would play at
        // the wrong speed or pitch.
        return "ffmpeg -f s16le -ar 16000 -ac 1 -i " + input + " " + output;
    }

    /**
     * 复制音频文件
     */
    public static String[] getMusicCopyCmd(String inputPath, String outputPath) {
        FileUtil.delFile(outputPath);
        return new String[]{"ffmpeg", "-i", inputPath,outputPath};
    }

    /**
     * 图片合成视频
     */
    public static String[] getImgToVideoCmd(String operation, final String output) {
        FileUtil.delFile(output);
        // The concat demuxer reads operation as a list file, -vsync vfr keeps the frame timing
        // that list gives, and yuv420p is the widely playable pixel format; because the string is
        // split on single spaces, a path containing a space becomes two arguments.
        return ("ffmpeg -f concat -i " + operation + " -vsync vfr -pix_fmt yuv420p " + output).split(" ");
    }

    /**
     * 音频重采样
     */
    public static String[] getAudioResampleCmd(final String i, final String o) {
        FileUtil.delFile(o);
        // Converts the input to 16-bit little-endian PCM at 44100 Hz, with -y so FFmpeg overwrites
        // instead of prompting; this array has no "ffmpeg" element, unlike getAudioResampleCmd2.
        return new String[]{"-y", "-i", i, "-acodec", "pcm_s16le", "-ar", "44100", o};
    }

    /**
     * 音频重采样
     */
    public static String[] getAudioResampleCmd2(final String i, final String o) {
        FileUtil.delFile(o);
        return new String[]{"ffmpeg","-y", "-i", i, "-acodec", "pcm_s16le", "-ar", "44100", o};
    }

    /**
     * 修改某个音频文件的音量大小
     * ffmpeg -i input.mp3 -vcodec copy -af volume=10dB output.aac
     * <p>
     * 例如是增加10分贝，那么命令就是 volume=10dB
     * 减小十分贝，命令就是: volume=-10dB
     */
    public static String[] setMusicVolume(final String db, String operation, String outAudioPath) {
        FileUtil.delFile(outAudioPath);
        // Eight fixed slots: program, input, a video stream copy so any video track is not
        // re-encoded, then the volume filter and output.
        String[] commands = new String[8];
        commands[0] = "ffmpeg";
        commands[1] = "-i";
        commands[2] = operation;
        commands[3] = "-vcodec";
        commands[4] = "copy";
        commands[5] = "-af";
        // db must be a bare number because "dB" is appended here; passing "5dB" would give
        // "volume=5dBdB".
        commands[6] = "volume=" + db + "dB";
        commands[7] = outAudioPath;
        for (String command : commands) Log.i(TAG, "setMusicVolume: " + command);
        return commands;
    }

    /**
     * 视频合并
     */
    public static String getVideoConcat(final String operation, final String output) {
        FileUtil.delFile(output);
        // With -c copy nothing is re-encoded, so every segment listed in the concat file must
        // share codecs and stream parameters.
        return "ffmpeg -f concat -i " + operation + " -c copy " + output;
    }

    /**
     * 视频配音合并
     */
    public static String getDubConcat(final String operation, final String output) {
        FileUtil.delFile(output);
        return "ffmpeg -f concat -i " + operation + " -c copy " + output;
    }



    //视频截取
    public static String[] getVideoCutCmd(final String start, final String time, String input, String output) {
        FileUtil.delFile(output);
        // Placed after -i, -ss and -t act on the output: FFmpeg decodes from the beginning and
        // discards until start, then keeps time, so start "5" with time "10" keeps seconds 5 to
        // 15. Audio is copied while video, with no codec given, is re-encoded.
        String[] commands = new String[10];
        commands[0] = "ffmpeg";
        commands[1] = "-i";
        commands[2] = input;
        commands[3] = "-ss";
        commands[4] = start;
        commands[5] = "-t";
        commands[6] = time;
        commands[7] = "-acodec";
        commands[8] = "copy";
        commands[9] = output;
        for (String command : commands) Log.i(TAG, "getVideoAddMusicCmd: " + command);
        return commands;

    }


    //音频截取
    public static String[] getMusicCutCmd(final String start, final String time, String input, String output) {
        FileUtil.delFile(output);
        // Same cut as getVideoCutCmd but without "ffmpeg", so nine elements starting at "-i".
        String[] commands = new String[9];
        commands[0] = "-i";
        commands[1] = input;
        commands[2] = "-ss";
        commands[3] = start;
        commands[4] = "-t";
        commands[5] = time;
        commands[6] = "-acodec";
        commands[7] = "copy";
        commands[8] = output;
        for (String command : commands) Log.i(TAG, "getVideoAddMusicCmd: " + command);
        return commands;
    }

    //视频添加音乐
    public static String[] getVideoAddMusicCmd(String input, String input2, String output) {
        FileUtil.delFile(output);

        // With no -map, FFmpeg's default stream selection picks the video and audio streams across
        // both inputs; "-strict -2" permits experimental encoders and -y overwrites without
        // asking.
        String[] commands = new String[9];
        commands[0] = "ffmpeg";
        commands[1] = "-i";
        commands[2] = input;
        commands[3] = "-i";
        commands[4] = input2;
        commands[5] = "-strict";
        commands[6] = "-2";
        commands[7] = "-y";
        commands[8] = output;
        for (String command : commands) Log.i(TAG, "getVideoAddMusicCmd: " + command);
        return commands;
    }



    //视频添加音乐
    public static String[] getVideoAddMusicCmd2(final String operation, final String background, final String output) {
        FileUtil.delFile(output);

        // Both streams are copied rather than re-encoded, so the output container must accept the
        // input codecs as they are.
        String[] commands = new String[9];
        commands[0] = "-i";
        commands[1] = operation;
        commands[2] = "-i";
        commands[3] = background;
        commands[4] = "-vcodec";
        commands[5] = "copy";
        commands[6] = "-acodec";
        commands[7] = "copy";
        commands[8] = output;
        for (String command : commands) Log.i(TAG, "getVideoAddMusicCmd: " + command);
        return commands;
    }

    /**
     * 视频去声音
     *
     * @param videoInputPath  视频输入路径
     * @param videoOutputPath 视频输出路径,若文件存在会被覆盖
     */
    public static String[] getVideoAn(final String videoInputPath, final String videoOutputPath) {
        FileUtil.delFile(videoOutputPath);

        // -an drops audio and -vcodec copy keeps video unchanged; the split on spaces requires
        // both paths to be free of spaces.
        String cmd = "-y -i " + videoInputPath + " -an -vcodec copy " + videoOutputPath;
        return cmd.split(" ");
    }


    /**
     * 合成音乐和语音
     *
     * @param input1  输入的音频文件的路径1
     * @param input2  输入的音频文件的路径2
     * @param output 输出的音频文件的路径
     * @return ffmpeg的执行命令数组
     */
    public static String[] getCompoundAudioCmd(String input1, String input2, String output) {
        FileUtil.delFile(output);
        // amix makes the output as long as input1 (duration=first) and ramps volume over 2 seconds
        // when input2 ends earlier; -f mp3 forces MP3 whatever the output extension.
        String[] commands = new String[10];
        commands[0] = "ffmpeg";
        commands[1] = "-i";
        commands[2] = input1;
        commands[3] = "-i";
        commands[4] = input2;
        commands[5] = "-filter_complex";
        commands[6] = "amix=inputs=2:duration=first:dropout_transition=2";
        commands[7] = "-f";
        commands[8] = "mp3";
        commands[9] = output;
        for (String command : commands) Log.i(TAG, "getVideoAddMusicCmd: " + command);
        return commands;
    }



    /**
     * 合成音乐和语音
     *
     * @param input1  输入的音频文件的路径1
     * @param input2  输入的音频文件的路径2
     * @param output 输出的音频文件的路径
     * @return ffmpeg的执行命令数组
     */
    public static String[] getCompoundAudioCmd2(String input1, String input2, String output) {
        FileUtil.delFile(output);
        // Same filter and format as getCompoundAudioCmd, without the "ffmpeg" element.
        String[] commands = new String[9];
        commands[0] = "-i";
        commands[1] = input1;
        commands[2] = "-i";
        commands[3] = input2;
        commands[4] = "-filter_complex";
        commands[5] = "amix=inputs=2:duration=first:dropout_transition=2";
        commands[6] = "-f";
        commands[7] = "mp3";
        commands[8] = output;
        for (String command : commands) Log.i(TAG, "getVideoAddMusicCmd: " + command);
        return commands;
    }


}
