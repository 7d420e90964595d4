/*
 * Drives the two video pages, one opened by a news id and one by a class id under the same intent
 * key, against the test server, with every media url registered in ShadowMediaPlayer as a 10 s
 * clip and the network reported as connected Wi-Fi. Tests open a page, wait for its title, then
 * follow the player's current path as the start advert ends, a stream quality is chosen or another
 * episode is picked, and check comments, likes and collections both on screen and in the server's
 * records. Later tests cover a page whose detail request fails, a mobile network's play prompt,
 * and the player's layout and builder used outside a page.
 */
package com.solrenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.evleto.player.view.VideoPlayerLayout;
import com.google.gson.JsonObject;
import com.solrenor.news.actions.ChannelVideoShowActivity;
import com.solrenor.news.actions.NewsShowActivity;
import com.solrenor.news.actions.WebContentShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The video page: NewsShowActivity from a news id and ChannelVideoShowActivity from a class id,
 * played through ShadowMediaPlayer on Wi-Fi, against the server stand-in.
 */
public class VideoPageTest extends AppTestBase {
    /**
     * The intent key both video pages read their id from.
     */
    private static final String ID_KEY = "com.solrenor.news.app.key.EXTRA_KEY_DATA_ID";
    private static final String START_AD = "http://127.0.0.1/media/ads/start.mp4";
    /**
     * Length given to every registered clip; tests idle just past it to play out the start advert.
     */
    private static final int CLIP_MS = 10000;

