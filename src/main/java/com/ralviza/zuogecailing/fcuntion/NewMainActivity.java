/*
 * Runs the main screen where a user types text, picks a voice category and a voice, optionally
 * picks background music, and then either previews the speech or makes a file that is passed to
 * AddPhoneActivity inside an OrderModel. initData fetches a remote switch, sets up the TtsCaller
 * engine and the media player, then chains loadData, loadCategories and loadVoices; the first
 * voice loaded sets plat and the input length limit. Voices whose plat is "tx" go through
 * tencentTts with speak/break markup, and other voices go through TtsCaller with [pNNN] pause
 * tags. Both engines write to Constants.mp3, and their callbacks continue in onStep or
 * onExecuteFFmpeg, which read the shared isMake flag to choose between opening AddPhoneActivity
 * and playing the result. Preview and make first pass judgeProcess, which checks the remaining
 * daily character quota, and afterwards processConsume reports the text used.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalio.ttslibrary.TtsCaller;
import com.quadalio.ttslibrary.callback.TtsCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lxj.xpopup.XPopup;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.base.BaseBean;
import com.ralviza.zuogecailing.constants.Constants;
import com.ralviza.zuogecailing.fcuntion.adapter.AliSpeechAdapter;
import com.ralviza.zuogecailing.fcuntion.adapter.TypeAdapter;
import com.ralviza.zuogecailing.fcuntion.user.LoginActivity;
import com.ralviza.zuogecailing.fcuntion.user.UserUtils;
import com.ralviza.zuogecailing.media.IMediaPlayer;
import com.ralviza.zuogecailing.media.MediaPlayerManager;
import com.ralviza.zuogecailing.model.BackMusicModel;
import com.ralviza.zuogecailing.model.GetAccTokenBean;
import com.ralviza.zuogecailing.model.OrderModel;
import com.ralviza.zuogecailing.model.SwitchBean;
import com.ralviza.zuogecailing.model.TtsBean;
import com.ralviza.zuogecailing.model.TtsTypeBean;
import com.ralviza.zuogecailing.network.Api;
import com.ralviza.zuogecailing.network.OkhttpManager;
import com.ralviza.zuogecailing.network.ReqCallBack;
import com.ralviza.zuogecailing.popup.ShortVoiceSettingPopup;
import com.ralviza.zuogecailing.texttovoice.ApiResponse;
import com.ralviza.zuogecailing.texttovoice.ConsumeResponse;
import com.ralviza.zuogecailing.texttovoice.RetrofitClient;
import com.ralviza.zuogecailing.tool.PermissionTool;
import com.ralviza.zuogecailing.tts.NetUtils;
import com.ralviza.zuogecailing.tts.TencentTTsListener;
import com.ralviza.zuogecailing.tts.TencentTts;
import com.ralviza.zuogecailing.util.DataHelper;
import com.ralviza.zuogecailing.util.FFmpegUtils;
import com.ralviza.zuogecailing.util.FileUtil;
import com.ralviza.zuogecailing.util.MD5;
import com.ralviza.zuogecailing.util.ValidateUtil;
import com.ralviza.zuogecailing.util.ValidateUtils;
import com.ralviza.zuogecailing.widget.MyToast;
import com.ralviza.zuogecailing.widget.dialog.CustomProgressDialog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State is kept in fields because engine, player and network callbacks arrive later and must know
 * which action started the work, which voice and text were last synthesized, and where the last
 * mixed file is.
 */
public class NewMainActivity extends BaseActivity {

    TextView musicBg;
    RecyclerView recyclerView;
    EditText etContent;
    TextView tvPlay;
    TextView tvLeng;
    RecyclerView typeRv;

    //背景音地址
    private String musicPath = "";
    //保存地址
    private String savePath = "";
    //试听时文本
    private String defText = "";
    //试听时音色
    private String defVoice = "";
    //默认音量
    private int bgmVolume = 100;
    //是否合成
    private boolean isMake = false;

