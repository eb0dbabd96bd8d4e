/*
 * Robolectric tests that drive NewMainActivity's audition (main_play) and make (tv_up) buttons
 * against `server`, which counts each phone's daily characters, checking toasts, label sequences,
 * temporary files and the finished audio. Helpers open a logged-in main screen with storage
 * granted and text entered, record every label main_play takes, pick a background track through
 * BackgroundMusicTest, and catch the AddPhoneActivity intent that make starts. Audio is measured
 * by running ffmpeg, which ProcessBuilder looks up on the PATH, and TEMP_PATH listings taken
 * before and after a tap show how many mix files that tap wrote.
 */
package com.ralviza.zuogecailing;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalio.ttslibrary.TtsCaller;
import com.quadalio.ttslibrary.callback.TtsCallBack;
import com.ralviza.zuogecailing.constants.Constants;
import com.ralviza.zuogecailing.fcuntion.AddPhoneActivity;
import com.ralviza.zuogecailing.fcuntion.BGMusicActivity;
import com.ralviza.zuogecailing.fcuntion.NewMainActivity;
import com.ralviza.zuogecailing.fcuntion.user.LoginActivity;
import com.ralviza.zuogecailing.media.MediaPlayerManager;
import com.ralviza.zuogecailing.model.OrderModel;
import com.ralviza.zuogecailing.texttovoice.RetrofitClient;
import com.ralviza.zuogecailing.util.DataHelper;
import com.ralviza.zuogecailing.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Audition and make, with their gates: login, storage, the daily quota, empty text. */
public class AuditionMakeTest extends AppHarness {

    /**
     * Phone of the logged-in user, read back by openMain; tests pass it to server.getUsedToday to
     * follow each usage report.
     */
    private String phone;

    /**
     * Grants storage before the screen opens, then reuses MainScreenTest.openMain, which logs in
     * and waits for voices; the text is set last so it is in the editor before any tap.
     */
    private NewMainActivity openMain(String text) throws Exception {
        grantStorage();
        NewMainActivity main = MainScreenTest.openMain();
        phone = DataHelper.getStringSF(main, "cailingcus_tom");
        ((EditText) main.findViewById(R.id.et_content)).setText(text);
        return main;
    }

