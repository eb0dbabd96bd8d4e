/*
 * Shows one modal agreement dialog at a time, built from layout_private_dialog, where the user
 * must tick a checkbox before continuing. showLoading replaces whatever sDialog holds with a new
 * dialog and shows it only for a live Activity; stopLoading dismisses it and clears the reference.
 * Continuing with the box ticked closes the dialog and calls OnClick.goIntent, while the finish
 * button closes it and opens DialogHomeUtils2, whose callback stops that dialog and then forwards
 * to the same OnClick.
 */
package com.ralviza.zuogecailing.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.fcuntion.PrivateActivity;
import com.ralviza.zuogecailing.fcuntion.UserAgrmentActivity;

import java.lang.ref.WeakReference;

/**
 * 首页的 弹窗
 */
public class DialogHomeUtils extends Dialog implements DialogInterface.OnCancelListener {

    /**
     * Single shared instance; volatile together with the synchronized static methods lets every
     * caller see the latest dialog.
     */
    private static volatile DialogHomeUtils sDialog;
    private WeakReference<Context> mContext = new WeakReference<>(null);

    public DialogHomeUtils(Context context, OnClick onClickListener) {
        super(context, R.style.CustomProgressDialog);
        init(context,onClickListener);
    }

    private void init(final Context context, final OnClick onClickListener) {

        // mContext starts as an empty WeakReference and init is called only from the constructor,
        // so this branch always builds the view for a new instance.
        if (mContext.get() == null) {
            this.mContext = new WeakReference<>(context);
            View view = LayoutInflater.from(mContext.get()).inflate(R.layout.layout_private_dialog,null);
            LinearLayout linearLayout = view.findViewById(R.id.ll_box);
            TextView tv_user = view.findViewById(R.id.tv_user);
            TextView tv_private = view.findViewById(R.id.tv_private);
            final CheckBox checkBox = view.findViewById(R.id.box);
            TextView tv_go = view.findViewById(R.id.tv_go);
            TextView tv_finished = view.findViewById(R.id.tv_finish);
            addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            // Swallowing every key, Back included, means the user cannot close the dialog that way
            // even after showLoading makes it cancelable; it closes through its buttons or
            // stopLoading.
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                    // Consume every key event
                    return true;
                }
            });
            setOnCancelListener(this);

            tv_finished.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home dialog is dismissed before DialogHomeUtils2 opens so only one is on
                    // screen; onClickListener runs only if that second dialog calls goIntent.
                    stopLoading();
                    DialogHomeUtils2.showLoading(context, new DialogHomeUtils2.OnClick() {
                        @Override
                        public void goIntent() {
                            DialogHomeUtils2.stopLoading();
                            if(onClickListener!=null){
                                onClickListener.goIntent();
                            }
                        }
                    });
                }
            });

            tv_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the tick the dialog stays open and a toast asks the user to accept
                    // the agreement and privacy policy.
                    if(checkBox.isChecked()){
                        stopLoading();
                        if(onClickListener!=null){
                            onClickListener.goIntent();
                        }
                    }else{
                        Toast.makeText(context,"已阅读并接受，请勾选用户协议与隐私政策",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            tv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserAgrmentActivity.class);
                    context.startActivity(intent);
                }
            });

            tv_private.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PrivateActivity.class);
                    context.startActivity(intent);
                }
            });

            // Makes the whole row toggle the checkbox, not only the box itself.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkBox.isChecked()){
                        checkBox.setChecked(false);
                    }else{
                        checkBox.setChecked(true);
                    }
                }
            });


        }
    }

    public static synchronized void showLoading(Context context, OnClick onClickListener) {
        showLoading(context, onClickListener,true);
    }

    public static synchronized void showLoading(Context context, OnClick onClickListener, boolean isCancelable) {
        if (sDialog != null
                && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // A missing or non-Activity context returns without showing anything, after the old dialog
        // has already been dismissed; the Activity is needed for isFinishing and to host the
        // window.
        if ((context == null)
                || !(context instanceof Activity)) {
            return;
        }
        sDialog = new DialogHomeUtils(context,onClickListener);
        // Applied after construction, this overrides the setCancelable(false) in init; the
        // two-argument overload passes true.
        sDialog.setCancelable(isCancelable);
        if ((sDialog != null)
                && !sDialog.isShowing()
                && !((Activity) context).isFinishing()) {
            sDialog.show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    public static synchronized void stopLoading() {
        if (sDialog != null
                && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoading always builds a
        // fresh one.
        sDialog = null;
    }


    public interface OnClick{
        void goIntent();
    }


}
