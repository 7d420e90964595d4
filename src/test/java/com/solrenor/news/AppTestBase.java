package com.solrenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.solrenor.news.actions.LoginActivity;
import com.solrenor.news.entitys.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.NewsServer;

/**
 * Runs the app under Robolectric against the server stand-in, which is started once on a free loopback port;
 * every test points the app's host setting at it, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static NewsServer server;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = NewsServer.start(0);
        }
        setHost(server.baseUrl());
    }

    /**
     * Lets the test's requests answer, then takes its windows down, so that late answers and images lay nothing
     * out while Robolectric sets up the next test without an application.
     */
    @After
    public void closeWindows() {
        waitForRequests();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** Waits until no request of the app's is running. */
    protected static void waitForRequests() {
        waitFor("the app's requests", () -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    /** Points the app's host setting at that address. */
    protected static void setHost(String host) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("host", host).commit();
    }

    /** Posts form fields to the stand-in directly (set-up of server state only) and checks it succeeded. */
    protected static void post(String path, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(answer, answer.contains("\"status\":1"));
    }

    /** Gives the installed package an older versionCode than the one the server stand-in offers. */
    protected static void installOlderVersion() throws PackageManager.NameNotFoundException {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = manager.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.versionCode = 0;
        shadowOf(manager).installPackage(info);
    }

    /** The seeded user of the server stand-in. */
    protected static final String KNOWN_MOBILE = "13800000000";
    protected static final String KNOWN_PASSWORD = "123456";

    /** Logs the seeded user in through LoginActivity, as a user would. */
    protected static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_input_username)).setText(KNOWN_MOBILE);
        ((EditText) login.findViewById(R.id.edit_input_password)).setText(KNOWN_PASSWORD);
        login.findViewById(R.id.action_item_login).performClick();
        waitFor("login", login::isFinishing);
        assertTrue(UserEntity.getLoginState());
    }

    /** Runs the main looper (requests answer there) until the condition holds, or fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one, checks which, and starts it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens the screen for the content id and leaves it at once; its late answers must touch nothing gone. */
    protected static void leaveBeforeAnswers(Class<? extends Activity> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("com.solrenor.news.app.key.EXTRA_KEY_DATA_ID", id);
        Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
        waitForRequests();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
