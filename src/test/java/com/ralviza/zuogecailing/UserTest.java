/*
 * Drives the login and register screens through their views. Each test fills the phone and
 * password fields, presses the button, and checks the toast, the stored login and the next screen
 * started. Answers come back from the harness's server after a network call, so submit waits for
 * the expected toast instead of reading it at once. Each test uses a fresh phone number, made here
 * or by newAccount. The outage test turns the server's error mode on before launching.
 */
package com.ralviza.zuogecailing;

import android.webkit.WebView;
import android.widget.EditText;

import com.ralviza.zuogecailing.fcuntion.NewMainActivity;
import com.ralviza.zuogecailing.fcuntion.PrivateActivity;
import com.ralviza.zuogecailing.fcuntion.UserAgrmentActivity;
import com.ralviza.zuogecailing.fcuntion.user.LoginActivity;
import com.ralviza.zuogecailing.fcuntion.user.RegisterActivity;
import com.ralviza.zuogecailing.util.DataHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agreement pages, register, log in, against the stand-in server. */
public class UserTest extends AppHarness {

    /**
     * Both screens use the same field ids, so one helper serves register and login.
     */
    private static void fill(android.app.Activity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
    }

    /**
     * Presses the submit button, which is btnLogin on both screens, and blocks until the last
     * toast equals the expected text. The answer only arrives after the request completes.
     */
    private static String submit(android.app.Activity screen, String expectedToast) {
        click(screen, R.id.btnLogin);
        waitFor("toast " + expectedToast, () -> expectedToast.equals(lastToast()));
        return lastToast();
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        // Java's % keeps the sign of its operand, so adding 100000000 and taking the modulo again
        // keeps the suffix non-negative. For example, -5 gives (-5 + 100000000) % 100000000 =
        // 99999995.
        String phone = "139" + (System.nanoTime() / 1000 % 100000000L + 100000000L) % 100000000L;

        // The agreement check comes before the empty-field check, so the first press without the
        // box ticked shows the agreement toast.
        click(register, R.id.btnLogin);
        assertEquals("请先阅读并同意用户协议", lastToast());
        click(register, R.id.image_checkbox1);
        click(register, R.id.btnLogin);
        assertEquals("账号密码不能为空", lastToast());
        fill(register, phone, "pass123");
        submit(register, "注册成功");
        // A successful registration closes the register screen, and the test goes on with the
        // login screen underneath.
        assertTrue(register.isFinishing());

        click(login, R.id.btnLogin);
        assertEquals("请先阅读并同意用户协议和隐私政策", lastToast());
        click(login, R.id.image_checkbox1);
        fill(login, phone, "pass123");
        click(login, R.id.btnLogin);
        waitFor("login", login::isFinishing);
        // A successful login stores the phone under this key and starts the main screen.
        assertEquals(phone, DataHelper.getStringSF(login, "cailingcus_tom"));
        assertEquals(NewMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTakenPhoneIsRefused() throws Exception {
        String phone = newAccount("pass123");
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.image_checkbox1);
        fill(register, phone, "other");
        submit(register, "账号已经存在");
        // A refused registration keeps the screen open for another try.
        assertTrue(!register.isFinishing());
    }

    @Test
    public void aWrongPasswordDoesNotLogIn() throws Exception {
        String phone = newAccount("pass123");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.image_checkbox1);
        fill(login, phone, "pass124");
        submit(login, "登录失败，账号不存在或账号密码不正确");
        // A failed login stores nothing and starts no screen.
        assertNull(DataHelper.getStringSF(login, "cailingcus_tom"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anErrorPageInsteadOfAnAnswerIsReported() throws Exception {
        String phone = newAccount("pass123");
        // With the outage on, the server sends an error page instead of an answer. Both screens
        // must turn that into the same network toast.
        server.setOutage(true);
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.image_checkbox1);
        fill(login, phone, "pass123");
        submit(login, "网络异常");
        assertFalse(login.isFinishing());

        // Both screens show the same toast text. Without this reset, submit would match the login
        // screen's old toast at once and never wait for the register screen's own answer.
        ShadowToast.reset();
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.image_checkbox1);
        // Any phone will do here, because the outage is still on.
        fill(register, "13912345678", "pass123");
        submit(register, "网络异常");
        assertFalse(register.isFinishing());
    }

    @Test
    public void agreementPagesShowTheirPageAndClose() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.text_Useragreement);
        UserAgrmentActivity agreement = next(login, UserAgrmentActivity.class);
        assertEquals("用户协议", text(agreement, R.id.title_text));
        // The page is loaded from the app's bundled assets.
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
        click(agreement, R.id.title_return);
        assertTrue(agreement.isFinishing());

        // Waits past the guard against quick repeat taps, so the second link's click is not
        // dropped.
        waitOutDoubleTapGuard();
        click(login, R.id.text_Privacypolicy);
        PrivateActivity privacy = next(login, PrivateActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.title_text));
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        click(privacy, R.id.title_return);
        assertTrue(privacy.isFinishing());
    }
}