    /**
     * Runs before each test: ShadowMediaPlayer needs media info for each source it prepares, and
     * connected Wi-Fi lets the player start without asking.
     */
    @Before
    public void mediaAndWifi() {
        // The stand-in's media urls of the videos played here each last 10 s.
        addMedia(START_AD);
        // Every stream quality of each episode the tests play is registered, since a quality
        // switch prepares a new url.
        for (String id : new String[]{"1001", "1002", "1004", "1204", "1205"}) {
            for (String quality : new String[]{"smooth", "sd", "hd"}) addMedia(stream(id, quality));
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void newsVideoPlaysAdvertThenStreamAndTakesCommentsLikesAndCollection() {
        logIn();
        // The user id is the key of the server's collection list checked below.
        String userid = server.user(KNOWN_MOBILE).get("userid").getAsString();
        NewsShowActivity page = open(NewsShowActivity.class, "1001");
        VideoPlayerLayout player = page.findViewById(R.id.video_player_container);
        waitForTitle(page, "挥杆基础课 第1集：握杆");
        // The play count is digits followed by the count suffix, whatever the number.
        assertTrue(text(page, R.id.text_play_count).matches("\\d+次播放"));

        // The start advert plays first; its end switches to the standard stream.
        assertEquals(START_AD, player.getCurrentPlayPath());
        assertTrue(page.findViewById(R.id.action_adv_alert).isShown());
        // Idling 10100 ms, 100 ms past the advert's 10000 ms, lets the advert complete so the page
        // switches to the sd stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS + 100));
        assertEquals(stream("1001", "sd"), player.getCurrentPlayPath());
        assertFalse(page.findViewById(R.id.action_adv_alert).isShown());

        // Stream choice from the player's resolution label.
        TextView label = (TextView) find(player, v -> v instanceof TextView && "标清".contentEquals(((TextView) v).getText()));
        label.performClick();
        // stram_hd is the resource name as it stands; it picks hd from the opened list.
        player.findViewById(R.id.stram_hd).performClick();
        assertEquals(stream("1001", "hd"), player.getCurrentPlayPath());
        assertEquals("高清", label.getText().toString());

        // The advert slot opens its page.
        waitFor("advert", () -> "全场球具八折起".equals(text(page, R.id.text_adv_content)));
        page.findViewById(R.id.action_adv_container).performClick();
        // The advert slot starts the web page with the advert's link under the data key.
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebContentShowActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ads/shop", web.getStringExtra("com.solrenor.news.app.key.EXTRA_KEY_DATA"));

        // Comments: the list, then a new one (the count goes up, the server has it).
        RecyclerView comments = page.findViewById(R.id.recyclerview);
        int before = server.comments("1001").size();
        // The adapter holds a header row before the comments, so before comments give before plus
        // one items.
        waitFor("comments", () -> comments.getAdapter().getItemCount() == 1 + before);
        TextView badge = page.findViewById(R.id.comment_count);
        assertEquals(String.valueOf(before), badge.getText().toString());
        String mine = "好视频 " + System.nanoTime();
        // comment waits until the badge reads before plus one; the server then lists the new
        // comment first.
        comment(page, mine, before + 1);
        JsonObject added = server.comments("1001").get(0);
        assertEquals(mine, added.get("content").getAsString());
        // Row 1 is the first comment after the header, where the newest one shows.
        assertEquals(mine, ((TextView) row(comments, 1).findViewById(R.id.text_item_content)).getText().toString());

        // A like counts once; the second tap is refused by the page itself.
        like(comments).performClick();
        // zan reads the count fresh from the server, so this waits until the server, the text and
        // the checked state all agree on one like.
        waitFor("like", () -> zan(added) == 1 && "1".contentEquals(like(comments).getText()) && like(comments).isChecked());
        // A second tap; the checks after the collection steps show the count stayed at one.
        like(comments).performClick();

        // Collect and uncollect, both stored by the server (back at the header).
        View header = row(comments, 0);
        CheckedTextView collect = header.findViewById(R.id.action_collection);
        // The starting state is read rather than assumed, so the test holds either way; each tap
        // must flip it both on screen and in the server's list.
        boolean was = collect.isChecked();
        collect.performClick();
        waitFor("collect", () -> collect.isChecked() != was);
        assertEquals(!was, server.collections(userid).contains("1001"));
        collect.performClick();
        waitFor("uncollect", () -> collect.isChecked() == was);
        assertEquals(was, server.collections(userid).contains("1001"));
        assertEquals(1, zan(added));
        assertEquals("1", like(comments).getText().toString());

        // Episodes: the latest strip shows the newest three; a tap loads that one (advert first again).
        RecyclerView latest = header.findViewById(R.id.recycler_latest_collections);
        // The strip shows three episodes and its row 0 opens the fourth.
        assertEquals(3, latest.getAdapter().getItemCount());
        row(latest, 0).performClick();
        waitForTitle(page, "挥杆基础课 第4集：下杆");
        // A newly picked episode plays the start advert again.
        assertEquals(START_AD, player.getCurrentPlayPath());

        // The all-episodes popup lists the six; picking the second closes it and loads that one.
        header.findViewById(R.id.action_all_collections).performClick();
        // The popup is whichever window manager view holds the all-episodes list.
        View popup = popupHolding(page, R.id.all_collections);
        RecyclerView all = popup.findViewById(R.id.all_collections);
        assertEquals(6, all.getAdapter().getItemCount());
        row(all, 1).performClick();
        waitForTitle(page, "挥杆基础课 第2集：站位");
        // Picking closes the popup, so its view is detached from its window.
        assertFalse(popup.isAttachedToWindow());

        // After its advert, a stream choice plays this episode's stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS + 100));
        // After the advert the picked episode, id 1002, plays its sd stream, and the quality list
        // now switches among that episode's streams.
        assertEquals(stream("1002", "sd"), player.getCurrentPlayPath());
        label.performClick();
        player.findViewById(R.id.stream_smooth).performClick();
        assertEquals(stream("1002", "smooth"), player.getCurrentPlayPath());

        // The first comment on an episode without any shows the badge with 1.
        assertTrue(server.comments("1002").isEmpty());
        // An episode without comments: the badge must appear and show 1.
        comment(page, "第一条 " + System.nanoTime(), 1);
    }

    @Test
    public void classVideoPlaysItsStreamAtOnceSwitchesEpisodesAndTakesAFirstComment() {
        logIn();
        ChannelVideoShowActivity page = open(ChannelVideoShowActivity.class, "405");
        VideoPlayerLayout player = page.findViewById(R.id.video_player_container);
        waitForTitle(page, "球场巡礼：海滨球场");
        // No start advert for this class: the standard stream straight away.
        assertEquals(stream("1204", "sd"), player.getCurrentPlayPath());
        assertFalse(page.findViewById(R.id.action_adv_alert).isShown());
        TextView label = (TextView) find(player, v -> v instanceof TextView && "标清".contentEquals(((TextView) v).getText()));
        label.performClick();
        player.findViewById(R.id.stram_hd).performClick();
        assertEquals(stream("1204", "hd"), player.getCurrentPlayPath());
        RecyclerView latest = page.findViewById(R.id.recycler_latest_collections);
        // This class's strip holds two episodes; row 1 opens the other, whose sd stream plays at
        // once with no advert.
        assertEquals(2, latest.getAdapter().getItemCount());
        row(latest, 1).performClick();
        waitForTitle(page, "球场巡礼：山地球场");
        assertEquals(stream("1205", "sd"), player.getCurrentPlayPath());
        // The stream list now offers the new episode's streams.
        label.performClick();
        player.findViewById(R.id.stream_smooth).performClick();
        assertEquals(stream("1205", "smooth"), player.getCurrentPlayPath());

        // The first comment on an episode without any shows the badge with 1.
        assertTrue(server.comments("1205").isEmpty());
        comment(page, "第一条 " + System.nanoTime(), 1);

        // A class the server does not know: its refusal is shown.
        open(ChannelVideoShowActivity.class, "999");
        // An unknown class id: the server's refusal text shows as a toast.
        waitFor("refusal", () -> "分类不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentLikeAndCollectAskToLogInOrRefuseEmptyText() {
        // Not logged in, each of the three actions below must show exactly one toast asking to log
        // in.
        NewsShowActivity page = open(NewsShowActivity.class, "1001");
        waitForTitle(page, "挥杆基础课 第1集：握杆");
        RecyclerView comments = page.findViewById(R.id.recyclerview);
        waitFor("comments", () -> comments.getAdapter().getItemCount() > 1);
        // The last comment's like count before the refused tap, so it can be checked unchanged
        // afterwards.
        int zan = zan(server.comments("1001").get(server.comments("1001").size() - 1));
        View[] asks = {page.findViewById(R.id.edit_comment_action), page.findViewById(R.id.action_collection),
                row(comments, comments.getAdapter().getItemCount() - 1).findViewById(R.id.action_selector_thumbsup)};
        for (View view : asks) {
            // Counting toasts, not only reading the latest, proves each click added its own.
            int shown = ShadowToast.shownToastCount();
            view.performClick();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(zan, zan(server.comments("1001").get(server.comments("1001").size() - 1)));

        logIn();
        int count = server.comments("1001").size();
        // The class page with id 401 shows the same episode as news 1001, so the server's comments
        // under 1001 are the ones checked.
        ChannelVideoShowActivity logged = open(ChannelVideoShowActivity.class, "401");
        waitForTitle(logged, "挥杆基础课 第1集：握杆");
        // Sending with an empty input shows a prompt, and the server's count stays as it was.
        logged.findViewById(R.id.action_item_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(count, server.comments("1001").size());
    }

    /** A page left before its answers come drops them; one whose detail was refused takes a pull and a collect tap. */
    @Test
    public void pageWithoutItsDetailDropsLateAnswersAndTakesPullAndCollect() {
        leaveBeforeAnswers(NewsShowActivity.class, "1001");
        leaveBeforeAnswers(ChannelVideoShowActivity.class, "401");

        logIn();
        ShadowToast.reset();
        // A host path the server does not serve makes the detail request fail; the refusal toast
        // marks its answer, and the host is then restored.
        setHost(server.baseUrl() + "gone/");
        NewsShowActivity page = open(NewsShowActivity.class, "1001");
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        setHost(server.baseUrl());
        ViewGroup refresh = page.findViewById(R.id.easylayout);
        // A pull on a page without its detail must end its refresh rather than leave it spinning.
        HomeTest.pullDown(refresh, page.findViewById(R.id.recyclerview));
        assertFalse(HomeTest.spinning(refresh));
        // The collections before the taps; on pages without their detail, collect taps must leave
        // this list unchanged.
        List<String> collected = server.collections(server.user(KNOWN_MOBILE).get("userid").getAsString());
        page.findViewById(R.id.action_collection).performClick();
        // Resetting toasts lets the next wait see only the second page's refusal.
        ShadowToast.reset();
        setHost(server.baseUrl() + "gone/");
        ChannelVideoShowActivity other = open(ChannelVideoShowActivity.class, "401");
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        setHost(server.baseUrl());
        other.findViewById(R.id.action_collection).performClick();
        // All requests are answered before comparing, so a collect request sent late would already
        // have changed the list.
        waitForRequests();
        assertEquals(collected, server.collections(server.user(KNOWN_MOBILE).get("userid").getAsString()));
    }

    @Test
    public void onAMobileNetworkThePlayerHoldsEachStreamUntilTheUserGoesOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsShowActivity.class).putExtra(ID_KEY, "1001");
        ActivityController<NewsShowActivity> controller = Robolectric.buildActivity(NewsShowActivity.class, intent).setup();
        NewsShowActivity page = controller.get();
        VideoPlayerLayout player = page.findViewById(R.id.video_player_container);
        // The first CheckBox inside the player is its play toggle.
        CheckBox play = (CheckBox) find(player, v -> v instanceof CheckBox);
        List<String> asking = Arrays.asList("当前为非WiFi网络，继续播放将消耗流量", "继续播放");
        waitForTitle(page, "挥杆基础课 第1集：握杆");
        // The prepared advert waits, paused, under the message and its play button.
        assertEquals(START_AD, player.getCurrentPlayPath());
        assertFalse(play.isChecked());
        // The player then shows exactly the warning and the go-on button, nothing more.
        assertEquals(asking, shownTexts(player));
        // Going on plays the advert; its end switches to the stream, which asks again.
        find(player, v -> v instanceof TextView && "继续播放".contentEquals(((TextView) v).getText())).performClick();
        assertTrue(play.isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS + 100));
        // Once the advert ends, the stream is prepared paused under the same prompt and must be
        // let go on again.
        assertEquals(stream("1001", "sd"), player.getCurrentPlayPath());
        assertFalse(play.isChecked());
        assertEquals(asking, shownTexts(player));
        find(player, v -> v instanceof TextView && "继续播放".contentEquals(((TextView) v).getText())).performClick();
        assertTrue(play.isChecked());
        assertFalse(shownTexts(player).contains("继续播放"));
        controller.pause().stop().destroy();
    }

    @Test
    public void playerResizesOnAForwardedRotationAndServesOtherLayoutsAndBuilders() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsShowActivity.class).putExtra(ID_KEY, "1001");
        ActivityController<NewsShowActivity> controller = Robolectric.buildActivity(NewsShowActivity.class, intent).setup();
        NewsShowActivity page = controller.get();
        VideoPlayerLayout player = page.findViewById(R.id.video_player_container);
        // A rotation the host forwards: full screen in landscape, the 16:9 height again in portrait.
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange hands the new qualifiers to the page; the player is then told the
        // orientation directly, as a host forwarding the rotation would.
        controller.configurationChange();
        player.onConfigurationChanged(Configuration.ORIENTATION_LANDSCAPE);
        // Landscape fills the full display height.
        assertEquals(page.getResources().getDisplayMetrics().heightPixels, player.getLayoutParams().height);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        player.onConfigurationChanged(Configuration.ORIENTATION_PORTRAIT);
        // Portrait height is width/16*9 with integer division first: a 330 px width gives 20*9 =
        // 180, not 185.
        assertEquals(page.getResources().getDisplayMetrics().widthPixels / 16 * 9, player.getLayoutParams().height);

        // A player laid out with drawable and colour references and no progress text, loaded by a builder
        // with a listener: the listener hears it, and a buffering update shows the speed alone.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.v_ControllerPlayButton, "@drawable/ic_action_video_toggle_pause_light")
                .addAttribute(R.attr.v_ControllerPanelBackground, "@color/translucent").build();
        // A layout built from the attribute set alone; the controller panel and loading progress
        // come only from the explicit add calls.
        VideoPlayerLayout other = new VideoPlayerLayout(page, attrs);
        other.addControllerPanel();
        other.addVideoLoadingProgress();
        // ShadowMediaPlayer has no buffering trigger, so the update is sent through the player's own listener.
        MediaPlayer[] made = new MediaPlayer[1];
        // The create listener captures the MediaPlayer the builder makes, so its buffering
        // listener can be reached.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> made[0] = mp);
        List<String> heard = new ArrayList<>();
        new VideoPlayerLayout.Builder().setVideoPath(stream("1002", "sd")).setOnVideoPlayerListener(new VideoPlayerLayout.OnVideoPlayerState() {
            @Override
            public void onPreparing() {
                heard.add("preparing");
            }

            @Override
            public void onPrepared() {
                heard.add("prepared");
            }
        }).build(other.getVideoView());
        // Idling lets the shadow player prepare, so both callbacks arrive, in this order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("preparing", "prepared"), heard);
        // The listener is read from the framework field by reflection and called with 50 percent.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(made[0], "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(made[0], 50);
        // The loading view's text then ends in the speed unit.
        assertTrue(find(other, v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("bit/s")) != null);
    }