    /**
     * One progress dialog is shared by the network chain, the quota check and every synthesis or
     * mixing step, so each path that shows it also dismisses it on success and on failure.
     */
    private CustomProgressDialog cpDialog;
    private ShortVoiceSettingPopup shortVoiceSettingPopup;
    private TypeAdapter typeAdapter;
    private AliSpeechAdapter adapter;

    /**
     * One OrderModel instance is reused; every make path overwrites its time, content and url
     * before putting it into the Intent.
     */
    private OrderModel orderModel = new OrderModel();
    private boolean isPermission = false;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21, so older devices keep the default bar and
        // only the layout is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_new_main);
    }

    @Override
    protected void initView() {
        cpDialog = new CustomProgressDialog(this, "加载数据中...");
    }

    @Override
    protected void initData() {

        // The remote switch is fetched independently of the rest; its result is only stored, and
        // nothing later in this class waits for it.
        getSwitch();

        // The engine and player are set up before loadData because the network callbacks write the
        // token and voice into TtsCaller, and initAdapter must run before loadData because
        // loadCategories fills typeAdapter.
        initTts();
        initPlayer();
        initDialog();
        initAdapter();
        loadData();
        initEdit();
        initNewTts();
    }

    private void getSwitch() {
        // The reply is parsed into a SwitchBean; when it is not valid JSON the method logs the
        // error and returns, so nothing is stored.
        OkhttpManager.getInstance(this).getHttp("http://admin.example/api/adv/GetAdvControll.aspx?appname=做个彩铃", new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.d("xxxxxxxxx ", "onReqSuccess " + result);
                SwitchBean switchBean;
                try {
                    switchBean = new Gson().fromJson(result, SwitchBean.class);
                } catch (JsonSyntaxException e) {
                    Log.d("xxx", e.toString());
                    return;
                }
                // Only a non-empty bean is stored, as the string status under the key
                // "cailing_ad".
                if (ValidateUtil.isNotEmptyObjectOrString(switchBean)) {
                    DataHelper.setStringSF(NewMainActivity.this, "cailing_ad", ValidateUtil.isCheckInt(switchBean.getStatus()));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.d("xxx", errorMsg);
            }
        });
    }

    /**
     * 初始化edit
     */
    private void initEdit() {
        // The counter is refreshed after every edit through getLength, so pause markers are
        // counted the way the active platform will see them.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvLeng.setText(getLength()+"字");
            }
        });
    }

    private void initDialog() {
        shortVoiceSettingPopup = new ShortVoiceSettingPopup(this);

        shortVoiceSettingPopup.setLongVoice(new ShortVoiceSettingPopup.LongVoice() {
            @Override
            public void adjustment(float speed, int bgm) {
                TtsCaller.getInstance().setSpeed(speed);
                bgmVolume = bgm;
                savePath = "";
                //需要时 重新合成
            }

            @Override
            public void pause(String time) {
                // The marker text, such as "<1秒>", is inserted raw and is only turned into engine
                // markup later by getTextContent.
                int mCursorPos = etContent.getSelectionStart();
// 在光标所在位置，将要插入的字符串插入edittext中
                etContent.getText().insert(mCursorPos, time);
            }
        });
    }

    @Override
    public void releaseMemory() {
        // Both engines are singletons, so they are released here rather than being owned by a
        // view.
        TtsCaller.getInstance().onRelease();
        MediaPlayerManager.getInstance().onRelease();
    }

    /**
     * 初始化tts
     */
    private void initTts() {

        TtsCaller.getInstance().initTts();
        // Constants.mp3 is the shared raw output: onStep renames it, FFmpeg reads it as the voice
        // input, and onStop deletes it.
        TtsCaller.getInstance().setSaveFile(Constants.mp3);

        // These callbacks only update the UI, except endMake, which hands control to onStep to
        // finish the make or mixing pipeline.
        TtsCaller.getInstance().setCallBack(new TtsCallBack() {
            @Override
            public void load() {
                tvPlay.setText("加载中...");
            }

            @Override
            public void start() {
                tvPlay.setText("播放中...");
            }

            @Override
            public void pause() {
                tvPlay.setText("试听");
            }

            @Override
            public void end() {
                tvPlay.setText("试听");
            }

            @Override
            public void error(String msg) {
                MyToast.makeText(msg);
                tvPlay.setText("试听");
                // The dialog is dismissed here because startMake may have shown it before the
                // failure.
                cpDialog.dismiss();
            }

            @Override
            public void startMake() {
                cpDialog.setContent("制作中...");
                cpDialog.show();
            }

            @Override
            public void endMake() {
                onStep();
            }
        });
    }

    /**
     * 初始化player
     */
    private void initPlayer() {
        MediaPlayerManager.getInstance().init();
        // The player callbacks keep the tvPlay label in step with playback, so the label returns
        // to its idle text on completion, stop or error.
        MediaPlayerManager.getInstance().setIMediaPlayer(new IMediaPlayer() {
            @Override
            public void onPlay() {
                tvPlay.setText("播放中...");
            }

            @Override
            public void onCompletion() {
                tvPlay.setText("试听");
            }

            @Override
            public void onError(String msg) {
                MyToast.makeText(msg);
                tvPlay.setText("试听");
            }

            @Override
            public void onStop() {
                tvPlay.setText("试听");
            }

            @Override
            public void loading() {
                tvPlay.setText("加载中...");
            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        adapter = new AliSpeechAdapter();
        recyclerView.setAdapter(adapter);
        // Voices scroll horizontally, and so do the categories set up below.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter.setSelectAnchor(new AliSpeechAdapter.SelectAnchor() {
            @Override
            public void onAnchor(String anchor) {
                // The chosen voice id is stored in TtsCaller, and both engines read it back
                // through getVoice.
                TtsCaller.getInstance().setSelectVoice(anchor);
            }
        });

        // A newly selected voice reruns setDefault, so plat and the length limit follow every
        // selection.
        adapter.setSelectNewAnchor(bean -> setDefault(bean));

        //设置typeadapter
        typeAdapter = new TypeAdapter();
        typeRv.setAdapter(typeAdapter);
        typeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        typeAdapter.setLoadData(new TypeAdapter.LoadData() {
            @Override
            public void getData(String id) {
                // The dialog shown here is dismissed by loadVoices on both success and failure.
                cpDialog.show();
                loadVoices(id);
            }
        });
    }

    private void loadData() {
        long ms = System.currentTimeMillis();
        // The signature is the MD5 of the millisecond timestamp followed by a fixed salt, for
        // example MD532("1000" + salt) when ms is 1000, and the same timestamp is sent alongside
        // it.
        String sign = MD5.MD532(ms + "YOUR_SIGN_SALT");

        // The dialog stays up through the whole token, category and voice chain until loadVoices
        // finishes or a step fails.
        cpDialog.show();

        NetUtils.createService(Api.class, "http://res.example/")
                .GetAccToken(ms + "", sign)
                .enqueue(new Callback<GetAccTokenBean>() {
                    @Override
                    public void onResponse(Call<GetAccTokenBean> call, Response<GetAccTokenBean> response) {
                        GetAccTokenBean data = response.body();
                        // The token id is stored in TtsCaller before loading categories; an empty
                        // body ends the chain with a toast.
                        if (ValidateUtils.isNotEmptyObjectOrString(data)) {
                            Log.d("TAG", "onResponse: " + data.getToken().getId());
                            TtsCaller.getInstance().setToken(data.getToken().getId());
                            loadCategories();
                        } else {
                            cpDialog.dismiss();
                            MyToast.makeText("数据加载失败");
                        }

                    }

                    @Override
                    public void onFailure(Call<GetAccTokenBean> call, Throwable t) {
                        cpDialog.dismiss();
                        MyToast.makeText("数据加载失败");
                    }
                });

    }

    private void loadCategories() {
        NetUtils.createService(Api.class, "http://res.example/").GetCategoryList("短语音").enqueue(new Callback<BaseBean<List<TtsTypeBean>>>() {
            @Override
            public void onResponse(Call<BaseBean<List<TtsTypeBean>>> call, Response<BaseBean<List<TtsTypeBean>>> response) {
                BaseBean<List<TtsTypeBean>> data = response.body();
                Log.d("MainActivity", new Gson().toJson(data));
                if (ValidateUtil.isNotEmptyObjectOrString(data)) {
                    List<TtsTypeBean> typeBeans = new ArrayList<>();
                    for (TtsTypeBean ttsTypeBean : data.getData()) {
                        // The category named "英文" is left out of the list.
                        if (!ttsTypeBean.getName().equals("英文")) {
                            typeBeans.add(ttsTypeBean);
                        }
                    }
                    typeAdapter.setNewData(typeBeans);
                    // The first remaining category is marked selected and its voices are loaded;
                    // an empty list just closes the dialog.
                    if (typeAdapter.getData().size() > 0) {
                        typeAdapter.getData().get(0).setBox(true);
                        typeAdapter.notifyItemChanged(0);
                        loadVoices(typeAdapter.getData().get(0).getId());
                    } else {
                        cpDialog.dismiss();
                    }

                } else {
                    cpDialog.dismiss();
                    MyToast.makeText("数据加载失败");
                }

            }

            @Override
            public void onFailure(Call<BaseBean<List<TtsTypeBean>>> call, Throwable t) {
                cpDialog.dismiss();
                MyToast.makeText("数据加载失败");
            }
        });
    }

    private void loadVoices(String id) {
        NetUtils.createService(Api.class, "http://res.example/").GetAnlyList(id, "做个彩铃").enqueue(new Callback<BaseBean<List<TtsBean>>>() {
            @Override
            public void onResponse(Call<BaseBean<List<TtsBean>>> call, Response<BaseBean<List<TtsBean>>> response) {
                // The dialog closes first, so it also closes when the body is empty and nothing
                // else happens.
                cpDialog.dismiss();
                BaseBean<List<TtsBean>> data = response.body();
                if (ValidateUtils.isNotEmptyObjectOrString(data)) {
                    adapter.setNewData(data.getData());
                    if (adapter.getData().size() > 0) {
                        // The first voice becomes the default through setDefault, so plat and the
                        // limit match the list just shown.
                        setDefault(adapter.getData().get(0));
                        adapter.setDefaultData();
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseBean<List<TtsBean>>> call, Throwable t) {
                cpDialog.dismiss();
                MyToast.makeText("数据加载失败");
            }
        });
    }

    /**
     * Platform of the current voice: "tx" switches the engine, the text markup, the length limit,
     * the counter and isSameVoice.
     */
    private String plat;

    /**
     * For "tx", text longer than 140 characters is cleared entirely because the new length filter
     * only limits later edits; for example, 200 characters become empty, while 120 are kept. Other
     * platforms allow 280 and keep defVoice unchanged.
     */
    private void setDefault(TtsBean bean) {
        plat = bean.getPlat();
        if ("tx".equals(plat)) {
            if (etContent.getText().toString().length() > 140) {
                etContent.setText("");
            }
            setMaxLength(140);
            defVoice = bean.getUname();
        } else {
            setMaxLength(280);
        }
    }

    public void setMaxLength(int length) {
        // A null view or a non-positive length is ignored; otherwise this filter replaces any
        // filters already set on the field.
        if (etContent != null && length > 0) {
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
    }

    private void gotoPay() {
        // The file at savePath is moved to a timestamped works file before the order is filled and
        // AddPhoneActivity is opened.
        String path = Constants.WORKS_PATH + System.currentTimeMillis() + ".mp3";
        FileUtil.renameFile(savePath, path);

        orderModel.setTime(System.currentTimeMillis() + "");
        orderModel.setContent(etContent.getText().toString());
        orderModel.setUrl(path);

        Intent intent = new Intent(this, AddPhoneActivity.class);
        intent.putExtra("orderModel", orderModel);
        startActivity(intent);
    }

    protected void onClick(View v) {
        // Preview and make both require, in order, a login, file permission and a passing quota
        // check before any synthesis starts.
        switch (v.getId()) {
            case R.id.main_text://文字识别
                openActivityResult(TextActivity.class);
                break;
            case R.id.tv_about://关于
                openActivity(AboutUsActivity.class);
                break;
            case R.id.main_order://我的订单
                if (UserUtils.isLogin(this)) {
                    openActivity(OrderListActivity.class);
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.tv_up://制作
                if (!UserUtils.isLogin(this)) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    openActivity(LoginActivity.class);
                    return;
                }
                PermissionTool.requestPermission(this, PermissionTool.files, "是否同意开启文件读写权限，读取用户相册图片时，需要权限。",
                        () -> {
                            // The quota is checked against the converted text, so markup counts;
                            // for example, on a non-"tx" voice "你好<1秒>" becomes "你好[p1000]" and
                            // counts as 9 characters.
                            judgeProcess(getTextContent(), () -> {
                                make();
                            });
                        });
                break;
            case R.id.main_music_bg://背景音选择
                PermissionTool.requestPermission(this, PermissionTool.files, "是否同意开启文件读写权限，读取用户相册图片时，需要权限。",
                        () -> {
                            openActivityResult(BGMusicActivity.class);
                        });
                break;
            case R.id.main_play://试听
                if (!UserUtils.isLogin(this)) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    openActivity(LoginActivity.class);
                    return;
                }
                PermissionTool.requestPermission(this, PermissionTool.files, "是否同意开启文件读写权限，读取用户相册图片时，需要权限。",
                        () -> {
                            judgeProcess(getTextContent(), () -> {
                                audition();
                            });
                        });
                break;
            case R.id.tv_setting://参数设置
                setting();
                break;
            case R.id.img_banner://banner
                openActivity(WebViewActivity.class);
                break;
        }
    }

    private boolean isTx() {
        // A current voice from the "tx" platform selects the tencentTts engine and its markup.
        return "tx".equals(plat);
    }

    private boolean isSameVoice() {
        // Always false for "tx", so make and audition never reuse a saved file for those voices;
        // otherwise defVoice is compared with the current voice.
        if (isTx()) {
            return false;
        }
        return defVoice.equals(TtsCaller.getInstance().getVoice());
    }

    /**
     * The dialog is shown on subscribe and dismissed on error or completion; the runnable runs on
     * the main thread only when the call succeeded and the remaining count is at least the text
     * length. For example, with 50 left and a 60-character text, a toast shows 50 and nothing
     * runs.
     */
    public void judgeProcess(String str, Runnable runnable) {
        RetrofitClient.getProcess()
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<ConsumeResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        cpDialog.show();
                    }

                    @Override
                    public void onNext(@NonNull ApiResponse<ConsumeResponse> consumeResponseApiResponse) {
                        Log.d("xxxx %s", new Gson().toJson(consumeResponseApiResponse));
                        if (!consumeResponseApiResponse.isIssucc()) {
                            MyToast.makeText("参数异常");
                            return;
                        }
                        if (consumeResponseApiResponse.getData().getNotUsedNumber() < str.length()) {
                            MyToast.makeText("您输入的内容太长，今日的剩余字符数：" + consumeResponseApiResponse.getData().getNotUsedNumber());
                            return;
                        }
                        runnable.run();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        cpDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        cpDialog.dismiss();
                    }
                });
    }

    /**
     * Reports the text just used; the reply is only logged, and the dialog is closed when the call
     * completes or fails.
     */
    public void processConsume(String str) {
        RetrofitClient.processConsume(str)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<Object>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        cpDialog.show();
                    }

                    @Override
                    public void onNext(@NonNull ApiResponse<Object> response) {
                        Log.d("xxxx %s", new Gson().toJson(response));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        cpDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        cpDialog.dismiss();
                    }
                });
    }


    public void make() {
        if (ValidateUtil.isEmptyString(getTextContent())) {
            MyToast.makeText("请输入文字");
            return;
        }
        // Any preview playing is paused before a new make starts.
        MediaPlayerManager.getInstance().onPause();

        // This flag is set before synthesis starts because endMake, onStep, onExecuteFFmpeg and
        // the tencentTts callbacks read it to decide whether to open the order screen or play.
        isMake = true;

        // Synthesis runs again when the saved file is missing, the text differs from the last
        // synthesized text, or isSameVoice() is false; only when all three pass is the existing
        // savePath file moved into the works folder and reused.
        if (FileUtil.isNotExists(savePath) || !defText.equals(getTextContent()) || !isSameVoice()) {
            if (isTx()) {//腾讯合成
                // speakTxTts sets isMake itself from its argument.
                speakTxTts(true);
            } else {//阿里合成
                TtsCaller.getInstance().synthesis(getTextContent());
            }
        } else {
            // The earlier result is moved into the works folder, so savePath no longer points to a
            // file and the next make will synthesize again.
            String path = Constants.WORKS_PATH + System.currentTimeMillis() + ".mp3";
            FileUtil.renameFile(savePath, path);

            orderModel.setTime(System.currentTimeMillis() + "");
            orderModel.setContent(etContent.getText().toString());
            orderModel.setUrl(path);

            Intent intent = new Intent(this, AddPhoneActivity.class);
            intent.putExtra("orderModel", orderModel);
            startActivity(intent);
        }
        // The text and voice are recorded for the next reuse check; for "tx" defVoice keeps the
        // value that setDefault gave it.
        defText = getTextContent();
        if (!isTx()) {
            defVoice = TtsCaller.getInstance().getVoice();
        }
        // Consumption is reported on every path that gets past the empty check, while synthesis
        // may still be running.
        processConsume(defText);
    }

    public void audition() {
        if (ValidateUtil.isEmptyString(getTextContent())) {
            MyToast.makeText("请输入文字");
            return;
        }
        // With background music, a preview needs a mixed file; without it, TtsCaller plays
        // directly, or "tx" synthesizes and returnPath plays the renamed file.
        if (ValidateUtils.isNotEmptyString(musicPath)) {
            // With isMake false, onExecuteFFmpeg writes to the temp folder and plays the result
            // instead of opening the order screen.
            isMake = false;
            if (ValidateUtils.isEmptyString(savePath) || !defText.equals(getTextContent()) || !isSameVoice()) {
                MediaPlayerManager.getInstance().onPause();
                if (isTx()) {
                    speakTxTts(false);
                } else {
                    TtsCaller.getInstance().synthesis(getTextContent());
                }
            } else {
                // The existing mixed preview is replayed when the text and voice are unchanged and
                // savePath is still set.
                MediaPlayerManager.getInstance().onPlay(savePath);
            }
        } else {
            if (isTx()) {
                speakTxTts(false);
            } else {
                TtsCaller.getInstance().audition(getTextContent());
            }
        }

        defText = getTextContent();
        defVoice = TtsCaller.getInstance().getVoice();
        processConsume(defText);
    }

    public void setting() {
        // The settings popup is draggable; its callbacks are the ones registered in initDialog.
        new XPopup.Builder(this)
                .enableDrag(true)
                .asCustom(shortVoiceSettingPopup)
                .show();
    }

    /**
     * 判断是合成ffmpeg
     */
    private void onStep() {
        // This is reached after raw synthesis for a make and also for a preview with music, where
        // mixing runs with isMake false; without music the raw file is moved to a timestamped
        // works file and the order screen opens.
        if (ValidateUtils.isNotEmptyString(musicPath)) {
            onExecuteFFmpeg();
        } else {
            cpDialog.dismiss();
            String path = Constants.WORKS_PATH + System.currentTimeMillis() + ".mp3";
            FileUtil.renameFile(Constants.mp3, path);

            orderModel.setTime(System.currentTimeMillis() + "");
            orderModel.setContent(etContent.getText().toString());
            orderModel.setUrl(path);

            Intent intent = new Intent(this, AddPhoneActivity.class);
            intent.putExtra("orderModel", orderModel);
            startActivity(intent);
        }
    }

    /**
     * ffmpeg
     */
    private void onExecuteFFmpeg() {

        // A make goes to the works folder, and a preview goes to the temp folder, which onStop
        // deletes when the last action was not a make; savePath is set before the run so a later
        // preview can reuse it.
        if (isMake) {
            savePath = Constants.WORKS_PATH + System.currentTimeMillis() + ".mp3";
        } else {
            savePath = Constants.TEMP_PATH + System.currentTimeMillis() + ".mp3";
        }

        List<String> cmdList = new ArrayList<>();

        // The raw synthesis output and the chosen music file are the two inputs given to the
        // command builder.
        cmdList.add(Constants.mp3);
        cmdList.add(musicPath);

        // The background track volume is scaled against 60, so the default 100 gives a factor of
        // about 1.67 and a setting of 30 gives 0.5; the voice volume of 5 is passed through to
        // the command builder unchanged.
        float musicVolume = bgmVolume / 60.f;
        float voiceVolume = 5.f;

        String[] cmd = FFmpegUtils.getCompoundVoiceCmd(cmdList, savePath, musicVolume, voiceVolume);

        cpDialog.setContent("合成中");
        // On finish, a make opens AddPhoneActivity with the mixed file, while a preview plays it.
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                cpDialog.dismiss();
                if (isMake) {//制作
                    orderModel.setTime(System.currentTimeMillis() + "");
                    orderModel.setContent(etContent.getText().toString());
                    orderModel.setUrl(savePath);

                    Intent intent = new Intent(NewMainActivity.this, AddPhoneActivity.class);
                    intent.putExtra("orderModel", orderModel);
                    startActivity(intent);
                } else {//试听
                    MediaPlayerManager.getInstance().onPlay(savePath);
                }
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                // The dialog text is replaced by the percentage while mixing runs.
                cpDialog.setContent(progress + "%");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String message) {
                cpDialog.dismiss();
                MyToast.makeText("合成失败，请重试");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // At least two results must be present and neither of the first two may be denied before
        // the flag is set and the folders are created.
        if (grantResults.length > 1 && grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED) {

            isPermission = true;

            FileUtil.createNewDir();
        }
    }

    /**
     * Set by the first back press and cleared after two seconds; only a second press within that
     * window leaves the screen.
     */
    private boolean isBack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Result code 101 comes back with a chosen music item and 102 with recognized text;
            // the request code is not checked, and any exception while reading the extras is
            // printed and ignored.
            if (resultCode == 101 && data != null) {
                BackMusicModel backMusicModel = (BackMusicModel) data.getSerializableExtra("BackMusicModel");
                musicBg.setText(backMusicModel.getBackmusicname());
                // The music path is the backdrop folder plus the file name taken from the item's
                // url.
                musicPath = Constants.BACKDROP_PATH + FileUtil.getFileName(backMusicModel.getBackmusicurl());
                // 换了背景音乐，之前的混音不能再用
                savePath = "";
            } else if (resultCode == 102 && data != null) {
                String text = data.getStringExtra("context");
                etContent.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (isBack) {
            super.onBackPressed();
        } else {
            isBack = true;
            Toast.makeText(this, "在按一次退出应用", Toast.LENGTH_SHORT).show();
            // The handler runs on the main looper, so the flag is reset on the UI thread 2000 ms
            // after the first press.
            handler.postDelayed(() -> isBack = false, 2000);
        }
    }

    private TencentTts tencentTts;

    private void initNewTts() {
        tencentTts = new TencentTts(new TencentTTsListener() {
            @Override
            public void start() {
                // The dialog is used when the output will be processed further, for a make or for
                // mixing with music; a plain preview only changes the label.
                if (isMake || ValidateUtils.isNotEmptyString(musicPath)) {
                    cpDialog.setContent("制作中...");
                    cpDialog.show();
                } else {
                    tvPlay.setText("加载中...");
                }
            }

            @Override
            public void returnProgress(int progress) {
                cpDialog.setContent(progress + "%");
            }

            @Override
            public void returnPath(String path) {
                // A make continues in onStep, which reads Constants.mp3; a preview with music is
                // mixed; a plain preview is played.
                if (isMake) {
                    onStep();
                } else if (ValidateUtils.isNotEmptyString(musicPath)) {
                    onExecuteFFmpeg();
                } else {
                    // 每次试听换一个文件名：播放器对同一地址只做暂停与继续
                    String playPath = Constants.TEMP_PATH + System.currentTimeMillis() + ".wav";
                    FileUtil.renameFile(path, playPath);
                    MediaPlayerManager.getInstance().onPlay(playPath);
                }
            }

            @Override
            public void stop() {
                // Failure resets both the dialog and the label, since start may have set either.
                cpDialog.dismiss();
                tvPlay.setText("试听");
                MyToast.makeText("合成失败，请重试");
            }
        });
    }

    private void speakTxTts(boolean make) {
        // isMake is set before speaking because the tencentTts callbacks read it to route the
        // result.
        isMake = make;
        tencentTts.speak(getTextContent(), TtsCaller.getInstance().getVoice(), getSpeed(TtsCaller.getInstance().getSpeed()), Constants.mp3);
    }

    /**
     * Maps the float speed to a level from -2 to 2 with strict bounds: 1.0 gives 0, 1.5 gives 1,
     * 1.6 gives 1, 1.7 gives 2, and 0.4 gives -2.
     */
    private int getSpeed(float speed) {
        if (speed > 1.6) {
            return 2;
        } else if (speed > 1.2) {
            return 1;
        } else if (speed > 0.8) {
            return 0;
        } else if (speed > 0.4) {
            return -1;
        } else {
            return -2;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The raw synthesis file is always deleted, and the temp previews only when the last
        // action was not a make.
        FileUtil.delFile(Constants.mp3);
        if (!isMake)
            FileUtil.deleteDir(Constants.TEMP_PATH);
    }

    /**
     * 获取文本
     */
    private String getTextContent() {
        // Pause markers become engine markup: for "tx", "你好<0.5秒>" becomes "<speak>你好<break
        // time=\"500ms\"/></speak>"; otherwise it becomes "你好[p500]".
        if ("tx".equals(plat)) {
            return "<speak>" + etContent.getText().toString()
                    .replace("<0.5秒>", "<break time=\"500ms\"/>")
                    .replace("<1秒>", "<break time=\"1000ms\"/>")
                    .replace("<2秒>", "<break time=\"2000ms\"/>")
                    .replace("<3秒>", "<break time=\"3000ms\"/>") + "</speak>";
        }
        return etContent.getText().toString()
                .replace("<0.5秒>", "[p500]")
                .replace("<1秒>", "[p1000]")
                .replace("<2秒>", "[p2000]")
                .replace("<3秒>", "[p3000]");
    }

    /**
     * 获取长度
     */
    private int getLength() {
        // "tx" counts the raw text, while other platforms count the converted text, so "<1秒>"
        // counts 7 as "[p1000]" and "<0.5秒>" stays at 6 as "[p500]"; the length filters still
        // apply to the raw input.
        if ("tx".equals(plat)) {
            return etContent.getText().toString().length();
        }
        return etContent.getText().toString()
                .replace("<0.5秒>", "[p500]")
                .replace("<1秒>", "[p1000]")
                .replace("<2秒>", "[p2000]")
                .replace("<3秒>", "[p3000]").length();
    }

}
