/*
 * Robolectric tests of NewMainActivity after login: loading voices and categories, counting text
 * length, picking a template, the settings popup, and leaving with two back presses. The static
 * helpers openMain, voices, tapRow and selectVoice are reused by the other test classes to reach a
 * ready main screen and choose a voice by platform. Selections are read back from the TtsCaller
 * singleton, so each tap's effect shows in getVoice and getSpeed.
 */
package com.ralviza.zuogecailing;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.SeekBar;

import com.quadalio.ttslibrary.TtsCaller;
import com.ralviza.zuogecailing.fcuntion.NewMainActivity;
import com.ralviza.zuogecailing.fcuntion.TextActivity;
import com.ralviza.zuogecailing.fcuntion.adapter.AliSpeechAdapter;
import com.ralviza.zuogecailing.fcuntion.adapter.TypeAdapter;
import com.ralviza.zuogecailing.model.TtsBean;
import com.ralviza.zuogecailing.model.TtsTypeBean;
import com.ralviza.zuogecailing.util.DataHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voices, text templates, settings popup, leaving: NewMainActivity after login. */
public class MainScreenTest extends AppHarness {

    static NewMainActivity openMain() throws Exception {
        // Logs in first, then waits until the voice adapter holds data, which marks the end of
        // loading.
        loggedIn();
        NewMainActivity main = launch(NewMainActivity.class);
        waitFor("voices", () -> voices(main).getData().size() > 0);
        return main;
    }

    static AliSpeechAdapter voices(NewMainActivity main) {
        return (AliSpeechAdapter) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
    }

    static TypeAdapter categories(NewMainActivity main) {
        return (TypeAdapter) ((RecyclerView) main.findViewById(R.id.type_rv)).getAdapter();
    }

