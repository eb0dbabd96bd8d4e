/*
 * Checks three rules with assertions: the app payment sign built from name and value pairs, moving
 * a file between the cache and works folders, and the cleanup the main screen runs when it stops.
 * Each test makes its own input, calls the code under test, and compares the result with a value
 * worked out separately in the test.
 */
package com.ralviza.zuogecailing;

import com.ralviza.zuogecailing.constants.Constants;
import com.ralviza.zuogecailing.fcuntion.NewMainActivity;
import com.ralviza.zuogecailing.model.WXSignBean;
import com.ralviza.zuogecailing.util.FileUtil;
import com.ralviza.zuogecailing.util.GeneralUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: WeChat's app sign, moving made files, the main screen's cleanup. */
public class RulesTest extends AppHarness {

    @Test
    public void weChatSignSortsThePairsAndEndsWithTheKey() throws Exception {
        // The pairs are passed out of order. The expected text below has them sorted by name, so
        // this test fails if genAppSign keeps the order it was given.
        String sign = GeneralUtils.genAppSign(Arrays.asList(new WXSignBean("timestamp", "1700000000"),
                new WXSignBean("appid", "wxA"), new WXSignBean("noncestr", "n1"), new WXSignBean("package", "Sign=WXPay")));
        String text = "appid=wxA&noncestr=n1&package=Sign=WXPay&timestamp=1700000000&key=YOUR_WX_API_KEY";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032X pads the unsigned digest to 32 uppercase hex digits, so a digest that starts with
        // zero bytes still gives 32 characters. The sign must be uppercase hex to match.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);
    }

    @Test
    public void renameMovesAcrossFoldersAndRefusesAMissingSource() throws Exception {
        // The test never creates the sub folder under WORKS_PATH itself, so the rename has to
        // succeed into that path as it stands.
        FileUtil.createNewDir();
        File from = new File(Constants.CACHE_PATH + "move-me.wav");
        File to = new File(Constants.WORKS_PATH + "sub/moved.wav");
        Files.write(from.toPath(), new byte[]{1, 2, 3});
        assertTrue(FileUtil.renameFile(from.getPath(), to.getPath()));
        assertFalse(from.exists());
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(to.toPath())));
        // Renaming the same source again, now that it is gone, must return false and must not
        // throw.
        assertFalse(FileUtil.renameFile(from.getPath(), to.getPath()));
        assertTrue(FileUtil.isNotExists(from.getPath()));
        assertTrue(FileUtil.isNotExists(""));
        // Only the part after the last slash of the URL is kept.
        assertEquals("bg1.mp3", FileUtil.getFileName("http://music.example/music/bg1.mp3"));
    }

    @Test
    public void leavingTheMainScreenDropsTheSynthesisAndTheAuditionMixes() throws Exception {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        File synthesis = new File(Constants.mp3);
        File mix = new File(Constants.TEMP_PATH + "1.mp3");
        // Both files are written after setup, so they are still there afterwards only if the
        // cleanup misses them.
        Files.write(synthesis.toPath(), new byte[]{1});
        Files.write(mix.toPath(), new byte[]{1});
        // Pausing and then stopping drives the activity into the stopped state, where the cleanup
        // runs.
        controller.pause().stop();
        assertFalse(synthesis.exists());
        assertFalse(mix.exists());
        // Only the files inside TEMP_PATH are removed, not the folder itself.
        assertTrue(new File(Constants.TEMP_PATH).isDirectory());
    }
}
