/*
 * Shows a full-screen modal prompt that the back key, outside touches and cancel cannot close.
 * Agreeing calls the caller's goIntent, while refusing dismisses the prompt and finishes the host
 * activity. One dialog at a time is kept in a static field. showLoading and stopLoading are
 * synchronized on the class, so each new show first dismisses the previous one.
 */
package com.ralviza.zuogecailing.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;

/**
 * 首页弹窗被拒绝后的第二次提示：同意则继续，拒绝则退出应用
 */
public class DialogHomeUtils2 extends Dialog {

    private static volatile DialogHomeUtils2 sDialog;

    public DialogHomeUtils2(final Context context, final OnClick onClickListener) {
        super(context, R.style.CustomProgressDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_private_dialog2, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Returning true consumes every key event, back included, so the dialog can close only
        // through its buttons or stopLoading.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        view.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agree button does not dismiss the dialog itself; goIntent or a later
                // stopLoading has to close it.
                if (onClickListener != null) {
                    onClickListener.goIntent();
                }
            }
        });
        view.findViewById(R.id.tv_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLoading();
                ((Activity) context).finish();
            }
        });
    }

    public static synchronized void showLoading(Context context, OnClick onClickListener) {
        stopLoading();
        // Only an activity that is not finishing can host the dialog; for any other context the
        // previous dialog is already gone and nothing new is shown.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        sDialog = new DialogHomeUtils2(context, onClickListener);
        sDialog.show();
    }

    public static synchronized void stopLoading() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }

    public interface OnClick {
        void goIntent();
    }
}