    /** Taps row {@code position} of a list as a finger would. */
    static void tapRow(NewMainActivity main, int listId, int position) {
        // Lets pending work run so the row has a view holder; findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        advance(50);
        RecyclerView list = main.findViewById(listId);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    static List<String> nicknames(NewMainActivity main) {
        List<String> names = new ArrayList<>();
        for (TtsBean bean : voices(main).getData()) {
            names.add(bean.getNickname());
        }
        return names;
    }

    /** Selects the first voice of the list whose platform is (or is not) "tx". */
    static void selectVoice(NewMainActivity main, boolean tencent) {
        List<TtsBean> data = voices(main).getData();
        for (int i = 0; i < data.size(); i++) {
            // Comparing the test with the flag picks the first tx voice when tencent is true and
            // the first non-tx voice when false.
            if ("tx".equals(data.get(i).getPlat()) == tencent) {
                tapRow(main, R.id.recyclerView, i);
                return;
            }
        }
        // Reached only when no voice matches, failing the calling test.
        throw new AssertionError("no such voice");
    }

    @Test
    public void aBackendOutageEndsTheLoadingWithAMessage() throws Exception {
        loggedIn();
        // The outage is set before launch, so the first load fails: the message shows, the
        // progress dialog closes and the voice list stays empty.
        server.setOutage(true);
        NewMainActivity main = launch(NewMainActivity.class);
        waitFor("the failure message", () -> "数据加载失败".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(voices(main).getData().isEmpty());
    }

    @Test
    public void categoriesWithoutEnglishAndTheirVoices() throws Exception {
        NewMainActivity main = openMain();
        List<String> names = new ArrayList<>();
        for (TtsTypeBean type : categories(main).getData()) {
            names.add(type.getName());
        }
        // Three categories; the first starts boxed, its voices are shown, its first voice xiaoyun
        // is set on TtsCaller and cailing_ad is stored as 0.
        assertEquals(Arrays.asList("推荐", "女声", "男声"), names);
        assertTrue(categories(main).getData().get(0).isBox());
        assertEquals(Arrays.asList("小云", "智瑜", "小刚"), nicknames(main));
        assertEquals("xiaoyun", TtsCaller.getInstance().getVoice());
        assertEquals("0", DataHelper.getStringSF(main, "cailing_ad"));

        // Tapping category 1 reloads voices, moves the box from category 0 to 1 and selects that
        // category's first voice, aixia.
        tapRow(main, R.id.type_rv, 1);
        waitFor("voices of 女声", () -> nicknames(main).contains("艾夏"));
        assertEquals(Arrays.asList("艾夏", "智聆", "若兮"), nicknames(main));
        assertFalse(categories(main).getData().get(0).isBox());
        assertTrue(categories(main).getData().get(1).isBox());
        assertEquals("aixia", TtsCaller.getInstance().getVoice());

        // Tapping voice row 2 selects ruoxi and moves the box to that row.
        tapRow(main, R.id.recyclerView, 2);
        assertEquals("ruoxi", TtsCaller.getInstance().getVoice());
        assertTrue(voices(main).getData().get(2).isBox());
        assertFalse(voices(main).getData().get(0).isBox());
    }

    @Test
    public void lengthCountsPausesAndATencentVoiceKeeps140() throws Exception {
        NewMainActivity main = openMain();
        EditText content = main.findViewById(R.id.et_content);
        // For this voice the 6-character 你好<1秒> counts 9, so the pause tag counts 7 instead of its
        // 4 characters.
        content.setText("你好<1秒>");
        assertEquals("9字", text(main, R.id.tv_leng));

        char[] longText = new char[200];
        Arrays.fill(longText, '好');
        // 200 characters are accepted under the first voice.
        content.setText(new String(longText));
        assertEquals(200, content.length());
        // Switching to a tx voice clears the editor and caps it at 140 characters; the same tagged
        // text then shows 6字, its plain length.
        selectVoice(main, true);
        assertEquals("101001", TtsCaller.getInstance().getVoice());
        assertEquals("", content.getText().toString());
        content.setText(new String(longText));
        assertEquals(140, content.length());
        content.setText("你好<1秒>");
        assertEquals("6字", text(main, R.id.tv_leng));
    }

    @Test
    public void aTemplateIsPickedIntoTheEditor() throws Exception {
        NewMainActivity main = openMain();
        click(main, R.id.main_text);
        // Peeking keeps the request intent that receiveResult needs later; next then takes the
        // started TextActivity.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        TextActivity templates = next(main, TextActivity.class);
        waitFor("templates", () -> text(templates, R.id.text_itemnumber).equals("1/10"));
        ViewPager pager = templates.findViewById(R.id.text_vp);
        // Pager index 2 shows as 3/10, counting from 1.
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/10", text(templates, R.id.text_itemnumber));
        click(templates, R.id.text_select);
        assertTrue(templates.isFinishing());
        // Result code 102 carries the template under the context extra.
        assertEquals(102, shadowOf(templates).getResultCode());
        String picked = shadowOf(templates).getResultIntent().getStringExtra("context");
        assertTrue(picked.startsWith("您好，欢迎致电新视点传媒"));

        // Handing the result back sets the editor to exactly the picked template.
        shadowOf(main).receiveResult(request, 102, shadowOf(templates).getResultIntent());
        assertEquals(picked, ((EditText) main.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void settingsInsertAPauseAtTheCursorAndApplySpeed() throws Exception {
        NewMainActivity main = openMain();
        EditText content = main.findViewById(R.id.et_content);
        content.setText("你好世界");
        // Cursor after 你好, so the pause tags go in there.
        content.setSelection(2);
        click(main, R.id.tv_setting);
        click(main, R.id.tv_3s);
        // tv_3s inserts <2秒> and tv_1s then inserts <0.5秒> right after it.
        assertEquals("你好<2秒>世界", content.getText().toString());
        click(main, R.id.tv_1s);
        assertEquals("你好<2秒><0.5秒>世界", content.getText().toString());

        ((SeekBar) main.findViewById(R.id.sb_rate)).setProgress(75);
        // Progress 75 shows as 75; confirming sets speed 1.5 on TtsCaller and closes the popup, so
        // tv_sure is no longer found.
        assertEquals("75", text(main, R.id.tv_rate));
        click(main, R.id.tv_sure);
        assertEquals(1.5f, TtsCaller.getInstance().getSpeed(), 0.001f);
        assertNull(main.findViewById(R.id.tv_sure));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        NewMainActivity main = openMain();
        // The first press only toasts.
        main.onBackPressed();
        assertEquals("在按一次退出应用", lastToast());
        assertFalse(main.isFinishing());
        // 2100 ms later the window has passed, so this press counts as a new first one; the next,
        // 1000 ms after it, falls inside the window and finishes the activity.
        advance(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        advance(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
