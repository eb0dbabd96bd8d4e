/*
 * Runs audio edits (cut, volume change, mixing, re-encoding and concatenation) as FFmpeg command
 * lines, and reports their progress and outcome as Android Handler messages. initFFmpeg stores the
 * two handlers and loads the binary, and it has to run first, because every edit method returns at
 * once while ffmpeg is null. Each edit method sets the shared static type and musicTime, builds
 * its argument array and passes it to execFFmpeg. The execute callbacks then post start, progress,
 * failure, success and finish messages whose arg1 is type and whose obj is usually the output
 * path. Because type and musicTime are static, they hold the values set by the most recent edit
 * call.
 */
package com.ralviza.zuogecailing.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.ralviza.zuogecailing.base.MyApplication;
import com.ralviza.zuogecailing.constants.Constants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicEditUtils {

    /**
     * Null until initFFmpeg runs, and null again after an unsupported-device error.
     */
    private static FFmpeg ffmpeg;

    private static Handler musicShowHandler;//显示音频处理状态（完成，成功，失败等）
    private static Handler musicProHandler;//处理liveActivity中的音频loading

    /**
     * This is the divisor for progress percentages. Every edit method sets it for its own job.
     */
    private static int musicTime = 100;//当前处理音频的总时长（秒）
    /**
     * Job code copied into arg1 of every message: 101 cut, 102 volume, 103 mix or re-encode, 104
     * concatenation; getStringByMsg maps it back to a label.
     */
    private static int type;

    //事件常量
    public static int start = 100;
    /**
     * msg.what values for musicShowHandler run from start (100) to finish (104); musicProHandler
     * gets its own bare codes 100 and 101, which are separate from these.
     */
    public static int progress = 101;
    public static int faile = 102;
    public static int success = 103;
    public static int finish = 104;

    /**
     * 初始化FFmpeg
     *
     * @param musicShowHandler 显示音频处理状态的handler（完成，成功，失败等）
     * @param musicProHandler  处理liveActivity中的音频loading的handler
     */
    public static void initFFmpeg(Handler musicShowHandler, Handler musicProHandler) {
        //保存handler
        MusicEditUtils.musicShowHandler = musicShowHandler;
        MusicEditUtils.musicProHandler = musicProHandler;
        //获取ffmpeg的实例
        ffmpeg = FFmpeg.getInstance(MyApplication.context);
        // If the device is unsupported, ffmpeg is set back to null, so the edit methods do nothing.
        try {
            //加载库
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.i("LogUtils", "onStart: ");
                }

                @Override
                public void onFailure() {
                    // A failed load is only logged, so ffmpeg stays non-null and later edit calls
                    // still reach execute.
                    Log.i("LogUtils", "onFailure: ");
                }

                @Override
                public void onSuccess() {
                    Log.i("LogUtils", "onSuccess: ");
                }

                @Override
                public void onFinish() {
                    Log.i("LogUtils", "onFinish: ");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            ffmpeg = null;
        }
    }

    /**
     * 执行命令监听器
     *
     * @param cmd 命令
     */
    private static void execFFmpeg(final String[] cmd) {
        try {
            // execute returns at once and the callbacks below run as the binary reports; if a
            // command is already running, the catch block handles the call instead.
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.i("LogUtils", "onStart: ");
                    Message msg = new Message();
                    msg.what = start;
                    msg.arg1 = type;
                    // The output path is second to last because every command built here ends with
                    // newMusic followed by -y.
                    msg.obj = cmd[cmd.length - 2];
                    musicShowHandler.sendMessage(msg);
                }

                @Override
                public void onProgress(String message) {
                    //切割字符串
                    StringBuffer mes = new StringBuffer(message);
                    // The local start and progress shadow the static event fields, which is why
                    // the message below names MusicEditUtils.progress; FFmpeg progress lines carry
                    // "time=HH:MM:SS.xx", and the eight characters after "time=" are parsed.
                    int start = mes.indexOf("time");
                    // Makes sure the eight-character slice exists; when "time" is absent, indexOf
                    // gives -1 and the slice is taken from near the start of the line.
                    if (mes.length() < start + 13) {
                        //字符串长度不足，不执行计算
                        return;
                    }
                    int progress = 0;
                    try {
                        // Example: time=00:01:30.50 with musicTime 180 gives 90 * 100 / 180 = 50.
                        // A slice that doesn't parse, or a musicTime of 0 (division by zero),
                        // throws into the empty catch, so 0 is sent.
                        progress = getIntByString(mes.substring(start + 5, start + 13)) * 100 / musicTime;
                    } catch (Exception e) {
                    }
                    Message msg = new Message();
                    msg.what = MusicEditUtils.progress;
                    msg.arg1 = type;
                    msg.obj = progress;
                    musicShowHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String message) {
                    Log.e("socialsdk", "onFailure: " + message);
                    Message msg = new Message();
                    msg.what = faile;
                    msg.arg1 = type;
                    msg.obj = cmd[cmd.length - 2];
                    musicShowHandler.sendMessage(msg);
                    // On failure, musicProHandler also gets code 100; onFinish is the only other
                    // callback that writes to it, with 101.
                    musicProHandler.sendEmptyMessage(100);
                }

                @Override
                public void onSuccess(String message) {
                    Log.i("LogUtils", "onSuccess: " + message);
                    Message msg = new Message();
                    msg.what = success;
                    msg.arg1 = type;
                    msg.obj = cmd[cmd.length - 2];
                    musicShowHandler.sendMessage(msg);
                }

                @Override
                public void onFinish() {
                    Log.i("LogUtils", "onFinish: ");
                    Message msg = new Message();
                    msg.what = finish;
                    msg.arg1 = type;
                    msg.obj = cmd[cmd.length - 2];
                    // Code 101 goes to musicProHandler before the finish message reaches
                    // musicShowHandler.
                    musicProHandler.sendEmptyMessage(101);
                    musicShowHandler.sendMessage(msg);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Here no finish message or musicProHandler code is sent, and the failure message
            // carries no output path in obj.
            Log.i("LogUtils", "catch: " + e.getMessage());
            // Handle if FFmpeg is already running
            Message msg = new Message();
            msg.what = faile;
            msg.arg1 = type;
            musicShowHandler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * 切割音频
     *
     * @param music     音频地址
     * @param hashMap   参数
     * @param newMusic  新音频地址
     */
    public static void cutMusics(String music, HashMap<String, String> hashMap, String newMusic) {
        if (ffmpeg == null) {
            return;
        }
        // The "duration" value goes through getIntByString, so it must be written "HH:MM:SS".
        // Otherwise musicTime becomes 0.
        musicTime = getIntByString(hashMap.get("duration"));
        type = 101;
        // startTime goes to -ss unchanged; -acodec copy keeps the audio stream without re-encoding
        // and -vn drops any video.
        String startTime = hashMap.get("startTime");
        String duration = hashMap.get("duration");
        //执行命令
        String[] cmd = new String[]{"-i", music, "-vn", "-acodec", "copy", "-ss", startTime, "-t", duration, newMusic, "-y"};
        // The joined text is used only for the log; FFmpeg receives the array itself.
        StringBuffer cmdText = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            cmdText.append(cmd[i] + " ");
        }
        Log.e("MusicEditUtils", "cutMusics    " + cmdText);
        execFFmpeg(cmd);
    }

    /**
     * 降低音量
     *
     * @param music     音频地址
     * @param voice   音量
     * @param newMusic  新音频地址
     */
    public static void downMusicVoice(String music, int voice, String newMusic) {
        if (ffmpeg == null) {
            return;
        }

        // This blocks while MediaPlayer prepares the file; a file it can't open yields 0, so every
        // progress report becomes 0.
        musicTime = getTimeByPath(music);

        // voice is passed to FFmpeg's -vol option, where 256 means unchanged volume.
        type = 102;
        //执行命令
        String[] cmd = new String[]{"-i", music, "-vol", "" + voice, newMusic, "-y"};
        StringBuffer cmdText = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            cmdText.append(cmd[i] + " ");
        }
        Log.e("MusicEditUtils", "downMusicVoice    " + cmdText);
        execFFmpeg(cmd);
    }

    /**
     * 混合音乐
     *
     * @param music    音频1地址
     * @param music2   音频2地址
     * @param newMusic 合并后音频地址
     */
    public static void remixMusics(String music, String music2, String newMusic) {
        if (ffmpeg == null) {
            return;
        }
        // Only the first input's length is used, in line with duration=first in the amix filter,
        // which ends the mix when the first input ends.
        musicTime = getTimeByPath(music);
        type = 103;
        //执行命令
        String[] cmd = new String[]{"-i", music, "-i", music2, "-filter_complex", "amix=inputs=2:duration=first:dropout_transition=2", "-f", "mp3", newMusic, "-y"};
        StringBuffer cmdText = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            cmdText.append(cmd[i] + " ");
        }
        Log.e("MusicEditUtils", "remixMusics    " + cmdText);
        execFFmpeg(cmd);
    }

    public static void lowVoice(String music, String newMusic) {
        if (ffmpeg == null) {
            return;
        }
        musicTime = getTimeByPath(music);
        // Uses code 103, the same as remixMusics, so getStringByMsg gives it the mix label; the
        // command re-encodes to 192k stereo MP3 at 44100 Hz.
        type = 103;
        //执行命令
        String[] cmd = new String[]{"-i", music, "-b:a", "192k", "-acodec", "mp3", "-ar", "44100", "-ac", "2", newMusic, "-y"};
        StringBuffer cmdText = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            cmdText.append(cmd[i] + " ");
        }
        Log.e("MusicEditUtils", "lowVoice    " + cmdText);
        execFFmpeg(cmd);
    }

    /**
     * 拼接音频
     *
     * @param list     拼接前音频地址全部
     * @param newMusic 新音频地址
     */
    public static void splicingMusics(ArrayList<String> list, String newMusic) {
        if (ffmpeg == null) {
            return;
        }
        type = 104;
        // The divisor is the sum of all input lengths, e.g. 60 s + 95 s gives 155; inputs that
        // fail to open add 0.
        musicTime = 0;
        for (int i = 0; i < list.size(); i++) {
            musicTime += getTimeByPath(list.get(i));
        }
        //构建文本
        FileUtil.createNewFile(Constants.CACHE_PATH + "musicList.txt");
        // Builds one concat-demuxer line per input in the form file '<path>', ended with CRLF.
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            str += "file '" + list.get(i) + "'\r\n";
        }
        try {
            File txtFile = new File(Constants.CACHE_PATH + "musicList.txt");
            // The write starts at the file's current length, so an existing list is removed and
            // recreated first rather than appended to.
            if (txtFile.exists()) {
                FileUtil.delFile(Constants.CACHE_PATH + "musicList.txt");
                txtFile.getParentFile().mkdirs();
                txtFile.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(txtFile, "rwd");
            raf.seek(txtFile.length());
            raf.write(str.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
        //执行命令
        String[] cmd = new String[]{"-f", "concat", "-safe", "0", "-i", Constants.CACHE_PATH + "musicList.txt", "-ac", "2", "-ar", "16000", "-ab", "44100", "-vol", "500", newMusic, "-y"};
        StringBuffer cmdText = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            cmdText.append(cmd[i] + " ");
        }
        Log.e("MusicEditUtils", "splicingMusics    " + cmdText);
        // -safe 0 lets the concat list hold absolute paths; the output is stereo at 16000 Hz with
        // -vol 500.
        execFFmpeg(cmd);
    }

    /**
     * 字符串转时间（秒）int
     *
     * @param time 字符串时间
     */
    public static int getIntByString(String time) {
        // Only "HH:MM:SS" strings are parsed. Any other input, such as a plain number of seconds,
        // returns 0. Example: "01:02:03" gives 3723.
        if (time.split(":").length < 3) {
            return 0;
        }
        String[] times = time.split(":");
        // Fields after the third are ignored, and a non-integer field such as "03.5" throws
        // NumberFormatException to the caller.
        return Integer.parseInt(times[0]) * 60 * 60 + Integer.parseInt(times[1]) * 60 + Integer.parseInt(times[2]);
    }

    /**
     * 获取时间长度
     *
     * @param url 音频路径
     */
    public static int getTimeByPath(String url) {
        //耗时操作
        int time = 0;
        // prepare() is synchronous, so this blocks the calling thread; the duration is truncated
        // to whole seconds, e.g. 183500 ms gives 183.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
            mp.prepare();
            //长度单位为毫秒，seconds单位为秒，因此除以1000
            time = mp.getDuration() / 1000;
            //释放
            mp.release();
        } catch (IOException e) {
            // Only IOException is caught here: 0 is returned and the player is still released.
            e.printStackTrace();
            mp.release();
        }
        return time;
    }

    /**
     * 音频处理类型
     *
     * @param msg 消息集合
     * @return 音频说明
     */
    public static String getStringByMsg(Message msg) {
        String s = "";
        // Reads arg1, the type copied into every message; any value other than 101 to 104 gives an
        // empty string.
        switch (msg.arg1) {
            case 101:
                s = "切割音乐";
                break;
            case 102:
                s = "降低音量";
                break;
            case 103:
                s = "混合音乐";
                break;
            case 104:
                s = "拼接音乐";
                break;
        }
        return s;
    }
}
