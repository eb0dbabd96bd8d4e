/*
 * Requests Android runtime permissions through XXPermissions behind an explanatory dialog.
 * requestPermission runs the caller's task at once when every permission is already held.
 * Otherwise it shows TipsDialog, and only its confirm button starts the system request. Every path
 * that runs the task first calls FileUtil.createNewDir. Cancelling, partial grants and denials
 * never run the task; partial grants and denials show a toast instead.
 */
package com.ralviza.zuogecailing.tool;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.util.FileUtil;
import com.ralviza.zuogecailing.widget.MyToast;

import java.util.List;

/**
 * 运行时权限申请的管理类
 **/
public class PermissionTool {

    //照片库
    public static final String[] files = Permission.Group.STORAGE;

    //照相机
    public static final String[] camera = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    //定位权限
    public static final String[] location = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    //录音
    public static final String[] record = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    //相机+录音
    public static final String[] recordAndCamera = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Single permission string, unlike the arrays above.
     */
    public static final String file = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Dialog texts passed as the tips argument; each describes why a permission group is needed.
     */
    public static final String tips = "是否同意开启相机权限，使用相机功能时，需要相机权限。";
    public static final String recordTips = "请求获取文件读取和录音权限，在使用录音功能时,需要录音权限,处理文件时,需要文件读写权限,使用相机拍摄时需要使用到相机权限。";
    public static final String fileTips = "是否同意开启文件读写权限，读取用户相册图片时，需要权限。";
    public static final String locationTips = "是否同意开启定位权限，使用定位功能时，需要定位权限。";
    public static final String contactsTips = "是否同意开启通讯录权限，使用通讯录功能时，需要通讯录权限。";


    /**
     * 请求权限，已授予时直接执行
     *
     * @param activity
     */
    public static void requestPermission(Activity activity, String[] permissions, String tips, Runnable runnable) {

        // isGranted checks the whole array, so one missing permission sends the user through the
        // dialog for all of them.
        if (!XXPermissions.isGranted(activity, permissions)) {
            // The request is built inside the confirm callback, so no system prompt appears until
            // the user accepts the dialog.
            showTipsDialog(activity, tips, () -> XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    // all is true only when every requested permission was granted; anything less
                    // shows a toast and skips the task.
                    if (all) {
                        FileUtil.createNewDir();
                        runnable.run();
                    } else {
                        MyToast.makeText("部分权限获取失败");
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    // The interface default runs first, then the toast; never marks a permanent
                    // denial that only the settings screen can undo.
                    OnPermissionCallback.super.onDenied(permissions, never);
                    if (never) {
                        MyToast.makeText("权限已被你永久拒绝，请在设置页面权限管理中打开");
                    } else {
                        MyToast.makeText("权限已被你拒绝");
                    }
                }
            }));
        }else {
            // Same directory step as the granted path, so the task always finds it created.
            FileUtil.createNewDir();
            runnable.run();
        }

    }


    /**
     * 提示
     *
     * @param activity
     */
    public static void showTipsDialog(Activity activity, String tips, Runnable runnable) {
        // The dialog holds the Activity as its context, so it should be shown while that Activity
        // is alive.
        TipsDialog tipsDialog = new TipsDialog(activity, tips, runnable);
        tipsDialog.show();
    }


    /**
     * Modal tips dialog; the runnable fires only from the confirm button and at most once per
     * click.
     */
    private static class TipsDialog extends Dialog {

        private final Runnable runnable;
        private final String tips;

        public TipsDialog(Context context, String tips, Runnable runnable) {
            // The custom_dialog style gives its look; the layout is inflated in onCreate.
            super(context, R.style.custom_dialog);
            this.runnable = runnable;
            this.tips = tips;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_tips);
            TextView tv_tips_content = findViewById(R.id.tv_tips_content);
            tv_tips_content.setText(tips);
            // Cancel only dismisses; the caller gets no callback.
            findViewById(R.id.tv_cancel_btn).setOnClickListener(v -> dismiss());
            // The dialog is dismissed before the runnable starts, so the permission prompt does
            // not open behind it.
            findViewById(R.id.tv_confirm_btn).setOnClickListener(v -> {
                dismiss();
                runnable.run();
            });
        }
    }
}
