/*
 * Walks the app's start path with Robolectric: the launcher asks for location permission, then
 * opens the splash advert or, when the advert request fails, the main screen; the splash counts
 * down, skips or opens its web page; the main screen offers a newer version, stores the location,
 * switches tabs and leaves on a second back. Tests take each started screen through nextIntent,
 * which waits for the start before removing it from the queue, and read stored values through
 * prefs, the default shared preferences. setHost points the app at a server path it does not
 * serve, so requests fail.
 */
package com.solrenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrenor.news.actions.AdvdisplayActivity;
import com.solrenor.news.actions.GolfDoorActivity;
import com.solrenor.news.actions.WebContentShowActivity;
import com.solrenor.news.actions.WelcomeActivity;
import com.solrenor.news.actions.fragments.ChannelFragment;
import com.solrenor.news.actions.fragments.CommunityFragment;
import com.solrenor.news.actions.fragments.HomeFragment;
import com.solrenor.news.actions.fragments.LiveCatalogFragment;
import com.solrenor.news.actions.fragments.MyFragment;
import com.solrenor.news.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's permission and advert branches, the splash advert's countdown, skip and
 * link, the main screen's tabs, back, version offer and location, and the web page.
 */
public class StartupTest extends AppTestBase {
    /**
     * The link the server gives the splash advert; the advert page must load exactly this.
     */
    private static final String ADVERT_URL = "http://127.0.0.1/splash/promo";

