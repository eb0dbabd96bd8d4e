/*
 * Drives the about screen and the personalised ringtone page, both through taps and through the
 * JavaScript object the page registers as KuYinExt. The tests call setTitle and setRing on that
 * object the way the page's script would. They then check the title history, the downloaded file,
 * the system ringtone and the toasts.
 */
package com.ralviza.zuogecailing;

import android.media.RingtoneManager;
import android.net.Uri;
import android.webkit.WebView;

import com.ralviza.zuogecailing.constants.Constants;
import com.ralviza.zuogecailing.constants.WebInterface;
import com.ralviza.zuogecailing.fcuntion.AboutUsActivity;
import com.ralviza.zuogecailing.fcuntion.NewMainActivity;
import com.ralviza.zuogecailing.fcuntion.WebViewActivity;
import com.ralviza.zuogecailing.util.RingUtils;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, personalized ringtones (the page's script calls as KuYinExt). */
public class AboutRingTest extends AppHarness {

    /**
     * Tapping the banner only records a start request; next builds the WebViewActivity from that
     * intent.
     */
    private static WebViewActivity ringPage(NewMainActivity main) {
        click(main, R.id.img_banner);
        return next(main, WebViewActivity.class);
    }

    /** What the page's script reaches under the name "KuYinExt". */
    private static WebInterface page(WebViewActivity ring) {
        return (WebInterface) shadowOf((WebView) ring.findViewById(R.id.webView)).getJavascriptInterface("KuYinExt");
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        NewMainActivity main = launch(NewMainActivity.class);
        click(main, R.id.tv_about);
        AboutUsActivity about = next(main, AboutUsActivity.class);
        assertEquals("做个彩铃", text(about, R.id.about_name));
        assertEquals("版本 1.0", text(about, R.id.about_version));
        click(about, R.id.title_return);
        assertTrue(about.isFinishing());
    }

    @Test
    public void categoriesChangeTheTitleAndReturnGoesBackAPage() {
        WebViewActivity ring = ringPage(launch(NewMainActivity.class));
        assertEquals("个性铃声", text(ring, R.id.title_text));
        page(ring).setTitle("12", "流行");
        // idle runs whatever the call queued on the main looper before the title is read.
        idle();
        assertEquals("流行", text(ring, R.id.title_text));
        page(ring).setTitle("13", "摇滚");
        idle();
        assertEquals("摇滚", text(ring, R.id.title_text));
        // E.g. with titles 个性铃声, 流行, 摇滚, the first return shows 流行 and keeps the activity, and the
        // second finishes it instead of showing 个性铃声.
        click(ring, R.id.title_return);
        assertEquals("流行", text(ring, R.id.title_text));
        assertFalse(ring.isFinishing());
        click(ring, R.id.title_return);
        assertTrue(ring.isFinishing());
    }

    @Test
    public void aPickedRingIsDownloadedAndBecomesTheRingtone() {
        WebViewActivity ring = ringPage(launch(NewMainActivity.class));
        File file = new File(Constants.RingFile + "春天.mp3");
        // The old file is deleted first so that the size check proves this download wrote it.
        file.delete();
        page(ring).setRing("w1", "http://res.example/ring/ring1.mp3", "春天");
        // Download and ringtone setting run off the main thread, so waitFor keeps idling the
        // looper until the success toast appears or the wait runs out.
        waitFor("the ringtone", () -> "设置成功".equals(lastToast()));
        assertTrue(file.length() > 1000);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(ring, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        assertTrue(ringtone.toString().startsWith("content://media/"));
    }

    @Test
    public void aRingThatCannotBeCopiedLeavesTheRingtoneAsItWas() {
        WebViewActivity ring = ringPage(launch(NewMainActivity.class));
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(ring, RingtoneManager.TYPE_RINGTONE);
        // RingUtils.setRing is called directly with a file that does not exist, skipping the
        // download.
        RingUtils.setRing(ring, RingtoneManager.TYPE_RINGTONE, Constants.RingFile + "不在.mp3", "不在");
        assertEquals("设置失败", lastToast());
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(ring, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aNameLeavingTheRingFolderIsRefused() {
        WebViewActivity ring = ringPage(launch(NewMainActivity.class));
        // The name carries parent-folder segments; the page must show the invalid-name toast and
        // write nothing outside the ring folder.
        page(ring).setRing("w2", "http://res.example/ring/ring2.mp3", "../../escaped");
        idle();
        assertEquals("铃声名称无效", lastToast());
        assertFalse(new File(Constants.ROOT_PATH + "escaped.mp3").exists());
    }
}
