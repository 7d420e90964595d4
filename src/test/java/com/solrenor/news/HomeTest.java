package com.solrenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.solrenor.news.actions.GolfDoorActivity;
import com.solrenor.news.actions.NewsShowActivity;
import com.solrenor.news.actions.WebContentShowActivity;
import com.solrenor.news.actions.fragments.HomeFragment;
import com.solrenor.news.entitys.NewsEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The home tab's choice and new lists, on the main screen as the app starts it. The list helpers
 * here are shared with ChannelTest and CommunityLiveTest.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void choiceTabShowsBannersAndPagedNewsThatOpenTheirScreens() {
        GolfDoorActivity main = Robolectric.buildActivity(GolfDoorActivity.class).setup().get();
        View choice = homePage(main, 0).getView();
        RecyclerView list = choice.findViewById(R.id.recyclerview);
        waitFor("banners and news", () -> shownTexts(choice).containsAll(Arrays.asList(
                "挥杆基础课开讲", "春季公开赛专题", "名将访谈 上：从业余到职业", "名将访谈 中：低谷与坚持")));
        assertEquals(20, dataCount(list));

        clickBanner(choice, "挥杆基础课开讲");
        opens(main, NewsShowActivity.class, "挥杆基础课 第1集：握杆");
        clickBanner(choice, "春季公开赛专题");
        opensPage(main, "/banner/open");

        clickRow(list, 0);
        opens(main, NewsShowActivity.class, "名将访谈 上：从业余到职业");
        assertEquals(2, ((NewsEntity) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(3)).type);
        clickRow(list, 3);
        opensPage(main, "/ads/9002");
        pagesToTheEnd(list, 21);
    }

    @Test
    public void newTabPagesByTwentyAndItsRowsOpen() {
        GolfDoorActivity main = Robolectric.buildActivity(GolfDoorActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        ((SmartTabLayout) home.getView().findViewById(R.id.tabs)).getTabAt(1).performClick();
        View fresh = homePage(main, 1).getView();
        RecyclerView list = fresh.findViewById(R.id.recyclerview);
        waitFor("page 1", () -> shownTexts(fresh).contains("挥杆基础课 第1集：握杆"));
        assertEquals(20, dataCount(list));

        pagesToTheEnd(list, 25);
        pullDown(fresh.findViewById(R.id.easylayout), list);
        waitFor("page 1 again", () -> dataCount(list) == 20);

        clickRow(list, 2);
        opensPage(main, "/ads/9001");
        clickRow(list, 0);
        opens(main, NewsShowActivity.class, "挥杆基础课 第1集：握杆");
    }

    /** A refused refresh toasts the server's message and keeps the rows; the next one replaces them. */
    @Test
    public void failedRefreshKeepsTheListAndTheNextReplacesIt() {
        GolfDoorActivity main = Robolectric.buildActivity(GolfDoorActivity.class).setup().get();
        View choice = homePage(main, 0).getView();
        RecyclerView list = choice.findViewById(R.id.recyclerview);
        waitFor("choice news", () -> dataCount(list) == 20);

        ViewGroup refresh = choice.findViewById(R.id.easylayout);
        setHost(server.baseUrl() + "gone/");
        pullDown(refresh, list);
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("接口不存在"));
        assertFalse(spinning(refresh));
        assertEquals(20, dataCount(list));

        setHost(server.baseUrl());
        pullDown(refresh, list);
        assertTrue(spinning(refresh));
        waitFor("refreshed", () -> !spinning(refresh));
        assertEquals(20, dataCount(list));
    }

    /**
     * Scrolls a list showing its full first page of 20 to its end: a load-more the server refuses is asked again
     * on the next scroll and brings the rest (all rows); after that short last page, scrolling asks for nothing.
     */
    static void pagesToTheEnd(RecyclerView list, int all) {
        assertEquals(20, dataCount(list));
        ShadowToast.reset();
        setHost(server.baseUrl() + "gone/");
        list.scrollBy(0, 100000);
        waitFor("refused load-more", () -> ShadowToast.getTextOfLatestToast() != null);
        setHost(server.baseUrl());
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor("the rest", () -> dataCount(list) == all);

        ShadowToast.reset();
        setHost(server.baseUrl() + "gone/");
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitForRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(all, dataCount(list));
        setHost(server.baseUrl());
    }

    /** A page of HomeFragment's pager. */
    static Fragment homePage(GolfDoorActivity main, int position) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        ViewPager pager = home.getView().findViewById(R.id.golf_views_container);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(position);
    }

    /** The data rows of a BaseQuickAdapter list (its header row not counted). */
    static int dataCount(RecyclerView list) {
        // A swipe list wraps its adapter in one of its own, with no header.
        if (!(list.getAdapter() instanceof BaseQuickAdapter)) return list.getAdapter().getItemCount();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        return adapter.getItemCount() - adapter.getHeaderLayoutCount();
    }

    /** Scrolls the row of that data position into view and taps it. */
    static void clickRow(RecyclerView list, int position) {
        int row = position + ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        list.scrollToPosition(row);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Taps the banner page with that title. */
    static void clickBanner(View root, String title) {
        ViewGroup pages = (ViewGroup) ((ViewGroup) root.findViewById(R.id.new_banners)).getChildAt(0);
        waitFor("banner " + title, () -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                TextView text = pages.getChildAt(i).findViewById(R.id.text_banner_title);
                if (title.contentEquals(text.getText())) return pages.getChildAt(i).performClick();
            }
            return false;
        });
    }

    /** Pulls the list down from its top, as a finger would, past the refresh distance. */
    static void pullDown(View layout, RecyclerView list) {
        list.scrollToPosition(0);
        waitFor("list top", () -> !list.canScrollVertically(-1));
        long t = SystemClock.uptimeMillis();
        int[] ys = {20, 70, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
    }

    /** Follows the started screen and waits until it shows the text. */
    static <T extends Activity> T opens(Activity from, Class<T> screen, String text) {
        T shown = next(from, screen);
        waitFor(text, () -> shownTexts(shown.getWindow().getDecorView()).contains(text));
        return shown;
    }

    /** Follows the started web page screen and checks the url it loads. */
    static void opensPage(Activity from, String urlEnd) {
        WebContentShowActivity web = next(from, WebContentShowActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl();
        assertTrue(url, url.endsWith(urlEnd));
    }

    /** True while the refresh layout shows its spinner. */
    static boolean spinning(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ProgressBar && layout.getChildAt(i).isShown()) return true;
        }
        return false;
    }
}
