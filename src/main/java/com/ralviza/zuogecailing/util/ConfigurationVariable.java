/*
 * Keeps a few app-wide settings in SharedPreferences through SharedPreferencesSava, passing the
 * same string as both name arguments. Each setter writes a static field and the stored value,
 * while each getter reads the stored value again instead of the field, so values survive restarts
 * and MyApplication.context must be set before any call.
 */
package com.ralviza.zuogecailing.util;

import android.text.TextUtils;

import com.ralviza.zuogecailing.base.MyApplication;
import com.ralviza.zuogecailing.model.OrderModel;
import com.ralviza.zuogecailing.util.sp.SharedPreferencesSava;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置一些全局的静态变量
 */
public class ConfigurationVariable {


    public static void setVersionCode(String versionCode) {
        ConfigurationVariable.versionCode = versionCode;
        SharedPreferencesSava.getInstance().savaStringValue(MyApplication.context,"versionCode","versionCode", versionCode);
    }

    public static String getVersionCode() {
        return SharedPreferencesSava.getInstance().getStringValue(MyApplication.context, "versionCode","versionCode");
    }

    private static String versionCode;

    public static void setOrder_list(List<OrderModel> order_list) {
        ConfigurationVariable.order_list = order_list;
        SharedPreferencesSava.getInstance().savaList(MyApplication.context,"order_list","order_list",order_list);
    }

    public static List<OrderModel> getOrder_list() {
        // A missing list comes back as a new empty ArrayList, so callers can iterate without a
        // null check.
        ArrayList<OrderModel> orderModels = SharedPreferencesSava.getInstance().getList(MyApplication.context, "order_list","order_list");
        return orderModels==null?new ArrayList<OrderModel>():orderModels;
    }

    private static List<OrderModel> order_list = new ArrayList<>();




    public static void setIsGuide(boolean isGuide) {
        ConfigurationVariable.isGuide = isGuide;
        SharedPreferencesSava.getInstance().savaBooleanValue(MyApplication.context,"isGuide","isGuide",isGuide);
    }

    public static boolean isIsGuide() {
        return  SharedPreferencesSava.getInstance().getBooleanValue(MyApplication.context,"isGuide","isGuide");
    }

    private static boolean isGuide;


    public static void setS_utility(String s_utility) {
        ConfigurationVariable.s_utility = s_utility;
        SharedPreferencesSava.getInstance().savaStringValue(MyApplication.context,"s_utility","s_utility", s_utility);
    }

    public static String getS_utility() {
        String s_utility = SharedPreferencesSava.getInstance().getStringValue(MyApplication.context, "s_utility","s_utility");
        // An empty or missing stored value falls back to the literal "YOUR_APP_ID".
        return TextUtils.isEmpty(s_utility)?"YOUR_APP_ID":s_utility;
    }

    private static String s_utility;
}
