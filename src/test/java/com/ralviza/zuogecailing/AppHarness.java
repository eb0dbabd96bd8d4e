package com.ralviza.zuogecailing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviza.zuogecailing.tts.TencentTts;
import com.ralviza.zuogecailing.util.DataHelper;
import com.ralviza.zuogecailing.util.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host the tests run the app in: the stand-in server on loopback behind the JVM's proxy
 * settings, Robolectric's looper and clock, and what a user does (taps, waits, reads toasts).
 */
@RunWith(AppHarness.Runner.class)
public abstract class AppHarness {
    /**
     * Robolectric, leaving uninstrumented the umeng SDK (its old bytecode fails verification once
     * rewritten) and the stand-in server (it keeps real time).
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotInstrumentPackage("com.umeng")
                    .doNotInstrumentPackage("standin")
                    .build();
        }
    }

    protected static StandInServer server;
    private static int accounts;

    @Before
    public void startHost() throws Exception {
        // One server for the whole JVM; port 0 lets the system pick a free port.
        if (server == null) {
            server = StandInServer.start(0);
            // The proxy settings send HTTP and HTTPS traffic to the server, whatever host the app
            // names.
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            System.setProperty("https.proxyHost", "localhost");
            System.setProperty("https.proxyPort", String.valueOf(server.getTlsProxyPort()));
            // Trusting the server's store lets TLS through its proxy port succeed.
            System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.TRUST_STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty(TencentTts.URL_PROPERTY, "http://localhost:" + server.getPort());
        }
        // Each test starts with the server up, whatever the previous test set.
        server.setOutage(false);
        // the double-tap guard keeps its last tap in a static, which outlives the test's clock
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // the device's identity, which every real device has
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // the host's media: every source plays for one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed posts, the double-tap guard). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A second screen opened from the same one must wait out Utils.backDouble's 800 ms (real time). */
    protected static void waitOutDoubleTapGuard() throws InterruptedException {
        // 850 ms leaves a 50 ms margin over the guard.
        Thread.sleep(850);
    }

    /** Waits for work on other threads (network, synthesis, ffmpeg) while running the main looper. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 3000 rounds with a 20 ms sleep allow about a minute before failing.
        for (int i = 0; i < 3000; i++) {
            // Idling before each check lets posted results land first.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        // Idling after the tap runs whatever the tap posted.
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Starts the activity that {@code from} asked for, checking it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Each started intent is handed out once, so a second call for the same start finds
        // nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent that was started, so its extras arrive.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The text of the newest toast, custom (MyToast) or plain. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // MyToast puts its text in layout_toast_tv; a plain toast has no such view.
        TextView custom = view == null ? null : view.findViewById(R.id.layout_toast_tv);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A new account on the stand-in server, as the register screen makes one; returns its phone. */
    protected static String newAccount(String password) throws IOException {
        // Example: 123456 microseconds gives 13800000000 + 12345600 + counter = 13812345600 +
        // counter; the counter keeps up to 100 accounts from one bucket apart.
        String phone = String.valueOf(13800000000L + (System.nanoTime() / 1000 % 1000000) * 100 + accounts++);
        // The password goes in unescaped, so it must not contain quotes or backslashes.
        String json = "{\"User_Name\":\"\",\"User_Phone\":\"" + phone + "\",\"User_Pwd\":\"" + password + "\",\"imgurl\":\"\"}";
        Request request = new Request.Builder().url("https://user.example/UserCreate/Create.aspx?APP_Name=test")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        // Any reply without SUCCESS fails the setup and carries the server's body.
        if (!body.contains("SUCCESS")) {
            throw new IOException(body);
        }
        return phone;
    }

    /** What a successful login leaves behind: the phone under "cailingcus_tom". */
    protected static String loggedIn() throws IOException {
        String phone = newAccount("secret1");
        // The key is written directly, without going through the login screen.
        DataHelper.setStringSF(app(), "cailingcus_tom", phone);
        return phone;
    }
}
