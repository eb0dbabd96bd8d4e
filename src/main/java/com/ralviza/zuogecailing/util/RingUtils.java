/*
 * Sets audio files as the device's default ringtone, notification or alarm sound through
 * RingtoneManager after registering them in the MediaStore. setRing first checks that the app may
 * write system settings; if it may not, it opens the grant screen and returns. Ringtone requests
 * go to setSystemRingtone, which copies the file through MediaStore on Android 10 and later and
 * passes a path Uri directly on earlier versions. Other types re-register the file's MediaStore
 * row and repoint each default that used the file's old row. getFilePathFromContentUri reads a
 * row's DATA column and is used here only in log output.
 */
package com.ralviza.zuogecailing.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 描述:来电铃声相关
 */
public class RingUtils {


    private static final String TAG = "RingUtils";

    /**
     * 设置默认铃声
     *
     * @param context  上下文
     * @param ringType 铃声类型 {@link RingtoneManager#TYPE_RINGTONE}{@link RingtoneManager#TYPE_NOTIFICATION}{@link RingtoneManager#TYPE_ALARM}
     * @param path     铃声路径
     * @param title    铃声标题
     */
    public static void setRing(Context context, int ringType, String path, String title) {
        // On Android 6 and later, without WRITE_SETTINGS access the user is sent to the grant
        // screen and nothing is set; nothing retries, so the caller has to call again once access
        // is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(context);
            if (!canWrite) {//需要动态获取修改系统设置的权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }

        if (ringType == RingtoneManager.TYPE_RINGTONE) {//设置来电铃声
            // context must be an Activity here, or the cast throws ClassCastException.
            setSystemRingtone((Activity) context, path, title);
            return;
        }


        // The current defaults are read before the file is re-registered, so each one can be kept
        // or moved to the new row below.
        final Uri oldRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        final Uri oldNotification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        final Uri oldAlarm = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);

        File sdFile = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, sdFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);  //标题
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");  //文件类型
        // The row is flagged for all three uses so it can serve as any kind of default.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdFile.getAbsolutePath());
        Uri uriResult = null;
        // Stays null when the file had no row, so an unset default (empty id) never matches it.
        String oldId = null;
        try {
            // A null cursor throws and is caught, which leaves uriResult null.
            Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            // The first matching row's _ID is the file's old id, later compared with the last path
            // segment of each old default.
            if (cursor.moveToFirst()) {
                oldId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }
            cursor.close();

            Log.d("test", "checkFilePermission");
            // Any existing row for the path is removed before the insert, so the file gets a fresh
            // row with a new id.
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + sdFile.getAbsolutePath() + "\"", null);
            uriResult = context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("test", "setRingtone uriPaht: " + getFilePathFromContentUri(uriResult , context.getContentResolver()));
        // uriResult is null if the insert failed or anything in the try threw, and then no default
        // changes.
        if (uriResult == null) {
            Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String ringtoneId = "";
        if (oldRingtone != null) {
            ringtoneId = oldRingtone.getLastPathSegment();
        }
        String notificationId = "";
        if (oldNotification != null) {
            notificationId = oldNotification.getLastPathSegment();
        }
        String alarmId = "";
        if (oldAlarm != null) {
            alarmId = oldAlarm.getLastPathSegment();
        }
        // A default moves to the new row when it is the requested type or when it pointed at the
        // file's old row; e.g. an old notification Uri ending in 42 with oldId "42" becomes
        // uriResult.
        Uri newRingtone = oldRingtone;
        if (ringType == RingtoneManager.TYPE_RINGTONE || ringtoneId.equals(oldId)) {
            newRingtone = uriResult;
        }
        Uri newNotification = oldNotification;
        if (ringType == RingtoneManager.TYPE_NOTIFICATION || notificationId.equals(oldId)) {
            newNotification = uriResult;
        }
        Uri newAlarm = oldAlarm;
        if (ringType == RingtoneManager.TYPE_ALARM || alarmId.equals(oldId)) {
            newAlarm = uriResult;
        }
        // All three defaults are written back, and the unchanged ones keep their old Uri.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newRingtone);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newNotification);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newAlarm);
    }

