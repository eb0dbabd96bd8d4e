/*
 * Covers the welcome screen's consent flow. On a first launch a consent dialog appears, and
 * agreeing needs its box ticked first. Refusing brings up a second prompt, which either agrees or
 * leaves. Consent is recorded by storing "1" under zg_dialog. Once that is stored, no dialog
 * appears, and after a short delay the screen moves to login, or to the main screen when logged
 * in. The last test checks that an ad answer arriving after the screen is destroyed starts
 * nothing.
 */
package com.ralviza.zuogecailing;

import android.app.Dialog;

import com.ralviza.zuogecailing.fcuntion.NewMainActivity;
import com.ralviza.zuogecailing.fcuntion.WelcomeActivity;
import com.ralviza.zuogecailing.fcuntion.user.LoginActivity;
import com.ralviza.zuogecailing.util.DataHelper;
import com.ralviza.zuogecailing.util.DialogHomeUtils;
import com.ralviza.zuogecailing.util.DialogHomeUtils2;
import com.yuanli.ad.holder.TTAdManagerHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First launch and consent, the second prompt, later launches. */
public class WelcomeTest extends AppHarness {

    @Test
    public void firstLaunchAsksConsentAndAgreeingOpensLogin() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof DialogHomeUtils);
        assertTrue(consent.isShowing());

        // Pressing go before the box is ticked only shows a toast: the dialog stays up and no
        // screen starts.
        click(consent.findViewById(R.id.tv_go));
        assertEquals("已阅读并接受，请勾选用户协议与隐私政策", lastToast());
        assertTrue(consent.isShowing());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Once the box is ticked, go closes the dialog, stores consent and hands over to login.
        click(consent.findViewById(R.id.ll_box));
        click(consent.findViewById(R.id.tv_go));
        assertFalse(consent.isShowing());
        assertEquals("1", DataHelper.getStringSF(welcome, "zg_dialog"));
        assertTrue(welcome.isFinishing());
        next(welcome, LoginActivity.class);
    }

    @Test
    public void refusingShowsASecondPromptThatAgreesOrLeaves() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // tv_finish on the first dialog refuses, and getLatestDialog then returns the second
        // prompt.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof DialogHomeUtils2);
        click(second.findViewById(R.id.tv_refuse));
        assertTrue(welcome.isFinishing());
        // Leaving from the second prompt stores no consent, so the relaunch below gets the first
        // dialog again.
        assertNull(DataHelper.getStringSF(welcome, "zg_dialog"));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        welcome = launch(WelcomeActivity.class);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree));
        assertEquals("1", DataHelper.getStringSF(welcome, "zg_dialog"));
        next(welcome, LoginActivity.class);
    }

    @Test
    public void laterLaunchesGoToLoginOrToTheMainScreen() throws Exception {
        // Consent is stored beforehand, so no dialog appears. The move to login happens only after
        // the clock is advanced by 300 ms.
        DataHelper.setStringSF(app(), "zg_dialog", "1");
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        advance(300);
        next(welcome, LoginActivity.class);

        // The same launch, now with a login present, ends at the main screen instead.
        loggedIn();
        welcome = launch(WelcomeActivity.class);
        advance(300);
        assertTrue(welcome.isFinishing());
        assertEquals(NewMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdAnswerAfterTheSplashIsGoneIsDropped() throws Exception {
        DataHelper.setStringSF(app(), "zg_dialog", "1");
        // Reflection sets the holder's private static ready flag to false, so ad set-up is still
        // pending while the screen is built. setBoolean takes null because the field is static.
        Field ready = TTAdManagerHolder.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.setBoolean(null, false); // the ad SDK is still starting
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The screen is destroyed before init finishes the ad set-up, so any ad answer arrives for
        // a screen that is gone. Advancing 1000 ms gives that answer time to be delivered before
        // the check.
        welcome.pause().stop().destroy();
        TTAdManagerHolder.init(app());
        advance(1000);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }
}
