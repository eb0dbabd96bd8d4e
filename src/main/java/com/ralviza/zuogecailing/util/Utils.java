/*
 * Small view and time helpers: a click throttle kept in one static timestamp, layout inflation,
 * per-row view lookup cached on a list item's tag, date formatting with the Chinese locale, and
 * the screen width taken from the application's resources.
 */
package com.ralviza.zuogecailing.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.ralviza.zuogecailing.base.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static long lastClickTime;

    /**
     * 距上次调用不足 time 毫秒时返回 true（防止重复点击）
     */
    public static synchronized boolean backDouble(long time) {
        long now = System.currentTimeMillis();
        // The zero check lets the first call through; e.g. with time 800, calls at 1000 and 1500
        // ms return false then true, and a rejected call does not move the stored time.
        if (lastClickTime != 0 && now - lastClickTime < time) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static View LoadXmlView(Context context, int resId) {
        return LayoutInflater.from(context).inflate(resId, null);
    }

    /**
     * 列表项的控件缓存在 convertView 的 tag 中
     */
    @SuppressWarnings("unchecked")
    public static View getListViewHolder(View convertView, int id) {
        // The tag must be unset or a SparseArray set here; any other tag type throws
        // ClassCastException.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            convertView.setTag(holder);
        }
        View view = holder.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            holder.put(id, view);
        }
        return view;
    }

    /**
     * 毫秒转 "yyyy年MM月dd日 HH:mm"
     */
    public static String getDateToString(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static int getScreenWidth() {
        return MyApplication.context.getResources().getDisplayMetrics().widthPixels;
    }
}