    /**
     * 从content URI获取文件的真实地址
     *
     * @param contentUri 内容URI
     * @param content    ContentResolver
     * @return 文件路径
     */
    public static String getFilePathFromContentUri(Uri contentUri, ContentResolver content) {
        if (contentUri == null) {
            return null;
        }
        String[] filePathColumn = { MediaStore.MediaColumns.DATA };
        Cursor cursor = content.query(contentUri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();

        // Returns the DATA column of the first row, which is the file path the media store holds
        // for that entry.
        String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        cursor.close();
        return filePath;
    }

    /**
     * 通过MediaStore写入文件并设置为来电铃声
     * @param pContext 上下文
     * @param pFile 文件
     * @param displayName 显示名称
     */
    public static void setRingAndroidQ(Context pContext, File pFile, String displayName){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean canWrite = Settings.System.canWrite(pContext);

            if (!canWrite) {//需要动态获取修改系统设置的权限

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pContext.startActivity(intent);
                return;
            }
        }

        Log.d("test", "---setRingtoneAndroidQ---");
        //安卓10
        String title= displayName;
        // The MIME type is always audio/aac, whatever format the source file is in.
        String mimeType="audio/aac";
        ContentValues values = new ContentValues();

        // 指定文件名称
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title);
        // 指定文件类型
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        // 文件标题
        values.put(MediaStore.Audio.Media.TITLE, title);
        // Flagged only as a ringtone, so it is not offered as a notification, alarm or music file.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // No DATA path: the media store places the file itself and refuses a given path; the bytes
        // are copied through the new Uri.

        // 寻找要保存的外部扩展路径
        Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // 创建资源路径
        ContentResolver resolver = pContext.getContentResolver();
        // Each call inserts a new row, even for a file that was set before; a null result means
        // the insert was refused.
        Uri insertUri = resolver.insert(external, values);
        Log.d("test", "insertUri: " + insertUri);
        Log.d("test", "setRingtoneAndroidQ uriPaht: " + getFilePathFromContentUri(insertUri, pContext.getContentResolver()));
        //写入字节到文件
        if (insertUri != null) {
            try {
                // 使用这个路径写入字节
                OutputStream os = resolver.openOutputStream(insertUri);
                if (os != null) {
                    // Copies the source in 1 KB chunks through the new Uri; when openOutputStream
                    // gives null nothing is copied, insertUri stays set and the default is still
                    // changed.
                    byte[] buffer = new byte[1024];
                    FileInputStream input = new FileInputStream(pFile);
                    int len = 0;
                    while ((len = input.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    input.close();
                    os.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A failed copy clears insertUri, so the failure toast shows and the default is
                // left alone.
                insertUri = null;
            } catch (IOException e) {
                e.printStackTrace();
                insertUri = null;
            }
        }
        // Without a row holding the copied file the default stays as it was.
        if (insertUri == null) {
            Toast.makeText(pContext, "设置失败", Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(pContext, RingtoneManager.TYPE_RINGTONE, insertUri);
        Toast.makeText(pContext, "设置成功", Toast.LENGTH_SHORT).show();
    }


    //设置系统铃声的方法
    public static void setSystemRingtone(Activity activity, String musicPath, String displayName) {
        // Android 10 and later copy the file through MediaStore; older versions pass the path
        // straight to RingtoneManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setRingAndroidQ(activity, new File(musicPath),displayName);
        } else {
            setSystemRingtoneOld(activity, musicPath);
        }
    }

    private static void setSystemRingtoneNew(Context activity, String musicPath) {
        File f = new File(musicPath);
        Uri uri = Uri.fromFile(f);


        new Handler(Looper.getMainLooper()).post(() -> {
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(activity, "设置来电铃声成功！", Toast.LENGTH_SHORT).show();
        });


    }

    private static void setSystemRingtoneOld(Context activity, String musicPath) {
        // Uri.parse of a plain path gives a Uri with no scheme, which is used as it is; success is
        // shown without checking the result.
        Uri newUri = Uri.parse(musicPath);
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(activity, "设置来电铃声成功！", Toast.LENGTH_SHORT).show();

    }
}
