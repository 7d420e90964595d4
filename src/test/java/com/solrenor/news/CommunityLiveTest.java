/*
 * Drives the main screen's community and live tabs under Robolectric and checks what they show and
 * which screens their taps start. The community test uses HomeTest's list helpers to tap banners
 * and rows and to follow the screens they start. It then pages the feed to its end and replaces
 * the adapter's data, to check that reused rows show their new post's images. The live test checks
 * the programme rows, the one checked as on air, and the player's stream switch, then waits for
 * the on-air mark to move. The last test destroys the screen before the catalog can answer.
 */
package com.solrenor.news;

import static com.solrenor.news.HomeTest.clickBanner;
import static com.solrenor.news.HomeTest.clickRow;
import static com.solrenor.news.HomeTest.dataCount;
import static com.solrenor.news.HomeTest.opens;
import static com.solrenor.news.HomeTest.opensPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evleto.player.view.VideoPlayerLayout;
import com.solrenor.news.actions.CommunityShowActivity;
import com.solrenor.news.actions.GolfDoorActivity;
import com.solrenor.news.actions.fragments.CommunityFragment;
import com.solrenor.news.entitys.CommunityEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The community and live tabs of the main screen.
 */
public class CommunityLiveTest extends AppTestBase {

    /**
     * Taps the community navigation item and waits for the fragment added under its class name,
     * then for banner and post texts. dataCount leaves out header rows, so 20 is the first page's
     * data rows.
     */
    @Test
    public void communityTabShowsBannersAndPagedPostsThatOpenTheirScreens() {
        GolfDoorActivity main = Robolectric.buildActivity(GolfDoorActivity.class).setup().get();
        main.findViewById(R.id.navigation_action_community).performClick();
        String tag = CommunityFragment.class.getName();
        // The fragment may not be there right after the click, so the lookup is polled; reading
        // getView at once could hit null.
        waitFor("community tab", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View root = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        RecyclerView list = root.findViewById(R.id.recyclerview);
        waitFor("banners and posts", () -> shownTexts(root).containsAll(Arrays.asList(
                "本周热帖", "球友会招募", "周末约球，有人一起吗", "城东球场，周六早上八点")));
        assertEquals(20, dataCount(list));

        clickBanner(root, "本周热帖");
        // startedId consumes the queued intent, so the next banner's check sees only its own
        // start.
        assertEquals("3001", startedId(main, CommunityShowActivity.class));
        clickBanner(root, "球友会招募");
        // A banner carrying a page opens WebContentShowActivity instead; only the end of its
        // loaded URL is checked.
        opensPage(main, "/banner/club");

        clickRow(list, 0);
        opens(main, CommunityShowActivity.class, "周末约球，有人一起吗");
        // findViewHolderForAdapterPosition takes raw adapter positions, header included, unlike
        // clickRow, which adds the header count itself.
        View images = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.community_item_images);
        // Only an ACTION_UP at (1,1), times and meta state 0, goes to the image strip, with no
        // down before it; the test still expects post 3002 to open.
        images.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("3002", startedId(main, CommunityShowActivity.class));
        clickRow(list, 4);
        opensPage(main, "/community/event");
        // First scroll is refused, the retry brings the 21st row, and a scroll after that short
        // page asks for nothing.
        HomeTest.pagesToTheEnd(list, 21);

        // The feed loaded anew with its posts moved up a row: each row shows its own post's images.
        BaseQuickAdapter<CommunityEntity, ?> adapter = (BaseQuickAdapter<CommunityEntity, ?>) list.getAdapter();
        List<CommunityEntity> moved = new ArrayList<>();
        // Starting at 1 drops the first data item, so each post moves up one place; getItem
        // indexes data positions, not counting headers.
        for (int i = 1; i < dataCount(list); i++) moved.add(adapter.getItem(i));
        // setNewData swaps the whole list, so the wait below fails if a reused row keeps the
        // previous post's nested image list.
        adapter.setNewData(moved);
        list.scrollToPosition(0);
        waitFor("the second post's images in the first row", () -> {
            // Position 1 is polled because rows rebind after the scroll; the row's nested
            // RecyclerView adapter supplies the first image path.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            return row != null && "post/3002a.jpg".equals(((BaseQuickAdapter<?, ?>) ((RecyclerView) row.itemView
                    .findViewById(R.id.community_item_images)).getAdapter()).getItem(0));
        });
    }

    /**
     * Picks the programme item, waits for the catalog list, then expects four rows, each a
     * two-digit HH:MM, a space and the title, in catalog order.
     */
    @Test
    public void liveTabPlaysTheCatalogAndMarksTheProgrammeOnAir() {
        ActivityController<GolfDoorActivity> controller = Robolectric.buildActivity(GolfDoorActivity.class).setup();
        GolfDoorActivity main = controller.get();
        main.findViewById(R.id.navigation_action_program).performClick();
        waitFor("live tab", () -> main.findViewById(R.id.video_catalog_list) != null);
        RecyclerView list = main.findViewById(R.id.video_catalog_list);
        waitFor("programmes", () -> shownTexts(list).size() == 4);
        List<String> programmes = shownTexts(list);
        String[] titles = {"晨间高尔夫", "赛事直播", "名师课堂", "球场风光"};
        for (int i = 0; i < titles.length; i++) {
            // matches needs the whole text to fit, so extra text or a one-digit hour fails; the
            // row's text is the failure message.
            assertTrue(programmes.get(i), programmes.get(i).matches("\\d\\d:\\d\\d " + titles[i]));
        }
        // Exactly one checked row, the second programme, is expected.
        assertEquals(Arrays.asList(programmes.get(1)), onAir(list));

        VideoPlayerLayout player = main.findViewById(R.id.video_player_container);
        // Playback starts on the SD playlist; the path is checked by its ending only.
        assertTrue(player.getCurrentPlayPath().endsWith("/live/sd.m3u8"));
        // withText returns null when no view has the label, so a missing label fails here with a
        // NullPointerException.
        withText(player, "标清").performClick();
        RadioButton hd = player.findViewById(R.id.stram_hd);
        assertEquals("流畅", ((TextView) player.findViewById(R.id.stream_smooth)).getText().toString());
        // The SD choice is already checked, matching the stream that is playing.
        assertTrue(((RadioButton) player.findViewById(R.id.stram_sd)).isChecked());
        assertEquals("高清", hd.getText().toString());
        hd.performClick();
        // Picking HD swaps the play path to the HD playlist.
        assertTrue(player.getCurrentPlayPath().endsWith("/live/hd.m3u8"));

        // The on-air programme ends 6 s after the request; the fragment's timer ticks on the wall clock.
        waitFor("next programme on air", () -> onAir(list).equals(Arrays.asList(programmes.get(2))));
        // The controller walks the activity through pause, stop and destroy, so its lifecycle
        // callbacks run before the test ends.
        controller.pause().stop().destroy();
    }

    /** The live catalog's reply, coming after the main screen has gone, is dropped without a crash. */
    @Test
    public void liveCatalogAnsweringAfterTheScreenIsGoneIsDropped() {
        // setup creates, starts and resumes the activity.
        ActivityController<GolfDoorActivity> controller = Robolectric.buildActivity(GolfDoorActivity.class).setup();
        controller.get().findViewById(R.id.navigation_action_program).performClick();
        // Commits the tab's fragment transaction at once, so the catalog list exists before the
        // screen is torn down.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(controller.get().findViewById(R.id.video_catalog_list));
        controller.pause().stop().destroy();
        // Lets outstanding requests finish, then drains the main looper so any reply callback runs
        // after destroy; the test passes if none throws.
        waitForRequests();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content id the started screen was given, after checking which screen it is. */
    private static String startedId(GolfDoorActivity from, Class<?> screen) {
        // If nothing was started this is null and the next line throws a NullPointerException
        // instead of failing an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("com.solrenor.news.app.key.EXTRA_KEY_DATA_ID");
    }

    /** The texts of the checked (on air) programme rows. */
    private static List<String> onAir(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each attached child is cast to CheckedTextView; rows scrolled out of view are not
            // children and are not seen.
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            if (row.isChecked()) texts.add(row.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first search that returns the first view, in child order, whose text is exactly the
     * given text, or null. contentEquals compares against the CharSequence as it is, with no
     * toString.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
