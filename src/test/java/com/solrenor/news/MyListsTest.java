/*
 * Checks the collection and watch-history screens against the test server for a user that each
 * test registers and logs in. The collection test adds 22 collections through the API and pages
 * the list to its end. It then removes the newest row through its swipe menu, refreshes with a
 * pull and opens a row. The history test opens one video on its screen, records 21 more through
 * detail requests, and checks the order, paging and the opened id. The third test checks the
 * refusal toast shown without a login and the empty view each screen shows once logged in.
 */
package com.solrenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.news.actions.LoginActivity;
import com.solrenor.news.actions.MyCollectionActivity;
import com.solrenor.news.actions.NewsShowActivity;
import com.solrenor.news.actions.WtachHistoryActivity;
import com.solrenor.news.entitys.UserEntity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * MyCollectionActivity and WtachHistoryActivity, as the my tab opens them, for a freshly
 * registered user (so the lists hold exactly what the test put there).
 */
public class MyListsTest extends AppTestBase {
    /**
     * The extra key under which screens pass a content id; it is also read back from started
     * intents.
     */
    private static final String ID_KEY = "com.solrenor.news.app.key.EXTRA_KEY_DATA_ID";
    /**
     * Set by logInFreshUser; its userid and token go with each API post and pick the server's
     * lists for this user.
     */
    private UserEntity user;

    /** Registers a new number on the stand-in and logs it in through LoginActivity. */
    private void logInFreshUser() throws IOException {
        // "139" plus eight zero-padded random digits: nextInt giving 42 yields 13900000042, so a
        // clash with an already registered number is unlikely.
        String mobile = String.format("139%08d", new Random().nextInt(100000000));
        post("api/user/user.do?register", "mobile", mobile, "password", "pw1234", "nick", "列表用户");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_input_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_input_password)).setText("pw1234");
        // Login success is taken as the login screen finishing itself; only then is the stored
        // user read.
        login.findViewById(R.id.action_item_login).performClick();
        waitFor("login", login::isFinishing);
        user = UserEntity.getUserData();
    }

    @Test
    public void collectionPagesUncollectsBySwipeAndOpensTheVideo() throws IOException {
        logInFreshUser();
        // Ids 1001 to 1022 inclusive give 22 collections, two more than the first page of 20.
        for (int id = 1001; id <= 1022; id++) {
            post("api/collections/collections.do?add", "contentid", String.valueOf(id), "type", "2",
                    "userid", user.userid, "token", user.token);
        }
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        SwipeMenuRecyclerView list = screen.findViewById(R.id.recyclerview);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);
        // Row 0 holds the last collected id, 1022, as the delete below shows, so the list is
        // newest first.
        assertEquals("女子赛事精彩推杆", title(list, 0));
        // Scrolling to the end appends the next page, also when the first try is refused.
        HomeTest.pagesToTheEnd(list, 22);
        assertEquals("挥杆基础课 第1集：握杆", title(list, 21));

        // The row's swipe menu: delete uncollects it on the server and drops the row.
        list.scrollToPosition(0);
        // The row view is itself the SwipeMenuLayout; the cast fails otherwise.
        SwipeMenuLayout swiped = (SwipeMenuLayout) VideoPageTest.row(list, 0);
        list.smoothOpenRightMenu(0);
        // The menu slides open on draw passes (computeScroll), which Robolectric does not run by itself.
        waitFor("menu open", () -> {
            // Each poll runs one scroll step by hand until the menu reports open.
            swiped.computeScroll();
            return swiped.isRightMenuOpen();
        });
        // Finds the delete label by text, then climbs to the first ancestor with a click listener,
        // which is the view that takes the tap.
        View delete = VideoPageTest.find(swiped, v -> v instanceof TextView
                && "删除".contentEquals(((TextView) v).getText()));
        while (!delete.hasOnClickListeners()) delete = (View) delete.getParent();
        delete.performClick();
        // 22 rows less one: the server holds 21 without 1022, and the next newest moves to row 0.
        waitFor("uncollected", () -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, server.collections(user.userid).size());
        assertFalse(server.collections(user.userid).contains("1022"));
        assertEquals("开球木的选择", title(list, 0));

        // A pull refreshes: the first page replaces the list.
        HomeTest.pullDown(screen.findViewById(R.id.easylayout), screen.findViewById(R.id.recyclerview));
        // After the pull the list is back to the first page of 20 rows.
        waitFor("refreshed", () -> list.getAdapter().getItemCount() == 20);

        // The row's own view (inside the swipe layout) takes the tap.
        ((ViewGroup) VideoPageTest.row(list, 0).findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        // Row 0 now holds 1021, the newest after the delete, so that id is expected.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsShowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1021", open.getStringExtra(ID_KEY));
    }

    @Test
    public void historyHoldsOpenedVideosPagedAndOpensThem() throws IOException {
        logInFreshUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsShowActivity.class).putExtra(ID_KEY, "1101");
        // Opening the detail screen records 1101 for this user, so history holds exactly that one
        // entry.
        NewsShowActivity page = Robolectric.buildActivity(NewsShowActivity.class, intent).setup().get();
        waitFor("video", () -> "名将访谈 上：从业余到职业".contentEquals(((TextView) page.findViewById(R.id.text_video_title)).getText()));
        assertEquals("[1101]", server.history(user.userid).toString());
        // Ids 1001 to 1021 add 21 entries, 22 in all, posted to the detail API without opening 21
        // screens.
        for (int id = 1001; id <= 1021; id++) {
            post("api/news/news.do?videodetail", "contentid", String.valueOf(id), "userid", user.userid, "token", user.token);
        }
        WtachHistoryActivity screen = Robolectric.buildActivity(WtachHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);
        // Newest first: 1021 heads the list, and 1101, opened first, ends at row 21 after paging.
        assertEquals("开球木的选择", title(list, 0));
        HomeTest.pagesToTheEnd(list, 22);
        assertEquals("名将访谈 上：从业余到职业", title(list, 21));
        VideoPageTest.row(list, 21).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsShowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1101", open.getStringExtra(ID_KEY));
    }

    @Test
    public void withoutUserTheServersRefusalShowsAndEmptyListsShowTheirEmptyView() throws IOException {
        // Before any login each screen shows the server's refusal as a toast; the reset lets the
        // second wait see only its own toast.
        Robolectric.buildActivity(MyCollectionActivity.class).setup();
        waitFor("collection refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        Robolectric.buildActivity(WtachHistoryActivity.class).setup();
        waitFor("history refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        logInFreshUser();
        // A fresh user has nothing collected or watched, so both screens show their empty views.
        assertTrue(emptyTexts(Robolectric.buildActivity(MyCollectionActivity.class).setup().get()).contains("暂无收藏"));
        assertTrue(emptyTexts(Robolectric.buildActivity(WtachHistoryActivity.class).setup().get()).contains("暂无观看记录"));
    }

    /**
     * With no data the adapter holds a single item, the empty view, at position 0, and its shown
     * texts are returned.
     */
    private static List<String> emptyTexts(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitFor("empty view", () -> list.getAdapter().getItemCount() == 1);
        return shownTexts(VideoPageTest.row(list, 0));
    }

    /**
     * Reads the title of the row at that adapter position.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) VideoPageTest.row(list, position).findViewById(R.id.text_item_title)).getText().toString();
    }
}
