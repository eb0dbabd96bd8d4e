/*
 * Boots the app from its manifest launcher intent under Robolectric with native graphics and runs
 * one second of main-looper time. It then prints every visible non-empty text and saves a PNG of
 * the screen, with any showing dialog drawn over it.
 */
package com.ralviza.zuogecailing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the stand-in server, then MyApplication and the manifest's
 * launcher activity; prints the screen it reaches and saves target/start-screen.png.
 * Run: mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        // The class comes from the package manager, so the test follows whichever activity the
        // manifest marks as launcher.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Advancing 1000 ms lets posts delayed by up to a second on the main looper run before the
        // screen is read.
        advance(1000);

        StringBuilder screen = new StringBuilder("stand-in server on port " + server.getPort() + "\nactivity: " + cls.getName() + "\n");
        texts(activity.getWindow().getDecorView(), screen);
        View root = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the image size; native graphics mode makes draw
        // produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        // Only the latest dialog is drawn; an older one that is still showing is left out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            screen.append("dialog: ").append(dialog.getClass().getName()).append('\n');
            texts(decor, screen);
            // A translucent black fill dims the activity, and the dialog's decor is centred on the
            // image because it is not part of the activity's view tree.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.append("screenshot: ").append(png.getAbsolutePath()));
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(((TextView) view).getText()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
