/*
 * ImageView that plays the load_frame_anim drawable as soon as it is constructed; every
 * constructor chains into the three-argument one, which calls init, so callers never need to start
 * the animation themselves.
 */
package com.ralviza.zuogecailing.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralviza.zuogecailing.R;

public class FrameAnimationImageView extends ImageView {

    public FrameAnimationImageView(Context context) {
        this(context,null);
    }

    public FrameAnimationImageView(Context context, AttributeSet attrs) {
        this(context,attrs,-1);
    }

    public FrameAnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setImageResource(R.drawable.load_frame_anim);
        // The cast requires load_frame_anim to produce an Animatable drawable; any other drawable
        // type throws ClassCastException here.
        Animatable animationDrawable = (Animatable) getDrawable();
        animationDrawable.start();
    }
}
