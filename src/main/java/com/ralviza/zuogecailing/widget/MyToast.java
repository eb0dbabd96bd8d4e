/*
 * Shows a short, centred toast with a custom layout through the static makeText factory; one Toast
 * object is shared by all calls, while each call inflates a fresh view carrying the new message.
 */
package com.ralviza.zuogecailing.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.base.MyApplication;

public class MyToast {
    /**
     * Created lazily by the first message and reused afterwards, so later calls reconfigure this
     * same toast.
     */
    private static Toast toast = null;
    private MyToast(String msg) {
        LayoutInflater inflater = LayoutInflater.from(MyApplication.context);
        View view = inflater.inflate(R.layout.layout_toast, null);
        TextView textView = view.findViewById(R.id.layout_toast_tv);
        if (toast == null) {
            toast = new Toast(MyApplication.context);
        }
        textView.setText(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The view is replaced on every call so the toast shows the newly inflated text.
        toast.setView(view);
        toast.show();
    }
    public static MyToast makeText(String msg) {
        return new MyToast(msg);
    }
}
