package com.solrenor.news;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solrenor.news.actions.AdvdisplayActivity;
import com.solrenor.news.actions.GolfDoorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the app on its host here: the server stand-in on a free loopback port, the host setting pointed
 * at it, the launcher activity started as the launcher would (location allowed), the main looper run until the
 * main screen shows its news. Prints each screen reached and the main screen's texts.
 * Run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void startsOnTheMainScreenWithNews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        screen = next(screen, AdvdisplayActivity.class);
        System.out.println("screen: " + screen.getClass().getSimpleName() + " (splash advert, counting down)");
        GolfDoorActivity main = next(screen, GolfDoorActivity.class);
        System.out.println("screen: " + main.getClass().getSimpleName());
        View root = main.getWindow().getDecorView();
        String firstChoiceTitle = "名将访谈 上：从业余到职业";
        waitFor("the choice tab's news", () -> shownTexts(root).contains(firstChoiceTitle));
        for (String text : shownTexts(root)) {
            System.out.println("  " + text);
        }
        // The server offers the version the app is, so no update dialog covers the main screen.
        waitForRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