    /** Every text main_play shows, in order. */
    private static List<String> playStates(NewMainActivity main) {
        // The watcher appends a label only when it differs from the last one recorded, so a label
        // set twice in a row counts once, and labels shown before registration are missing.
        // Example: 试听, 加载中..., 加载中..., 播放中... is recorded as 试听, 加载中..., 播放中....
        List<String> states = new ArrayList<>();
        ((TextView) main.findViewById(R.id.main_play)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                if (states.isEmpty() || !states.get(states.size() - 1).equals(s.toString())) {
                    states.add(s.toString());
                }
            }
        });
        return states;
    }

    /**
     * Opens the track list and picks row 0, handing the result back to the main screen so later
     * taps mix with that track.
     */
    private static void pickMusic(NewMainActivity main) {
        click(main, R.id.main_music_bg);
        BackgroundMusicTest.pick(main, 0);
    }

    private static OrderModel made(NewMainActivity main) {
        // Peeks so the wait leaves the intent queued; getNextStartedActivity then takes it and the
        // class check proves make opened the order screen.
        waitFor("the order screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPhoneActivity.class.getName(), intent.getComponent().getClassName());
        // The made order travels as a Serializable extra under orderModel; its content and url are
        // what the make tests check.
        return (OrderModel) intent.getSerializableExtra("orderModel");
    }

    /** ffmpeg's reading of an audio file: its duration in seconds and the loudest level in a window. */
    static double[] probe(String path, double from, double length) throws Exception {
        // -ss and -t before -i limit the input to `length` seconds starting at `from`,
        // volumedetect measures that window and the null muxer writes nothing; stderr, where
        // ffmpeg logs, is merged into the stream read below.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-hide_banner", "-ss", String.valueOf(from), "-t", String.valueOf(length),
                "-i", path, "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        // Sentinels returned when no Duration or max_volume line is printed.
        double duration = -1;
        double max = -999;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                if (line.contains("Duration: ")) {
                    // Takes the text between Duration: and the line's first comma and splits it at
                    // colons. Example: Duration: 00:01:02.50, start: 0 gives 0*3600 + 1*60 + 2.5 =
                    // 62.5 seconds; this is the whole file's length, not the window's.
                    String[] hms = line.substring(line.indexOf("Duration: ") + 10, line.indexOf(',')).split(":");
                    duration = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2]);
                } else if (line.contains("max_volume:")) {
                    // Keeps only the signed decibel figure: a line ending max_volume: -23.4 dB
                    // gives -23.4, the loudest level inside the window.
                    max = Double.parseDouble(line.replaceAll(".*max_volume: (-?[0-9.]+) dB.*", "$1"));
                }
            }
        }
        // A non-zero exit, such as for an unreadable file, fails the test here rather than
        // returning the sentinels.
        assertEquals(0, p.waitFor());
        return new double[]{duration, max};
    }

    /**
     * Gates in turn: without a login, main_play toasts 请先登录 and opens LoginActivity.
     */
    @Test
    public void gatesRefuseInTheCodesOrder() throws Exception {
        NewMainActivity main = launch(NewMainActivity.class);
        click(main, R.id.main_play);
        assertEquals("请先登录", lastToast());
        next(main, LoginActivity.class);

        // A phone stored only in preferences passes the login gate, but the server's quota check
        // answers 参数异常.
        DataHelper.setStringSF(app(), "cailingcus_tom", "13000000001");
        grantStorage();
        click(main, R.id.main_play);
        waitFor("the quota answer", () -> "参数异常".equals(lastToast()));

        // loggedIn() performs a full login and returns the phone whose usage is read below.
        String phone = loggedIn();
        ((EditText) main.findViewById(R.id.et_content)).setText("");
        // With an empty editor, make is refused with 请输入文字.
        click(main, R.id.tv_up);
        waitFor("the empty-text refusal", () -> "请输入文字".equals(lastToast()));

        // 995 characters consumed straight through RetrofitClient leave 5 for today; blockingFirst
        // holds until that report completes before the count is read.
        char[] used = new char[995];
        Arrays.fill(used, '字');
        RetrofitClient.processConsume(new String(used)).blockingFirst();
        assertEquals(995, server.getUsedToday(phone));
        ((EditText) main.findViewById(R.id.et_content)).setText("您好欢迎致电本公司");
        click(main, R.id.main_play);
        // The 9-character text exceeds the 5 left, so audition is refused and the toast quotes the
        // remainder.
        waitFor("the quota refusal", () -> "您输入的内容太长，今日的剩余字符数：5".equals(lastToast()));
        // A refused audition reports nothing, so usage stays at 995.
        assertEquals(995, server.getUsedToday(phone));
    }

    /**
     * Without a track, audition streams the voice and the 7-character text reports 7.
     */
    @Test
    public void aliAuditionStreamsWithoutMusicAndMixesWithIt() throws Exception {
        NewMainActivity main = openMain("您好，欢迎致电");
        List<String> states = playStates(main);
        click(main, R.id.main_play);
        waitFor("the streamed audition to end", () -> states.contains("播放中...") && "试听".equals(text(main, R.id.main_play)));
        // From the first 加载中... on, the labels must be exactly loading, playing, then 试听 again.
        assertEquals(Arrays.asList("加载中...", "播放中...", "试听"), states.subList(states.indexOf("加载中..."), states.size()));
        waitFor("the consumption report", () -> server.getUsedToday(phone) == 7);

        pickMusic(main);
        ((EditText) main.findViewById(R.id.et_content)).setText("您好<1秒>欢迎");
        // Listing before the tap so the mix this audition writes can be singled out by difference.
        List<File> before = files(Constants.TEMP_PATH);
        states.clear();
        click(main, R.id.main_play);
        waitFor("the mix to play", () -> states.contains("播放中..."));
        List<File> mixes = files(Constants.TEMP_PATH);
        mixes.removeAll(before);
        assertEquals(1, mixes.size());
        String mix = mixes.get(0).getPath();
        // The window from 1.0 s to 1.6 s lies in the one-second pause: the voice alone is below
        // -60 dB there while the mix, carrying the music, is above -40 dB.
        assertTrue("the voice pauses", probe(Constants.mp3, 1.0, 0.6)[1] < -60);
        assertTrue("the music sounds in the voice's pause", probe(mix, 1.0, 0.6)[1] > -40);
        // Mix and voice lengths agree within 0.3 s, so the track is cut to the shorter voice.
        assertEquals("the mix follows the shorter voice", probe(Constants.mp3, 0, 30)[0], probe(mix, 0, 30)[0], 0.3);
        // For this voice a pause tag counts 7, so 您好<1秒>欢迎 reports 2 + 7 + 2 = 11 on top of the
        // earlier 7.
        waitFor("the second report", () -> server.getUsedToday(phone) == 7 + 11);

        waitOutDoubleTapGuard();
        click(main, R.id.main_play);
        waitFor("the third report", () -> server.getUsedToday(phone) == 7 + 11 + 11);
        // Same text, voice and track replay the existing mix: usage grows by 11 again but
        // TEMP_PATH gains no file.
        assertEquals("the same text and voice replay the mix", mixes.size() + before.size(), files(Constants.TEMP_PATH).size());

        waitOutDoubleTapGuard();
        click(main, R.id.main_music_bg);
        BackgroundMusicTest.pick(main, 1);
        waitOutDoubleTapGuard();
        click(main, R.id.main_play);
        // Picking row 1 instead gives exactly one new mix file.
        waitFor("a new mix with the other track", () -> files(Constants.TEMP_PATH).size() == mixes.size() + before.size() + 1);
    }

    @Test
    public void aMixThatFailsEndsWithAMessage() throws Exception {
        NewMainActivity main = openMain("您好");
        // Text bytes in bg3.mp3 make row 2 count as already on disk, so the mixer gets non-audio
        // input; the test expects the failure toast and a closed progress dialog.
        File junk = new File(Constants.BACKDROP_PATH + "bg3.mp3");
        Files.write(junk.toPath(), "not audio".getBytes(StandardCharsets.UTF_8));
        try {
            click(main, R.id.main_music_bg);
            BackgroundMusicTest.pick(main, 2);
            click(main, R.id.main_play);
            waitFor("the failure", () -> "合成失败，请重试".equals(lastToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Deleted in finally so later tests download the real track instead of finding this
            // file.
            junk.delete();
        }
    }

    @Test
    public void aPlaybackThatFailsIsRetriedByLoadingAgain() throws Exception {
        String unreadable = Constants.TEMP_PATH + "unreadable.mp3";
        String breaking = Constants.TEMP_PATH + "breaking.mp3";
        // Setting this path as a source throws the IOException, so the load fails before playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new IOException("unreadable"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            if (source.equals(DataSource.toDataSource(breaking))) {
                // MediaInfo(1000, 0) is a 1000 ms track prepared at once; only the breaking path
                // also gets an error 200 ms in, with what 1 and extra 0.
                info.scheduleErrorAtOffset(200, 1, 0);
            }
            return info;
        });
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows are kept in creation order, so the last entry is the newest player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        NewMainActivity main = launch(NewMainActivity.class);
        List<String> states = playStates(main);

        // Calls the manager directly, without a tap; main_play's label still follows the player.
        MediaPlayerManager.getInstance().onPlay(unreadable);
        idle();
        assertEquals("播放失败，请重试", lastToast());
        MediaPlayerManager.getInstance().onPlay(unreadable);
        idle();
        // A failed load goes 加载中... then back to 试听 with a toast, and calling onPlay again retries
        // from loading.
        assertEquals(Arrays.asList("加载中...", "试听", "加载中...", "试听"), states);

        states.clear();
        MediaPlayerManager.getInstance().onPlay(breaking);
        idle();
        // 300 ms is past the 200 ms error, so playback has already failed before the retry.
        advance(300);
        MediaPlayerManager.getInstance().onPlay(breaking);
        idle();
        // After the error the label returns to 试听; the second onPlay loads and plays again, and
        // the newest player must really be playing.
        assertEquals(Arrays.asList("加载中...", "播放中...", "试听", "加载中...", "播放中..."), states);
        assertTrue(players.get(players.size() - 1).isReallyPlaying());
    }

    /**
     * Drives TtsCaller alone, outside any screen, to check the save file's format and the save
     * failure path.
     */
    @Test
    public void aSaveFileWithoutExtensionIsPcmAndOneThatCannotOpenIsAnError() throws Exception {
        FileUtil.createNewDir();
        // A CopyOnWriteArrayList lets callbacks add events while waitFor reads the list.
        List<String> events = new CopyOnWriteArrayList<>();
        TtsCaller tts = TtsCaller.getInstance();
        tts.setCallBack(new TtsCallBack() {
            public void load() {
            }

            public void start() {
            }

            public void pause() {
            }

            public void end() {
            }

            public void error(String msg) {
                events.add("error " + msg);
            }

            public void startMake() {
            }

            public void endMake() {
                events.add("endMake");
            }
        });
        tts.setSelectVoice("xiaoyun");
        // A save path with no extension makes the synthesis write raw PCM.
        File raw = new File(Constants.CACHE_PATH + "synthesis");
        tts.setSaveFile(raw.getPath());
        tts.synthesis("您好");
        waitFor("the raw synthesis", () -> events.contains("endMake"));
        assertTrue(raw.length() > 1000);
        // The first four bytes read as ISO-8859-1 are not RIFF, so no WAV header was written.
        assertFalse("raw PCM, no WAV header", new String(Files.readAllBytes(raw.toPath()), 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF"));

        // This path puts a file under `raw`, which is a regular file, so the save cannot be
        // created.
        tts.setSaveFile(raw.getPath() + "/under-a-file.wav");
        tts.synthesis("您好");
        waitFor("the refusal", () -> events.size() > 1);
        // Exact list: the failed save adds only its error, with no second endMake.
        assertEquals(Arrays.asList("endMake", "error 文件保存失败，请重试"), events);
        raw.delete();
    }

    private static List<File> files(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null for a missing folder, which becomes an empty list; copying into an
        // ArrayList lets callers removeAll from it.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Make without and then with a track: each keeps the text, stores the result under WORKS_PATH
     * and reports 7 characters.
     */
    @Test
    public void aliMakeWithAndWithoutMusicOpensTheOrder() throws Exception {
        NewMainActivity main = openMain("您好，欢迎致电");
        click(main, R.id.tv_up);
        OrderModel order = made(main);
        assertEquals("您好，欢迎致电", order.getContent());
        assertTrue(order.getUrl().startsWith(Constants.WORKS_PATH));
        assertTrue(probe(order.getUrl(), 0, 30)[0] > 0.5);
        // Make moves the synthesis out of Constants.mp3 rather than copying it.
        assertTrue("the synthesis file was moved", !new File(Constants.mp3).exists());
        waitFor("the quota to fall by the text", () -> server.getUsedToday(phone) == 7);

        pickMusic(main);
        waitOutDoubleTapGuard();
        click(main, R.id.tv_up);
        OrderModel mixed = made(main);
        assertTrue(mixed.getUrl().startsWith(Constants.WORKS_PATH));
        assertTrue(mixed.getUrl().endsWith(".mp3"));
        assertTrue(probe(mixed.getUrl(), 0, 30)[0] > 0.5);
        // Second report: 7 + 7 = 14.
        waitFor("the quota to fall again", () -> server.getUsedToday(phone) == 14);
    }

    @Test
    public void tencentVoiceAuditionsAndMakes() throws Exception {
        NewMainActivity main = openMain("");
        MainScreenTest.selectVoice(main, true);
        ((EditText) main.findViewById(R.id.et_content)).setText("您好<1秒>欢迎");
        List<String> states = playStates(main);
        List<File> before = files(Constants.TEMP_PATH);
        click(main, R.id.main_play);
        waitFor("the Tencent audition to play", () -> states.contains("播放中..."));
        List<File> played = files(Constants.TEMP_PATH);
        played.removeAll(before);
        assertEquals(1, played.size());
        // Over 1.0 s because of the one-second break.
        assertTrue(probe(played.get(0).getPath(), 0, 30)[0] > 1.0);
        // For a tx voice the editor's <1秒> becomes a 1000 ms break inside speak tags; this string
        // is 7 + 2 + 22 + 2 + 8 = 41 characters, the count the server must record.
        String ssml = "<speak>您好<break time=\"1000ms\"/>欢迎</speak>";
        waitFor("the report", () -> server.getUsedToday(phone) == ssml.length());

        waitOutDoubleTapGuard();
        click(main, R.id.tv_up);
        OrderModel order = made(main);
        // The order keeps the editor's text with its tag, not the SSML.
        assertEquals("您好<1秒>欢迎", order.getContent());
        assertTrue(probe(order.getUrl(), 0, 30)[0] > 1.0);
        // The make tap started only one order screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
