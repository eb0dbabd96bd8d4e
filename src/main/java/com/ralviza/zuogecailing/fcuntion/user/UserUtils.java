/*
 * Reports whether a user is signed in by reading the phone number the login screen saves under
 * cailingcus_tom; an empty value means not signed in.
 */
package com.ralviza.zuogecailing.fcuntion.user;

import android.content.Context;

import com.ralviza.zuogecailing.util.DataHelper;
import com.ralviza.zuogecailing.util.ValidateUtil;

public class UserUtils {
    /**
     * 用户的电话号码为key
     */
    private static  final String UserKey="cailingcus_tom";
    /**
     * 判断用户是否登陆
     */
    public static boolean isLogin(Context context){
        String user=DataHelper.getStringSF(context,UserKey);
        return ValidateUtil.isNotEmptyString(user);
    }

}