    private static void addMedia(String url) {
        // Each source gets CLIP_MS of length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
    }

    private static <T extends Activity> T open(Class<T> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Both pages take the id from the same intent key, so one helper serves the news and the
        // class page.
        intent.putExtra(ID_KEY, id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitForTitle(Activity page, String title) {
        waitFor(title, () -> title.equals(text(page, R.id.text_video_title)));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String stream(String id, String quality) {
        // Id and quality become a folder and a file name under the media path, matching the urls
        // registered before each test.
        return "http://127.0.0.1/media/" + id + "/" + quality + ".m3u8";
    }

    /** The like mark of the newest comment. */
    private static CheckedTextView like(RecyclerView comments) {
        // Row 1, the first comment after the header, is the one the tests' new comment lands in.
        return row(comments, 1).findViewById(R.id.action_selector_thumbsup);
    }

    /** Sends a comment from the page's comment bar; the badge then shows the new count. */
    static void comment(Activity page, String text, int count) {
        ((EditText) page.findViewById(R.id.edit_comment_input)).setText(text);
        page.findViewById(R.id.action_item_send).performClick();
        TextView badge = page.findViewById(R.id.comment_count);
        // Waits until the badge shows exactly count, then requires it to be visible, which a first
        // comment on an empty episode must bring about.
        waitFor("comment count " + count, () -> String.valueOf(count).equals(badge.getText().toString()));
        assertTrue(badge.isShown());
    }

    private static int zan(JsonObject comment) {
        // Looks the comment up again by id in the server's current list for its content id, so the
        // count is fresh; a missing id fails the test.
        for (JsonObject c : server.comments(comment.get("contentid").getAsString())) {
            if (c.get("id").equals(comment.get("id"))) return c.get("zancount").getAsInt();
        }
        throw new AssertionError("no comment " + comment);
    }

    /** The laid-out row at that adapter position (header rows counted), scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling first gets a view holder bound for a position beyond the visible rows; header
        // rows count in positions.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown popup window whose content holds that view. */
    private static View popupHolding(Activity page, int id) {
        // Popups are added to the window manager as their own views, so each is searched for the
        // id.
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(page.getWindowManager())).getViews();
        for (View window : windows) {
            if (window.findViewById(id) != null) return window;
        }
        throw new AssertionError("no popup");
    }

    static View find(View view, java.util.function.Predicate<View> test) {
        // Depth-first, the view itself before its children in order; gives the first match or null
        // when none matches.
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
