/*
 * Saves and reads strings and booleans in a named private preferences file. Lists are
 * Java-serialized as an ArrayList and stored as Base64 text under the key. The single shared
 * instance holds no state, so every call goes straight to the file it is given.
 */
package com.ralviza.zuogecailing.util.sp;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 保存值与列表；列表以序列化后的 Base64 文本保存
 */
public class SharedPreferencesSava {
    private static final SharedPreferencesSava instance = new SharedPreferencesSava();

    public static SharedPreferencesSava getInstance() {
        return instance;
    }

    public void savaStringValue(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getStringValue(Context context, String fileName, String key) {
        // A missing key reads as an empty string, which getList treats as no saved list.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public void savaBooleanValue(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public <T> void savaList(Context context, String fileName, String key, List<T> list) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copying into an ArrayList gives a serializable container, but every element must
            // still be Serializable; otherwise writeObject throws and nothing is saved.
            out.writeObject(new ArrayList<>(list));
            out.close();
            // Base64.DEFAULT inserts line breaks, and decoding with the same flag accepts them.
            savaStringValue(context, fileName, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有保存过或读取失败时返回 null
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getList(Context context, String fileName, String key) {
        String text = getStringValue(context, fileName, key);
        if (text.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            // The cast is unchecked, so elements of another type fail only later, where the caller
            // uses them.
            return (ArrayList<T>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
