/*
 * Paths of the app folders on external storage, all under ROOT_PATH, plus the fixed file that each
 * synthesis writes to.
 */
package com.ralviza.zuogecailing.constants;

import android.os.Environment;

/**
 * 应用的文件夹与合成文件
 */
public class Constants {
    /**
     * Each folder path ends with a slash, so a file name can be appended directly.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zuogecailing/";
    //作品
    public static final String WORKS_PATH = ROOT_PATH + "works/";
    //试听时的临时混音
    public static final String TEMP_PATH = ROOT_PATH + "temp/";
    //背景音乐
    public static final String BACKDROP_PATH = ROOT_PATH + "backdrop/";
    //铃声
    public static final String RingFile = ROOT_PATH + "ring/";
    //缓存
    public static final String CACHE_PATH = ROOT_PATH + "cache/";
    //合成文件：wav 格式，AliTtsLogic 按扩展名保存为 wav，ffmpeg 与 MediaPlayer 都能读
    public static final String mp3 = CACHE_PATH + "synthesis.wav";
}
