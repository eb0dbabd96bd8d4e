/*
 * Background music picker. It fetches the music list from Api.BACKMUSICLIST behind a progress
 * dialog, parses it with Gson into BackMusicModel items and hands them to BGMusicAdapter.
 * releaseMemory stops the adapter.
 */
package com.ralviza.zuogecailing.fcuntion;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.BaseActivity;
import com.ralviza.zuogecailing.base.BaseBean;
import com.ralviza.zuogecailing.fcuntion.adapter.BGMusicAdapter;
import com.ralviza.zuogecailing.model.BackMusicModel;
import com.ralviza.zuogecailing.network.Api;
import com.ralviza.zuogecailing.network.OkhttpManager;
import com.ralviza.zuogecailing.network.ReqCallBack;
import com.ralviza.zuogecailing.widget.MyToast;
import com.ralviza.zuogecailing.widget.dialog.CustomProgressDialog;

import java.util.List;

/**
 * 背景音乐选择：试听、下载后以结果码 101 返回
 */
public class BGMusicActivity extends BaseActivity {
    private BGMusicAdapter adapter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bgmusic);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("背景音乐");
        findViewById(R.id.title_return).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        // The dialog is dismissed first in both the success and the failure path.
        final CustomProgressDialog cpDialog = new CustomProgressDialog(this, "加载数据中...");
        cpDialog.show();
        OkhttpManager.getInstance(this).getHttp(Api.BACKMUSICLIST, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                cpDialog.dismiss();
                // Any parse or adapter error shows one generic message instead of ending the
                // screen.
                try {
                    // The TypeToken keeps the generic element type that a plain class literal
                    // would lose, so Gson builds BackMusicModel objects rather than maps.
                    BaseBean<List<BackMusicModel>> bean = new Gson().fromJson(result,
                            new TypeToken<BaseBean<List<BackMusicModel>>>() {
                            }.getType());
                    adapter = new BGMusicAdapter(BGMusicActivity.this, bean.getData());
                    ((ListView) findViewById(R.id.bgmusic_lv)).setAdapter(adapter);
                } catch (Exception e) {
                    MyToast.makeText("数据异常！");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                cpDialog.dismiss();
                MyToast.makeText(errorMsg);
            }
        });
    }

    @Override
    public void releaseMemory() {
        // The adapter exists only after the list has loaded, so this check covers leaving before
        // the response arrives.
        if (adapter != null) {
            adapter.setStop();
        }
    }
}
