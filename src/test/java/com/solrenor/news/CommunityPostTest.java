/*
 * Opens CommunityShowActivity directly with a post id in its data-id extra and checks the post
 * against the test server. It checks the title, date format, HTML body, view count, the advert
 * below the post and the comment list. The first test, logged in, likes the oldest comment twice
 * and expects the server count to rise once, then comments on a post with comments and on one
 * without. The second test checks the logged-out prompts, the refusal of an empty comment and of
 * an unknown post, and answers that arrive after leaving.
 */
package com.solrenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrenor.news.actions.CommunityShowActivity;
import com.solrenor.news.actions.WebContentShowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A community post: CommunityShowActivity opened with a post id, as the community list passes it.
 */
public class CommunityPostTest extends AppTestBase {
    /**
     * The post used throughout; zanOf always searches this post's comments.
     */
    private static final String POST = "3001";

    /**
     * Logs in first, because comment and like are refused without a login, as the next test shows.
     */
    @Test
    public void postShowsItsContentAndTakesALikeAndAComment() {
        logIn();
        CommunityShowActivity page = open(POST);
        waitFor("title", () -> "周末约球，有人一起吗".equals(text(page, R.id.text_show_title)));
        // matches needs the whole text as two digits, dash, two digits, a space and HH:MM.
        assertTrue(text(page, R.id.text_show_date).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        WebView content = page.findViewById(R.id.content_show);
        // The body is passed to the WebView as a data string; getLastLoadData returns the last
        // such load.
        assertEquals("<p>城东球场，周六早上八点开球，还差两位。</p>", shadowOf(content).getLastLoadData().data);
        assertTrue(text(page, R.id.text_browser_count).matches("浏览\\d+次"));

        // The advert under the post opens its page.
        waitFor("advert", () -> "高尔夫装备商城".equals(text(page, R.id.text_adv_title)));
        assertEquals("全场球具八折起", text(page, R.id.text_adv_content));
        page.findViewById(R.id.action_adv_container).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebContentShowActivity.class.getName(), web.getComponent().getClassName());
        // The advert passes its target URL under the data extra, not the data-id extra used for
        // post ids.
        assertEquals("http://127.0.0.1/ads/shop", web.getStringExtra("com.solrenor.news.app.key.EXTRA_KEY_DATA"));

        // Comments, newest first; a like counts once (the second tap sends nothing).
        RecyclerView comments = page.findViewById(R.id.recyclerview);
        // The adapter holds one more item than the server has comments, and the new comment is
        // later read at position 1. So server index i sits at adapter position i + 1, and with 3
        // comments the oldest is at position 3.
        int before = server.comments(POST).size();
        waitFor("comments", () -> comments.getAdapter().getItemCount() == 1 + before);
        int last = before;
        // New comments come first on the server, so index before - 1 is the oldest comment, shown
        // in the last row.
        JsonObject oldest = server.comments(POST).get(before - 1);
        int zan = oldest.get("zancount").getAsInt();
        assertEquals(oldest.get("content").getAsString(), rowText(comments, last, R.id.text_item_content));
        VideoPageTest.row(comments, last).findViewById(R.id.action_selector_thumbsup).performClick();
        // The like must show on the server, up by one, and on the row's checked state.
        waitFor("like", () -> zanOf(oldest) == zan + 1
                && ((CheckedTextView) VideoPageTest.row(comments, last).findViewById(R.id.action_selector_thumbsup)).isChecked());
        assertEquals(String.valueOf(zan + 1), rowText(comments, last, R.id.action_selector_thumbsup));
        // Second tap on the liked row; the check after the new comment proves the count stayed at
        // zan + 1.
        VideoPageTest.row(comments, last).findViewById(R.id.action_selector_thumbsup).performClick();

        // A new comment: the server has it, it heads the list and the count goes up.
        TextView badge = page.findViewById(R.id.comment_count);
        // The badge counts only the comments, not the list's extra item.
        assertEquals(String.valueOf(before), badge.getText().toString());
        // nanoTime keeps the text unique, so finding it first on the server proves this comment
        // arrived.
        String mine = "算我一个 " + System.nanoTime();
        // The last argument is the badge count expected after sending.
        VideoPageTest.comment(page, mine, before + 1);
        assertEquals(mine, server.comments(POST).get(0).get("content").getAsString());
        // Position 1 is the first comment row, so the new comment heads the list.
        assertEquals(mine, rowText(comments, 1, R.id.text_item_content));
        assertEquals(zan + 1, zanOf(oldest));

        // The first comment on a post without any shows the badge with 1.
        CommunityShowActivity fresh = open("3002");
        waitFor("title", () -> "新手第一次下场的感受".equals(text(fresh, R.id.text_show_title)));
        // The second post starts without comments, so one comment should make the badge 1.
        assertTrue(server.comments("3002").isEmpty());
        VideoPageTest.comment(fresh, "加油 " + System.nanoTime(), 1);
    }

    @Test
    public void commentAndLikeAskToLogInEmptyCommentAndUnknownPostAreRefusedAndLateAnswersDropped() {
        // No login here; the list must hold more than its extra item before the server's first
        // comment is read.
        CommunityShowActivity page = open(POST);
        RecyclerView comments = page.findViewById(R.id.recyclerview);
        waitFor("comments", () -> comments.getAdapter().getItemCount() > 1);
        JsonObject first = server.comments(POST).get(0);
        int zan = zanOf(first);
        page.findViewById(R.id.edit_comment_action).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Reset so the like's prompt is proven fresh, not left from the comment tap.
        ShadowToast.reset();
        VideoPageTest.row(comments, 1).findViewById(R.id.action_selector_thumbsup).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        logIn();
        int count = server.comments(POST).size();
        // A fresh page is opened after logging in instead of reusing the logged-out one.
        CommunityShowActivity logged = open(POST);
        waitFor("title", () -> !text(logged, R.id.text_show_title).isEmpty());
        // Sending an empty input is refused with a toast; the server's count and the first
        // comment's likes stay unchanged.
        logged.findViewById(R.id.action_item_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(count, server.comments(POST).size());
        assertEquals(zan, zanOf(first));

        open("3999");
        // An id the server does not know; the screen shows the server's refusal as a toast.
        waitFor("refusal", () -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        leaveBeforeAnswers(CommunityShowActivity.class, POST);
    }

    /**
     * Builds the intent the community list would send, with the id under the data-id key, and
     * setup resumes the screen.
     */
    private static CommunityShowActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityShowActivity.class);
        intent.putExtra("com.solrenor.news.app.key.EXTRA_KEY_DATA_ID", id);
        return Robolectric.buildActivity(CommunityShowActivity.class, intent).setup().get();
    }

    private static String text(CommunityShowActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) VideoPageTest.row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Matches by id, so the entry passed in supplies only its id and the count comes from a new
     * read of the post's comments; an AssertionError follows if it is gone.
     */
    private static int zanOf(JsonObject comment) {
        List<JsonObject> all = server.comments(POST);
        for (JsonObject c : all) {
            if (c.get("id").equals(comment.get("id"))) return c.get("zancount").getAsInt();
        }
        throw new AssertionError("no comment " + comment);
    }
}
