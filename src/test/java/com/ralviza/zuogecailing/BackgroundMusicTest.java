/*
 * Robolectric tests of the background music flow: main_music_bg asks for storage through a tips
 * dialog, opens BGMusicActivity, and a picked track returns to the main screen as result code 101
 * with a BackMusicModel extra. The static helpers are shared with AuditionMakeTest, which uses
 * pick before mixing. The tests cover a download followed by reuse of the file, a failed download,
 * refused storage, and a preview that toggles a row's status.
 */
package com.ralviza.zuogecailing;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.ralviza.zuogecailing.constants.Constants;
import com.ralviza.zuogecailing.fcuntion.BGMusicActivity;
import com.ralviza.zuogecailing.fcuntion.NewMainActivity;
import com.ralviza.zuogecailing.model.BackMusicModel;
import com.ralviza.zuogecailing.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background music through main_music_bg after login. */
public class BackgroundMusicTest extends AppHarness {

    /** The system's answer to the storage request the permission tips lead to. */
    static void answerStorageRequest(NewMainActivity main, int result) {
        // The tips dialog must already be showing; confirming it starts the system permission
        // request, recognised by its action.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        click(tips.findViewById(R.id.tv_confirm_btn));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // One result per requested permission, all equal to `result`.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // A grant is applied before the callback so storage is already granted when
        // onRequestPermissionsResult runs.
        if (result == PackageManager.PERMISSION_GRANTED) {
            grantStorage();
        }
        // The test delivers the callback itself, with the request code and permissions the
        // activity asked for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    static BGMusicActivity openTracks(NewMainActivity main) {
        BGMusicActivity tracks = next(main, BGMusicActivity.class);
        // Waits until the list has an adapter, which marks the tracks as loaded.
        waitFor("tracks", () -> ((ListView) tracks.findViewById(R.id.bgmusic_lv)).getAdapter() != null);
        advance(50);
        return tracks;
    }

    static void tapRow(BGMusicActivity tracks, int position, int viewId) {
        // position is a visible child index of the list, not an adapter position.
        click(((ListView) tracks.findViewById(R.id.bgmusic_lv)).getChildAt(position).findViewById(viewId));
    }

    /** Picks a track and hands the screen's result back to the main screen; returns the model. */
    static BackMusicModel pick(NewMainActivity main, int position) {
        BGMusicActivity tracks = openTracks(main);
        tapRow(tracks, position, R.id.bgmusic_item_btn);
        waitFor("the track", tracks::isFinishing);
        // 101 is the code for a picked track; receiveResult then delivers the track screen's
        // result intent to the main screen.
        assertEquals(101, shadowOf(tracks).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, BGMusicActivity.class), 101, shadowOf(tracks).getResultIntent());
        return (BackMusicModel) shadowOf(tracks).getResultIntent().getSerializableExtra("BackMusicModel");
    }

    @Test
    public void aTrackIsDownloadedThenPickedAgainWithoutADownload() throws Exception {
        NewMainActivity main = MainScreenTest.openMain();
        // Deleting the file first forces the first pick to download it.
        File track = new File(Constants.BACKDROP_PATH + "bg2.mp3");
        FileUtil.delFile(track.getPath());

        click(main, R.id.main_music_bg);
        answerStorageRequest(main, PackageManager.PERMISSION_GRANTED);
        // Granting storage also created the works folder.
        assertTrue(new File(Constants.WORKS_PATH).isDirectory());
        BackMusicModel model = pick(main, 1);
        assertEquals("舒缓", model.getBackmusicname());
        assertEquals("舒缓", text(main, R.id.main_music_bg));
        // Over 1000 bytes, so a real download and not an empty file.
        assertTrue(track.length() > 1000);

        waitOutDoubleTapGuard();
        // The download's timestamp; unchanged after the second pick, it shows no new download took
        // place.
        long downloaded = track.lastModified();
        click(main, R.id.main_music_bg);
        BGMusicActivity tracks = openTracks(main);
        tapRow(tracks, 1, R.id.bgmusic_item_btn);
        // Asserted with no wait: a track already on disk finishes the screen within the tap.
        assertTrue("an existing track returns at once", tracks.isFinishing());
        assertEquals(downloaded, track.lastModified());
    }

    @Test
    public void aFailedDownloadClosesTheSpinnerAndKeepsNoFile() throws Exception {
        grantStorage();
        NewMainActivity main = MainScreenTest.openMain();
        File track = new File(Constants.BACKDROP_PATH + "bg3.mp3");
        FileUtil.delFile(track.getPath());
        click(main, R.id.main_music_bg);
        BGMusicActivity tracks = openTracks(main);
        // The outage starts after the list has loaded, so only the download fails.
        server.setOutage(true);
        tapRow(tracks, 2, R.id.bgmusic_item_btn);
        waitFor("the failure", () -> "下载失败".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(track.exists());
        // The track screen stays open for another try.
        assertFalse(tracks.isFinishing());
    }

    @Test
    public void refusedStorageOpensNothing() throws Exception {
        NewMainActivity main = MainScreenTest.openMain();
        click(main, R.id.main_music_bg);
        // Denied storage gives the permanent-denial toast and no activity is started.
        answerStorageRequest(main, PackageManager.PERMISSION_DENIED);
        assertEquals("权限已被你永久拒绝，请在设置页面权限管理中打开", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPreviewPlaysThenReturnsToIdle() throws Exception {
        grantStorage();
        NewMainActivity main = MainScreenTest.openMain();
        click(main, R.id.main_music_bg);
        BGMusicActivity tracks = openTracks(main);
        ListView list = tracks.findViewById(R.id.bgmusic_lv);
        BackMusicModel first = (BackMusicModel) list.getAdapter().getItem(0);

        tapRow(tracks, 0, R.id.bgmusic_item_iv);
        // Status 1 while the preview plays; after 1100 ms it is back to 0 without a tap.
        assertEquals(1, first.getStatus());
        advance(1100);
        assertEquals(0, first.getStatus());

        tapRow(tracks, 0, R.id.bgmusic_item_iv);
        assertEquals(1, first.getStatus());
        tapRow(tracks, 0, R.id.bgmusic_item_iv);
        assertEquals("tapping the playing row stops it", 0, first.getStatus());
        assertFalse(tracks.isFinishing());
    }
}
