/*
 * ProgressDialog that shows a tip text beside a RecycleSurfaceView playing a looping frame
 * animation. The constructor only stores the tip. onCreate inflates the layout, sizes the surface
 * view to the pixel size of the first frame, and hands it the frame ids; the ids have to be set
 * before the view's surface is created, or no drawing thread starts. setContent works only after
 * onCreate, because the text view is null before then.
 */
package com.ralviza.zuogecailing.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.widget.RecycleSurfaceView;

public class CustomProgressDialog extends ProgressDialog {
    private TextView mloadingTv;
    private RecycleSurfaceView dialog_rsv;
    private Context mContext;
    private String mloadingTip;

    /**
     * 35 frame ids, played in array order; at 20 ms or more per frame, one cycle lasts at least
     * 700 ms.
     */
    public int[] mBitmapResourceIds = {R.mipmap.loading3_00000, R.mipmap.loading3_00001, R.mipmap.loading3_00003, R.mipmap.loading3_00004, R.mipmap.loading3_00005,
            R.mipmap.loading3_00006, R.mipmap.loading3_00007, R.mipmap.loading3_00008, R.mipmap.loading3_00009,
            R.mipmap.loading3_00010, R.mipmap.loading3_00011, R.mipmap.loading3_00012, R.mipmap.loading3_00013,
            R.mipmap.loading3_00014, R.mipmap.loading3_00015, R.mipmap.loading3_00016, R.mipmap.loading3_00017,
            R.mipmap.loading3_00018, R.mipmap.loading3_00019, R.mipmap.loading3_00020, R.mipmap.loading3_00021,
            R.mipmap.loading3_00022, R.mipmap.loading3_00023, R.mipmap.loading3_00024, R.mipmap.loading3_00025,
            R.mipmap.loading3_00026, R.mipmap.loading3_00027, R.mipmap.loading3_00028, R.mipmap.loading3_00029,
            R.mipmap.loading3_00030, R.mipmap.loading3_00031, R.mipmap.loading3_00032, R.mipmap.loading3_00033,
            R.mipmap.loading3_00034, R.mipmap.loading3_00035};

    public CustomProgressDialog(Context context, String content) {
        super(context, R.style.customProgressDialog);
        this.mContext = context;
        this.mloadingTip = content;
        this.setCanceledOnTouchOutside(true);
        // Called last, so a back press does not cancel the dialog.
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        mloadingTv.setText(mloadingTip);
        dialog_rsv.setmBitmapResourceIds(mBitmapResourceIds);
    }

    /**
     * setContent:设置加载信息
     */
    public void setContent(String str) {
        // mloadingTv is assigned in initView, so calling this before the dialog is created throws
        // NullPointerException.
        mloadingTv.setText(str);
    }

    private void initView() {
        setContentView(R.layout.dialog_recycl);
        mloadingTv = findViewById(R.id.dialog_tv);
        dialog_rsv = findViewById(R.id.dialog_rsv);

        // Decoded only to read the frame's width and height, then recycled right after the size is
        // copied into the layout params.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.loading3_00000);
        // The cast requires the surface view's parent in dialog_recycl to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialog_rsv.getLayoutParams();
        layoutParams.height = bitmap.getHeight();
        layoutParams.width = bitmap.getWidth();
        dialog_rsv.setLayoutParams(layoutParams);
        bitmap.recycle();
    }
}
