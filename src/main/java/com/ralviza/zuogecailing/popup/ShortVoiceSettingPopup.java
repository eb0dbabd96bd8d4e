/*
 * Bottom popup from the XPopup library that edits voice settings for a LongVoice listener. Four
 * buttons insert pause marks of different lengths, one slider sets a speed rate and another a
 * background-music volume, and the confirm button passes both values on. Pause buttons act at
 * once, while rate and volume are only kept in fields until confirm is tapped.
 */
package com.ralviza.zuogecailing.popup;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.ralviza.zuogecailing.R;

//底部弹窗
public class ShortVoiceSettingPopup extends BottomPopupView {
    private TextView tv1s, tv2s, tv3s, tv4s, tvSure, tvRate, tvBgm;
    private LongVoice longVoice;
    private SeekBar sbRate, sbBgm;
    /**
     * Stays 0 until the rate slider moves, so confirming without touching it passes 0 rather than
     * the slider's starting position; volume likewise stays 100 until its slider moves.
     */
    private float rate = 0;
    private int volume = 100;

    public ShortVoiceSettingPopup(Context context) {
        super(context);
    }

    /**
     * With no listener set, the pause buttons do nothing and confirm only closes the popup.
     */
    public void setLongVoice(LongVoice longVoice) {
        this.longVoice = longVoice;
    }

    @Override
    protected void onCreate() {
        tvSure = findViewById(R.id.tv_sure);
        tvRate = findViewById(R.id.tv_rate);
        tvBgm = findViewById(R.id.tv_bgm);
        sbRate = findViewById(R.id.sb_rate);
        sbBgm = findViewById(R.id.sb_bgm);
        tv1s = findViewById(R.id.tv_1s);
        tv2s = findViewById(R.id.tv_2s);
        tv3s = findViewById(R.id.tv_3s);
        tv4s = findViewById(R.id.tv_4s);
        tv1s.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sends a fixed mark string naming its pause length, and the listener
                // decides how to use it.
                if (longVoice != null) longVoice.pause("<0.5秒>");
            }
        });
        tv2s.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (longVoice != null) longVoice.pause("<1秒>");
            }
        });
        tv3s.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (longVoice != null) longVoice.pause("<2秒>");
            }
        });
        tv4s.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (longVoice != null) longVoice.pause("<3秒>");
            }
        });

        sbRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to rate by dividing by 50, so 25 gives 0.5, 50 gives 1.0 and 100
                // gives 2.0; the label shows the raw progress.
                rate = (float) (progress / 50.0);
                tvRate.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbBgm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume is the raw progress value, with no scaling.
                volume = progress;
                tvBgm.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tvSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (longVoice != null)
                    longVoice.adjustment(rate, volume);
                // Dismisses on every confirm tap, whether or not a listener received the values.
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_short_voice;
    }

    public interface LongVoice {
        void adjustment(float rate, int volume);

        void pause(String mark);
    }
}
