/*
 * Plays a list of image resources as a looping frame animation on a translucent surface placed
 * above the window. Callers must set the resource ids before the surface is created;
 * surfaceCreated then starts a background thread whose run loop draws one frame and sleeps 20 ms,
 * and surfaceDestroyed clears the volatile flag and joins that thread. Each frame is decoded from
 * resources, drawn at the top-left corner, posted, and recycled straight away.
 */
package com.ralviza.zuogecailing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralviza.zuogecailing.util.LogUtil;

public class RecycleSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private String TAG = getClass().getSimpleName();

    private final SurfaceHolder mHolder;

    private Thread mThread;

    /**
     * Sleep between frames in milliseconds; because decoding adds time, the real rate stays below
     * 50 frames per second.
     */
    private long mFrameSpaceTime = 20;

    /**
     * Volatile so the drawing thread sees the false written by surfaceDestroyed on another thread
     * and leaves its loop.
     */
    private volatile boolean mIsDraw = true;

    public int[] mBitmapResourceIds;

    /**
     * Index of the next frame to draw; drawView advances it and wraps it back to 0 after the last
     * id.
     */
    private int mCurrentIndex = 0;

    private Bitmap mBitmap;

    public RecycleSurfaceView(Context context) {
        this(context, null);
    }

    public RecycleSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecycleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Together with the TRANSLUCENT format, this places the surface above the window while
        // pixels cleared to transparent stay see-through.
        setZOrderOnTop(true);
        // 设置背景透明
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.d(TAG, "surfaceCreated: ");

        // With no ids no thread is started, and setting ids later has no effect until the surface
        // is created again.
        if (mBitmapResourceIds == null) {
            LogUtil.d(TAG, "surfaceCreated: 图片资源为空");
            return;
        }
        // Reset to true because an earlier surfaceDestroyed left it false.
        mIsDraw = true;
        mThread = new Thread(this);
        mThread.start();
    }

    public void setmBitmapResourceIds(int[] mBitmapResourceIds) {
        this.mBitmapResourceIds = mBitmapResourceIds;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Stops the draw loop and waits for the thread to leave its current frame before the
        // surface goes away.
        mIsDraw = false;

        try {
            if (mThread != null) {
                mThread.join();
            }

            LogUtil.d(TAG, "surfaceDestroyed: Thread " + (mThread != null ? mThread.getState() : null));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The holder lock is held for the whole loop, not just for each frame.
        synchronized (mHolder) {
            while (mIsDraw) {
                try {
                    drawView();
                    Thread.sleep(mFrameSpaceTime);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawView() {
        LogUtil.d(TAG, "drawView: ");
        // If lockCanvas returns null, drawColor throws, the catch swallows it, and only the index
        // advances for that pass.
        Canvas canvas = mHolder.lockCanvas();

        try {

            // Clears the previous frame first, because frames are drawn opaquely at 0,0 and would
            // otherwise pile up on one another.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // 执行绘图
            mBitmap = BitmapFactory.decodeResource(getResources(), mBitmapResourceIds[mCurrentIndex]);
            canvas.drawBitmap(mBitmap, 0, 0, null);


            // On the last frame the index is set to -1, and the increment in finally then makes it
            // 0, so every pass starts again at frame 0.
            if (mCurrentIndex == mBitmapResourceIds.length - 1) {
                mCurrentIndex = -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the index still advances when decoding or drawing fails; with 35
            // ids, index 34 is set to -1 above and becomes 0 here.
            mCurrentIndex++;
            if (canvas != null) {
                // 将canvas对象推送给SurfaceView进行显示
                mHolder.unlockCanvasAndPost(canvas);
            }

            // Each frame's bitmap is decoded afresh, so it is recycled right after posting instead
            // of being kept.
            recycle(mBitmap);
        }
    }

    private void recycle(Bitmap bitmap) {
        if (null != bitmap) {
            bitmap.recycle();
        }
    }
}