    @Test
    public void deniedLocationStillGoesOnAndAFailedAdvertGoesToTheMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The request the launcher made on creation is read back so the answer carries its own
        // request code and permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        // The system prompt is taken off the started-activity queue first, so nextIntent below
        // sees the launcher's own next screen.
        shadowOf(welcome).getNextStartedActivity(); // the system's permission prompt
        // Both permissions denied; the launcher must still go on to the advert screen.
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(AdvdisplayActivity.class.getName(), nextIntent(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The default true would come back if nothing were stored, so false proves the denial was
        // saved.
        assertFalse(prefs().getBoolean("location_state", true));

        // The server refuses the advert request (an unknown path): straight to the main screen.
        setHost(server.baseUrl() + "missing/");
        // With the host on an unknown path the advert request fails, and the launcher goes
        // straight to the main screen.
        welcome = launchAllowed();
        assertEquals(GolfDoorActivity.class.getName(), nextIntent(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void splashAdvertCountsDownSkipsAndOpensItsPage() {
        // With location already granted, the launcher's next screen is the advert, carrying the
        // advert data; all three runs below reuse this intent.
        Intent advert = shadowOf(launchAllowed()).getNextStartedActivity();
        assertTrue(advert.hasExtra(App.Key.EXTRA_KEY_DATA));

        // Left alone: 5s, 4s ... then the main screen.
        ActivityController<AdvdisplayActivity> waiting = Robolectric.buildActivity(AdvdisplayActivity.class, advert);
        // setup runs create through resume, so the countdown starts here.
        AdvdisplayActivity splash = waiting.setup().get();
        TextView countdown = splash.findViewById(R.id.action_ad_countdown);
        // Seeing 3s means two ticks have passed from the starting 5s while the splash is still
        // open.
        waitFor("countdown", () -> "3s".contentEquals(countdown.getText()));
        assertFalse(splash.isFinishing());
        // nextIntent keeps waiting until the countdown runs out and the main screen starts.
        assertEquals(GolfDoorActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        waiting.pause().stop();

        // The button skips at once.
        ActivityController<AdvdisplayActivity> skipped = Robolectric.buildActivity(AdvdisplayActivity.class, advert);
        splash = skipped.setup().get();
        // The countdown view also serves as the skip button.
        splash.findViewById(R.id.action_ad_countdown).performClick();
        assertEquals(GolfDoorActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        skipped.pause().stop();

        // The image opens the advert's page; leaving it leads on to the main screen.
        ActivityController<AdvdisplayActivity> tapped = Robolectric.buildActivity(AdvdisplayActivity.class, advert);
        splash = tapped.setup().get();
        splash.findViewById(R.id.image_adv_thumbnail).performClick();
        // Tapping the image starts the web page; the splash is then paused and stopped, as it
        // would be once covered.
        WebContentShowActivity page = next(splash, WebContentShowActivity.class);
        tapped.pause().stop();
        assertEquals(ADVERT_URL, shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadedUrl());
        // Up rather than back: Robolectric's back ends in its own finish, not the screen's override.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
        assertEquals(GolfDoorActivity.class.getName(), nextIntent(page).getComponent().getClassName());
    }

    @Test
    public void mainScreenOffersTheNewVersionStoresLocationSwitchesTabsAndLeavesOnSecondBack() throws Exception {
        // The installed version is made older than the one the server offers, so the update dialog
        // must appear.
        installOlderVersion();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A network last-known location with its provider on, so the main screen can read it at
        // once; the coordinates must come back as the strings stored under lat and lng.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Skipping the splash reaches the main screen without waiting out the countdown.
        AdvdisplayActivity splash = next(launchAllowed(), AdvdisplayActivity.class);
        splash.findViewById(R.id.action_ad_countdown).performClick();
        GolfDoorActivity main = next(splash, GolfDoorActivity.class);

        waitFor("version dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 1.0"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts a view intent on an https link.
        assertEquals("https", nextIntent(main).getData().getScheme());
        assertEquals("31.25", prefs().getString("lat", null));
        assertEquals("121.5", prefs().getString("lng", null));

        // The two arrays run in step: each tab click must leave its own fragment visible and every
        // other one hidden. Fragments are found by their class name as tag, and one never added
        // counts as not visible. Home comes last, switching back from My.
        int[] tabs = {R.id.navigation_action_channel, R.id.navigation_action_community,
                R.id.navigation_action_program, R.id.navigation_action_my, R.id.navigation_action_home};
        Class<?>[] shown = {ChannelFragment.class, CommunityFragment.class, LiveCatalogFragment.class,
                MyFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling the main looper lets the fragment transaction commit before visibility is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (Class<?> each : shown) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(each.getName());
                // The class name in the message tells which fragment broke the rule.
                assertEquals(each.getSimpleName(), each == shown[i], fragment != null && fragment.isVisible());
            }
        }

        // The first back only shows the exit prompt and keeps the screen; the second, right after,
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Screens shown again: the launcher, left while its advert request runs, still opens the next screen once;
     * the main screen, with no last known location, listens for one only while it is shown.
     */
    @Test
    public void screensShownAgainOpenTheNextOnceAndListenForLocationOnlyWhileShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<WelcomeActivity> launcher = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The launcher is paused, stopped and restarted while its advert request is still running.
        launcher.pause().stop().restart().start().resume();
        assertEquals(AdvdisplayActivity.class.getName(), nextIntent(launcher.get()).getComponent().getClassName());
        // Once every request is answered and the looper is idle, no second start may be queued;
        // the advert screen opens once.
        waitForRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());

        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // No last known location is set, so the main screen registers one listener for updates.
        ActivityController<GolfDoorActivity> main = Robolectric.buildActivity(GolfDoorActivity.class).setup();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // Pause removes the listener, resume adds it back, and destroy leaves none.
        main.pause();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        main.resume();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        main.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void webPageShowsItsUrlAndUpClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebContentShowActivity.class);
        intent.putExtra(App.Key.EXTRA_KEY_DATA, "http://127.0.0.1/community/event");
        WebContentShowActivity page = Robolectric.buildActivity(WebContentShowActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/community/event",
                shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadedUrl());
        assertTrue(shownTexts(page.getWindow().getDecorView()).contains("详情"));
        // With no screen before it, Up only finishes the page and starts nothing.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** Starts the launcher with location allowed, as StartApp does. */
    private static WelcomeActivity launchAllowed() {
        // Both location permissions are granted before create, so the launcher goes on without a
        // permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Waits for the activity to start another one and returns that intent. */
    private static Intent nextIntent(Activity from) {
        // peek leaves the intent queued, so getNextStartedActivity then takes the very intent that
        // ended the wait.
        waitFor("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
