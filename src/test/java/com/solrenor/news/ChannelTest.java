/*
 * Tests the channel tab of GolfDoorActivity and the class grid of ChannelShowActivity against the
 * test server's channel data. It reuses HomeTest's helpers for clicking rows, pulling to refresh,
 * counting adapter items and checking the screen a click opens. Each test runs the main looper
 * until the answers are laid out, then compares shown texts, check states, grid geometry and item
 * counts. channel() builds ChannelShowActivity as the tab does, with a Parceler-wrapped
 * ChannelSecondEntity as the extra.
 */
package com.solrenor.news;

import static com.solrenor.news.HomeTest.clickRow;
import static com.solrenor.news.HomeTest.dataCount;
import static com.solrenor.news.HomeTest.opens;
import static com.solrenor.news.HomeTest.pullDown;
import static com.solrenor.news.HomeTest.spinning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.solrenor.news.actions.ChannelShowActivity;
import com.solrenor.news.actions.ChannelVideoShowActivity;
import com.solrenor.news.actions.GolfDoorActivity;
import com.solrenor.news.entitys.ChannelSecondEntity;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The channel tab of the main screen and the classes of a sub-channel.
 */
public class ChannelTest extends AppTestBase {

    @Test
    public void pickingAChannelShowsItsSubChannelsWhichOpenTheirClasses() {
        GolfDoorActivity main = Robolectric.buildActivity(GolfDoorActivity.class).setup().get();
        main.findViewById(R.id.navigation_action_channel).performClick();
        // The tab's lists don't exist until its content is added, so findViewById returns null
        // until then.
        waitFor("channel tab", () -> main.findViewById(R.id.channel_first_category) != null);
        RecyclerView first = main.findViewById(R.id.channel_first_category);
        RecyclerView second = main.findViewById(R.id.channel_second_category);
        // The two lists fill from separate answers, so the wait covers both.
        waitFor("channels", () -> shownTexts(first).size() == 3 && shownTexts(second).size() == 3);
        assertEquals(Arrays.asList("教学", "赛事", "球场"), shownTexts(first));
        assertEquals(Arrays.asList("教学", "挥杆", "推杆"), shownTexts(second));
        // With no click yet, the first channel is checked and its sub-channels fill the second
        // list.
        assertTrue(((CheckedTextView) first.getChildAt(0)).isChecked());

        clickRow(first, 1);
        // Picking another first-level channel reloads the second list and moves the check to that
        // row.
        waitFor("second-level channels", () -> shownTexts(second).equals(Arrays.asList("赛事", "职业巡回赛", "业余赛")));
        assertFalse(((CheckedTextView) first.getChildAt(0)).isChecked());
        assertTrue(((CheckedTextView) first.getChildAt(1)).isChecked());

        clickRow(second, 0);
        ChannelShowActivity classes = opens(main, ChannelShowActivity.class, "名将访谈");
        // The classes screen opened from the sub-channel shows this name among its texts.
        assertTrue(shownTexts(classes.getWindow().getDecorView()).contains("职业巡回赛"));
    }

    @Test
    public void classesShowInTwoColumnsAndOpenTheirVideo() {
        ChannelShowActivity screen = channel("11", "挥杆");
        RecyclerView grid = screen.findViewById(R.id.recyclerview);
        // The server holds two classes for sub-channel 11.
        waitFor("classes", () -> grid.getChildCount() == 2);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View left = grid.getChildAt(0), right = grid.getChildAt(1);
        assertEquals(Arrays.asList("挥杆基础课"), shownTexts(left));
        assertEquals(Arrays.asList("短杆技巧"), shownTexts(right));
        assertEquals(left.getTop(), right.getTop());
        // The same top edge, with the left item ending at or before the right one starts, shows
        // two side-by-side columns.
        assertTrue(left.getRight() <= right.getLeft());

        pullDown(screen.findViewById(R.id.easylayout), grid);
        assertTrue(spinning(screen.findViewById(R.id.easylayout)));
        waitFor("refreshed", () -> !spinning(screen.findViewById(R.id.easylayout)));
        // The count stays at 2 after refreshing, so a refresh replaces the items rather than
        // appending to them.
        assertEquals(2, dataCount(grid));

        clickRow(grid, 1);
        opens(screen, ChannelVideoShowActivity.class, "短杆技巧 第1集：切杆");
    }

    @Test
    public void classesPageByTwentyToTheEnd() {
        RecyclerView grid = channel("12", "推杆").findViewById(R.id.recyclerview);
        // The first page holds exactly 20 items, and pagesToTheEnd takes the grid on from there.
        waitFor("page 1", () -> dataCount(grid) == 20);
        HomeTest.pagesToTheEnd(grid, 21);
    }

    @Test
    public void aSubChannelWithoutClassesShowsAnEmptyGrid() {
        ChannelShowActivity screen = channel("22", "业余赛");
        ViewGroup layout = screen.findViewById(R.id.easylayout);
        // With no item to wait for, the spinner stopping is the sign the answer arrived.
        waitFor("answer", () -> !spinning(layout));
        assertEquals(0, dataCount(screen.findViewById(R.id.recyclerview)));
        assertTrue(shownTexts(screen.getWindow().getDecorView()).contains("业余赛"));
        // No toast appears, so an empty answer is not reported as an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** ChannelShowActivity with the extra the channel tab passes. */
    private static ChannelShowActivity channel(String id, String name) {
        ChannelSecondEntity entity = new ChannelSecondEntity();
        entity.id = id;
        entity.name = name;
        // The extra key and the wrapped entity must match what ChannelShowActivity reads, or the
        // screen has no channel to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelShowActivity.class)
                .putExtra("com.solrenor.news.app.key.EXTRA_KEY_DATA", Parcels.wrap(entity));
        return Robolectric.buildActivity(ChannelShowActivity.class, intent).setup().get();
    }
}
