/*
 * Turns text into speech with the NativeNui engine and either plays it live through an AudioPlayer
 * (audition mode) or writes it to the file at the bean's save path. Callers fill the bean from
 * getBean and then call startTts, which sets up the SDK on first use, applies parameters, opens
 * the output file when saving and starts synthesis. SDK event and data callbacks, along with the
 * player callbacks, update the shared mCurrentState field and post it through the Handler, whose
 * handleMessage turns each state code into a TtsCallBack call. ttsRelease tears down the SDK,
 * file, player and handler and nulls the bean.
 */
package com.quadalio.ttslibrary.ali;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quadalio.ttslibrary.AudioPlayer;
import com.quadalio.ttslibrary.AudioPlayerCallback;
import com.quadalio.ttslibrary.ParameterBean;
import com.quadalio.ttslibrary.callback.TtsCallBack;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeTtsCallback;
import com.alibaba.idst.nui.NativeNui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 阿里合成接口逻辑层
 */
public class AliTtsLogic {
    private String TAG = "";

    /**
     * Created in init and read by almost every step; isAudition, voice, speed, text and save path
     * set on it before startTts decide how that synthesis runs.
     */
    private ParameterBean bean; //合成所需的参数bean

    private NativeNui nativeNui;
    private AudioPlayer mAudioPlayer; // 音频播放
    /**
     * Non-null only after setParamTts opened a save file; startTts checks for null to see whether
     * opening failed.
     */
    private OutputStream output_file = null; // 数据保存
    private TtsCallBack ttsCallBack; // 回调接口返回数据

     // -1 失败
     // 0 初始态
     // 1 加载
     // 2 开始播放
     // 3 暂停播放
     // 4 播放完
     // 5, //开始合成
     // 6 //合成完成
    private volatile int mCurrentState = 0;
    /**
     * Set only when tts_initialize returns 0, after which startTts just reapplies parameters; if
     * it stays false, the next startTts tries ttsInit again.
     */
    private boolean isInit = false; // 初始化

    /**
     * 构造方法 初始化
     */
    public AliTtsLogic(){
        init();
    }

    /**
     * 获取配置bean
     */
    public ParameterBean getBean() {
        return bean;
    }

    /**
     * 获取当前状态
     */
    public int getmCurrentState() {
        return mCurrentState;
    }

    /**
     * 设置当前状态
     */
    public void setmCurrentState(int mCurrentState) {
        // Writes the state without posting a message, so ttsCallBack is not told about the change.
        this.mCurrentState = mCurrentState;
    }

