/*
 * Shows one modal message dialog at a time, inflated from R.layout.dialog, with its text view held
 * in a static field so other code can change the message while it is visible. showLoading
 * dismisses any earlier dialog and shows a new one only for an Activity that is not finishing;
 * setTitleMessage updates the text; stopLoading dismisses the dialog and clears both static
 * fields.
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

import java.lang.ref.WeakReference;

public class DialogUtils extends Dialog implements DialogInterface.OnCancelListener {


    private static volatile DialogUtils sDialog;
    /**
     * Static and shared by all instances, so it points at the text view of the last dialog built
     * and is null after stopLoading.
     */
    private static TextView tvMessage;
    private WeakReference<Context> mContext = new WeakReference<>(null);

    public DialogUtils(Context context , String strMessage) {
        super(context, R.style.CustomProgressDialog);
        init(context, strMessage);
    }

    private void init(Context context, String strMessage) {

        if (mContext.get() == null) {
            this.mContext = new WeakReference<>(context);

            View view = LayoutInflater.from(mContext.get()).inflate(R.layout.dialog, null);
            tvMessage = view.findViewById(R.id.tv_message);
            tvMessage.setText(ValidateUtil.isCheck(strMessage));
            addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            // Consuming every key event keeps Back from closing the dialog, so it closes through
            // stopLoading.
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                    // Consume every key event
                    return true;
                }
            });
            setOnCancelListener(this);

        }
    }

    public static synchronized void setTitleMessage(String tv) {
        // Does nothing when no dialog has been built yet or after stopLoading.
        if (tvMessage != null) {
            tvMessage.setText(tv);
        }
    }


    public static synchronized void showLoading(Context context) {
        // Defaults the message to "loading..." and, through the two-argument overload, makes the
        // dialog cancelable.
        showLoading(context,"loading...");
    }

    public static synchronized void showLoading(Context context,String strMessage) {
        showLoading(context,strMessage,true);
    }

    public static synchronized void showLoading(Context context,String strMessage, boolean isCancelable) {
        if (sDialog != null
                && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        if ((context == null)
                || !(context instanceof Activity)) {
            return;
        }
        sDialog = new DialogUtils(context,strMessage);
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
        if (tvMessage != null) {
            tvMessage = null;
        }
        sDialog = null;

    }


}
