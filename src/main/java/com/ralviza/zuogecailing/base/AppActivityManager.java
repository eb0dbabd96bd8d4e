/*
 * Singleton stack of live activities. Screens push and pop themselves, and popAllActivityExceptOne
 * finishes every tracked screen whose class differs from the one given.
 */
package com.ralviza.zuogecailing.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理
 */
public class AppActivityManager {
    private static AppActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized AppActivityManager getScreenManager() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭除 cls 之外的全部界面
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        // Iterating over a copy lets the loop remove from the stack without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityStack)) {
            // The match is on the exact class, so a subclass of cls is finished too.
            if (!activity.getClass().equals(cls)) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }
}
