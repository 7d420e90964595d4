/*
 * Drives the main screen's My tab, the settings screen and the about and agreement screens. Logged
 * in, each row and the settings menu item start their screens. Logged out, the user row goes to
 * login and the history, collection and order rows start nothing. The settings tests cover cache
 * size and clearing, the version check against the server, the non-wifi alert choice and logging
 * out. The version check may offer a newer version, report the same one as latest, or toast a
 * failing host. Taps are checked by reading the next started intent.
 */
package com.solrenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.solrenor.news.actions.AboutActivity;
import com.solrenor.news.actions.AgreementActivity;
import com.solrenor.news.actions.GolfDoorActivity;
import com.solrenor.news.actions.LoginActivity;
import com.solrenor.news.actions.MyCollectionActivity;
import com.solrenor.news.actions.MyOrderActivity;
import com.solrenor.news.actions.PersonalShowActivity;
import com.solrenor.news.actions.SettingsActivity;
import com.solrenor.news.actions.WtachHistoryActivity;
import com.solrenor.news.entitys.UserEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The My tab's rows logged in and out, the settings screen, the about and agreement screens.
 */
public class MyTabTest extends AppTestBase {

    /**
     * The shown nickname must equal the server's record for the account that logIn uses.
     */
    @Test
    public void loggedInMyTabShowsTheNicknameAndOpensEveryScreen() {
        logIn();
        GolfDoorActivity main = openMyTab();
        String nick = server.user(KNOWN_MOBILE).get("nick").getAsString();
        assertEquals(nick, ((TextView) main.findViewById(R.id.text_show_user_name)).getText().toString());

        // Each assertOpens consumes its intent, so every check sees only its own row's start.
        assertOpens(main, R.id.action_user_container, PersonalShowActivity.class);
        assertOpens(main, R.id.action_wtach_history, WtachHistoryActivity.class);
        assertOpens(main, R.id.action_my_collection, MyCollectionActivity.class);
        assertOpens(main, R.id.action_my_order, MyOrderActivity.class);
        assertOpens(main, R.id.action_about, AboutActivity.class);
        // Settings is an options menu item, clicked through the activity's shadow.
        shadowOf(main).clickMenuItem(R.id.actionbar_item_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutMyTabSendsTheUserRowToLoginAndIgnoresTheAccountRows() {
        GolfDoorActivity main = openMyTab();
        // With no user the name label stays empty.
        assertEquals("", ((TextView) main.findViewById(R.id.text_show_user_name)).getText().toString());
        assertOpens(main, R.id.action_user_container, LoginActivity.class);
        for (int row : new int[]{R.id.action_wtach_history, R.id.action_my_collection, R.id.action_my_order}) {
            main.findViewById(row).performClick();
            // Nothing was started, so the queue is empty and returns null.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void settingsClearsTheCacheOffersTheNewVersionPicksTheAlertAndLogsOut() throws Exception {
        logIn();
        // With an older version installed, the check below is expected to offer an update.
        installOlderVersion();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 zero bytes: the label shows 2.00KB, which is 2048 / 1024 with two decimals. The
            // expected text assumes no other bytes are in the cache.
            out.write(new byte[2048]);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView cacheSize = settings.findViewById(R.id.text_cache_size);
        assertEquals("2.00KB", cacheSize.getText().toString());
        settings.findViewById(R.id.action_clear_cache).performClick();
        // Clearing empties the label to 0.00B at once, with no waiting, and deletes the file.
        assertEquals("0.00B", cacheSize.getText().toString());
        assertFalse(cached.exists());

        settings.findViewById(R.id.action_check_version).performClick();
        // The check answers later, so the dialog is polled for.
        waitFor("version dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        List<String> texts = shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.contains("发现新版本 1.0"));
        assertTrue(texts.contains("修复已知问题，优化视频播放"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the button posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent wraps another intent in EXTRA_INTENT; that inner intent's data is the
        // download URL, and only its https scheme is checked.
        Intent download = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https", download.getData().getScheme());

        TextView alert = settings.findViewById(R.id.text_non_wifi_alert);
        assertEquals("每次提醒", alert.getText().toString());
        settings.findViewById(R.id.action_non_wifi_alert).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with no view, position 2 and id 2 picks the third choice of the list
        // dialog.
        list.getListView().performItemClick(null, 2, 2);
        assertEquals("不再提醒", alert.getText().toString());

        View exit = settings.findViewById(R.id.action_exit);
        // The log-out row shows only when logged in.
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertFalse(UserEntity.getLoginState());
        // Logging out clears the stored login state and finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsHidesLogOutWhenLoggedOutAndTheSameVersionSaysLatestAndAFailedCheckSaysWhy() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Without a user the log-out row is GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.action_exit).getVisibility());

        settings.findViewById(R.id.action_check_version).performClick();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // No older version is installed here, so the check finds the same version and toasts
        // instead of showing a dialog.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // A path prefix the server does not serve; the toast shows the whole requested path after
        // the message.
        setHost(server.baseUrl() + "missing/");
        settings.findViewById(R.id.action_check_version).performClick();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("接口不存在：/missing/api/setting/version.do?query", ShadowToast.getTextOfLatestToast());
        // A failed check shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutAndAgreementShowTheirContent() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<String> texts = shownTexts(about.getWindow().getDecorView());
        assertTrue(texts.contains("关于我们"));
        assertTrue(texts.contains("高尔夫资讯"));
        assertTrue(texts.contains("版本 1.0"));
        // The body texts come from string resources, so the check does not depend on their
        // wording.
        assertTrue(texts.contains(about.getString(R.string.about_content)));

        Activity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        texts = shownTexts(agreement.getWindow().getDecorView());
        assertTrue(texts.contains("用户协议"));
        assertTrue(texts.contains(agreement.getString(R.string.agreement_content)));
    }

    /** The main screen with the My tab picked. */
    private static GolfDoorActivity openMyTab() {
        // The tab switch is a click; idling the main looper runs the posted work so the tab's
        // views can be found.
        GolfDoorActivity main = Robolectric.buildActivity(GolfDoorActivity.class).setup().get();
        main.findViewById(R.id.navigation_action_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Taps the row and checks the class of the next started screen. If nothing was started, the
     * intent is null and a NullPointerException ends the test.
     */
    private static void assertOpens(Activity main, int row, Class<? extends Activity> screen) {
        main.findViewById(row).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }
}