    /**
     * 设置合成接口回调
     * @param callBack ttsCallBack
     */
    public void setTtsCallBack(TtsCallBack callBack) {
        this.ttsCallBack = callBack;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * TtsCallBack methods run there even when SDK callbacks arrive on other threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           Log.d("handleMessage ",""+msg.what);
            if(null != ttsCallBack) {
                // msg.what is the state code posted by onUpdateState: 0 and 4 both map to end(),
                // and 5 calls pause() before startMake().
                switch (msg.what) {
                    case 0:
                        ttsCallBack.end();
                        break;
                    case 1:
                        ttsCallBack.load();
                        break;
                    case 2:
                        ttsCallBack.start();
                        break;
                    case 3:
                        ttsCallBack.pause();
                        break;
                    case 4:
                        ttsCallBack.end();
                        break;
                    case 5: //开始合成
                        ttsCallBack.pause();
                        ttsCallBack.startMake();
                        break;
                    case 6: //合成完成
                        ttsCallBack.endMake();
                        // A finished save is moved on to state 4 here, on the handler's thread,
                        // after endMake() is sent.
                        mCurrentState = 4;
                        break;
                    case -1:
                        // The error text is read from the bean when the message is handled, not
                        // when it was posted.
                        ttsCallBack.error(""+bean.getError());
                        break;
                }
            }
        }
    };

    /**
     * AudioPlayer 播放状态回调
     */
    private AudioPlayerCallback audioPlayerCallback = new AudioPlayerCallback() {
        /**
         * 开始状态
         */
        @Override
        public void playStart() {
            // Playback start is reported as state 2 only when the player says so, not when
            // startTts sets state 1.
            mCurrentState = 2;
            onUpdateState();
            Log.d(""," mCurrentState "+mCurrentState);
        }
        @Override
        public void playOver() {
            Log.d("playOver", "");
            // The player is stopped before state 4 is posted, and the handler then calls end().
            mAudioPlayer.stop();
            mCurrentState = 4;
            onUpdateState();
        }
    };

    /**
     * 初始化数据
     */
    private void init() {
        nativeNui = new NativeNui(Constants.ModeType.MODE_TTS);
        // Passing audioPlayerCallback lets the player's start and finish update mCurrentState.
        mAudioPlayer = new AudioPlayer(audioPlayerCallback);
        // 初始化参数
        bean=new ParameterBean();
    }

    /**
     * 合成SDK初始化
     */
    private void ttsInit() {
        // 判断必要参数是否为空
        if (bean != null && !TextUtils.isEmpty(bean.getVoice())) {
            // Only runs with a non-empty voice. Otherwise isInit stays false, no parameters are
            // set and output_file stays null, so a save-mode startTts reports the file error.
            Log.d(TAG,bean.toString());
            // nativeNui.tts_initialize会返回初始化结果（0：成功， 非0：失败）。
            if (nativeNui.tts_initialize(new INativeTtsCallback() {
                @Override
                public void onTtsEventCallback(INativeTtsCallback.TtsEvent ttsEvent, String task_id, int ret_code) {
                    Log.i(TAG, "tts event:" + ttsEvent + " task id " + task_id + "" + ret_code);
                    if (ttsEvent == INativeTtsCallback.TtsEvent.TTS_EVENT_START) {
                        // In audition mode the player starts on the SDK start event; audio arrives
                        // later through onTtsDataCallback.
                        if (bean.isAudition()) { // 开始播放
                            mAudioPlayer.play();
                        }
                        Log.i("onTtsEventCallback", "start play");
                    } else if (ttsEvent == INativeTtsCallback.TtsEvent.TTS_EVENT_END) {
                        Log.i("onTtsEventCallback", "play end");
                        // In save mode the END event closes the stream but leaves the field set,
                        // so the next setParamTts sees it non-null and runs cancelTts and
                        // closeOutputFile before opening a new file.
                        if(!bean.isAudition()){//合成保存,关闭文件，合成音频结束后
                            try {
                                output_file.close();
                                // A write failure in onTtsDataCallback has already set -1, so END
                                // then posts the error instead of 6.
                                if (mCurrentState != -1) { // 写文件失败时报错误，不报合成完成
                                    mCurrentState = 6;
                                }
                                onUpdateState();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (ttsEvent == INativeTtsCallback.TtsEvent.TTS_EVENT_PAUSE) {
                        Log.i("onTtsEventCallback", "play pause");
                    } else if (ttsEvent == INativeTtsCallback.TtsEvent.TTS_EVENT_RESUME) {
                        Log.i("onTtsEventCallback", "play resume");
                    } else if (ttsEvent == INativeTtsCallback.TtsEvent.TTS_EVENT_ERROR) {
                        Log.i("onTtsEventCallback", "play error");
                        // Any SDK error sets the generic message, closes and nulls the save file,
                        // then posts -1.
                        mCurrentState=-1;
                        bean.setError("操作失败，请重试");
                        closeOutputFile();
                        onUpdateState();
                    }
                }

                @Override
                public void onTtsDataCallback(String info, int info_len, byte[] data) {
                    if (info.length() > 0) {
                        Log.i(TAG, "info: " + info);
                    }
                    if (data.length > 0) {
                        Log.i(TAG, "write:" + data.length);
                        // Each chunk goes to the file in save mode or to the player otherwise. A
                        // failed write only sets -1 and the error text, which are posted later by
                        // the END event.
                        if (!bean.isAudition()) {//合成 保存
                            try {
                                output_file.write(data);
                            } catch (IOException e) {
                                e.printStackTrace();
                                mCurrentState = -1;
                                bean.setError("操作失败，请重试");
                            }
                        } else {//播放
                            mAudioPlayer.setAudioData(data);
                        }
                    }
                }

                @Override
                public void onTtsVolCallback(int i) {
                    Log.i(TAG, "" + i);
                }
            }, genTicket(), Constants.LogLevel.LOG_LEVEL_VERBOSE, true) == 0) {
                // setParamTts runs whether or not initialization succeeded.
                isInit = true;
            }
            setParamTts();// 设置参数
        } else {
            Log.d(TAG,"bean 为null");
        }
    }

    /**
     * 参数设置
     */
    private void setParamTts() {
        // 判断是否为null
        if (bean == null)
            return;
        //音频采样率
        nativeNui.setparamTts("sample_rate", "16000");
        //发音人
        nativeNui.setparamTts("font_name", bean.getVoice());
        //是否生成字幕
        nativeNui.setparamTts("enable_subtitle", "1");
        //语速
        if (TextUtils.isEmpty(bean.getSpeed())) {
            // An empty speed falls back to "1".
            nativeNui.setparamTts("speed_level", "1");
        } else {
            nativeNui.setparamTts("speed_level",  bean.getSpeed());
        }
        //语调
        nativeNui.setparamTts("pitch_level",  "0");
        //音量
        nativeNui.setparamTts("volume",  "1.0");

        //这里选择合成音频保存
        if (!bean.isAudition()) {//合成类型才有保存
            // A file still set from an earlier save means that synthesis is cancelled and its
            // stream closed before a new one opens.
            if (output_file != null) { // 上一次合成的文件：先停掉那次合成，再关闭
                nativeNui.cancelTts("");
                closeOutputFile();
            }
            try {
                // Any existing file at the path is deleted and recreated, so each synthesis starts
                // with an empty file.
                File file = new File(bean.getSavePath()); // 设置保存路径
                //如果已有此文件，删除
                if (file.exists()) {
                    file.delete();
                }
                //文件不存在，创建
                if (!file.exists()) {
                    file.createNewFile();
                }

                String filePath = file.getAbsolutePath(); // 文件路径
                // 合成音频类型区分
                if (!TextUtils.isEmpty(filePath)) {
                    // The extension comes from the last dot in the whole absolute path.
                    // "/sdcard/a.wav" gives ".wav", so wav; "/sdcard/a.mp3" gives pcm;
                    // "/sdcard/out" has no dot, so pcm. A dot in a folder name, as in
                    // "/data/x.y/out", gives ".y/out", which is pcm.
                    String type = filePath.lastIndexOf(".") < 0 ? "" : filePath.substring(filePath.lastIndexOf("."));// 获取扩展名，没有扩展名按 pcm 保存
                    String encodeType = "pcm";
                    if (!TextUtils.isEmpty(type)) {
                        if (type.contains("wav")) {
                            encodeType = "wav";
                        } else {
                            encodeType = "pcm";
                        }
                    }

                    nativeNui.setparamTts("encode_type", encodeType);// 设置音频保存的编码格式，与保存的文件类型保持一致
                    output_file = new FileOutputStream(file);// 开启输出流写入文件
                }
            } catch (Exception e) {
                Log.d(TAG, "setParamTts: "+e.getMessage());
                e.printStackTrace(); // output_file 留空：startTts 报错，不开始合成
            }
        } else {
            nativeNui.setparamTts("encode_type", "pcm");// 播放暂时写pcm
        }
    }

    /**
     * 生成初始化所需的ticket信息
     */
    private String genTicket() {
        // Returns "" if building the JSON throws; only the length is logged.
        String result = "";
        try {
            JSONObject ticketJson = new JSONObject();
            ticketJson.put("app_key", "");
            ticketJson.put("token", bean.getToken());
            ticketJson.put("device_id", android.os.Build.SERIAL);
            ticketJson.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1");
            ticketJson.put("workspace", bean.getWorkPath());
            ticketJson.put("mode_type", "2");// 模式类型：语音合成
            result = ticketJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ticket 含有token，不输出具体内容
        Log.i(TAG, "UserContext length:" + result.length());
        return result;
    }

    /**
     * 播放状态更新
     */
    private void onUpdateState() {
        //通知刷新界面，消息带上发送时的状态
        handler.sendEmptyMessage(mCurrentState);
    }

    /**
     * 关闭合成保存的文件
     */
    private void closeOutputFile() {
        // The field is nulled even when close throws, so startTts then treats the file as not
        // open.
        if (output_file != null) {
            try {
                output_file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output_file = null;
        }
    }

    /**
     * 删除handler所有
     */
    private void handlerRelease() {
        // Drops any state messages still queued so none are handled after release.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * 播放管理释放
     */
    private void audioRelease(){
        // The callback is cleared before the player is released.
        ttsCallBack = null;
        mAudioPlayer.releaseAudioTrack();
        mAudioPlayer = null;
    }

    /**
     * sdk 释放
     */
    private void sdkRelease(){
        // Any running synthesis is cancelled before the engine is released.
        nativeNui.cancelTts("");
        nativeNui.tts_release();
        nativeNui = null;
    }

    /**
     * 开始合成
     */
    public void startTts() {

        // Empty text posts -1 with an empty error string before any SDK work.
        if (TextUtils.isEmpty(bean.getTxt())){
            mCurrentState = -1;
            bean.setError("");
            onUpdateState();
            return;
        }

        // 初始化状态
        if (!isInit) {
            // 初始化
            ttsInit();
        } else {
            // 设置参数
            setParamTts();
        }
        // Save mode needs the stream setParamTts opened; if it is null, the error is posted and
        // synthesis is not started.
        if (!bean.isAudition() && output_file == null) { // 保存文件没有打开
            mCurrentState = -1;
            bean.setError("文件保存失败，请重试");
            onUpdateState();
            return;
        }
        // Audition posts 1 (load) and waits for playStart to post 2. Save mode first calls
        // cancelTts, which only acts in states 1, 2, 3 or -1, then posts 5.
        if (bean.isAudition()){
            mCurrentState = 1;
            onUpdateState();
        } else {
            Log.d("", " mCurrentState "+mCurrentState);
            cancelTts();
            mCurrentState = 5;
            onUpdateState();
        }
        // Synthesis runs asynchronously, and its results arrive through the callbacks registered
        // in ttsInit.
        nativeNui.startTts("1", "", bean.getTxt());
    }

    /**
     * 停止取消合成 播放
     */
    public void cancelTts() {
        // In states 0, 4, 5 and 6 nothing happens, so a running save synthesis (state 5) is not
        // cancelled here.
        if(mCurrentState == 2 || mCurrentState == 1 || mCurrentState == 3 || mCurrentState == -1){
            Log.d("xxxxxxcancelTts ","cancelTts 1");
            nativeNui.cancelTts("");
            Log.d("xxxxxxcancelTts ","cancelTts 2");
            mAudioPlayer.stop();
            mCurrentState = 0;
            onUpdateState();
        }
    }

    /**
     * 暂停合成播放
     */
    public void pauseTts() {
        // Pause and resume act whatever the current state is; resume sets 2 directly without
        // waiting for playStart.
        nativeNui.pauseTts();
        mAudioPlayer.pause();
        mCurrentState = 3;
        onUpdateState();
    }

    /**
     * 恢复播放
     */
    public void resumeTts() {
        nativeNui.resumeTts();
        mAudioPlayer.play();
        mCurrentState = 2;
        onUpdateState();
    }

    /**
     * 释放资源
     */
    public void ttsRelease() {
        // The SDK is cancelled and released before the file and player its callbacks use are
        // closed, and the handler is cleared last.
        isInit = false; // 初始化状态
        // State 4 is set without being posted, since the handler is about to be cleared.
        mCurrentState = 4; // 释放资源
        sdkRelease();
        closeOutputFile();
        audioRelease();
        handlerRelease();
        // startTts reads the bean first, so the object cannot start synthesis again after release.
        bean = null;
    }
}
