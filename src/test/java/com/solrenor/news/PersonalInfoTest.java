/*
 * Drives the personal-info screens and the orders list with Robolectric against the test server,
 * each test first registering or logging in through helpers shared with AccountTest. The edit test
 * opens the personal screen, reaches each edit screen by a click, types and confirms, then pauses
 * and resumes the personal screen so it shows the saved values, checking both screen text and the
 * server's stored user. The orders tests build the orders screen directly and read its
 * RecyclerView once its child count settles.
 */
package com.solrenor.news;

import static com.solrenor.news.AccountTest.clickForToast;
import static com.solrenor.news.AccountTest.freshMobile;
import static com.solrenor.news.AccountTest.logInAs;
import static com.solrenor.news.AccountTest.registerOnServer;
import static com.solrenor.news.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrenor.news.actions.ModifyMobileActivity;
import com.solrenor.news.actions.ModifyNicknameActivity;
import com.solrenor.news.actions.MyOrderActivity;
import com.solrenor.news.actions.PersonalShowActivity;
import com.solrenor.news.entitys.UserEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Personal info and my orders. */
public class PersonalInfoTest extends AppTestBase {

    @Test
    public void showsAndEditsNicknameMobileAndPortrait() throws IOException {
        // Registers a fresh account with that password; the returned mobile number is both the
        // login and the value the personal screen must show.
        String mobile = registerOnServer("pw1234");
        logInAs(mobile, "pw1234");
        ActivityController<PersonalShowActivity> controller = Robolectric.buildActivity(PersonalShowActivity.class).setup();
        PersonalShowActivity personal = controller.get();
        // A newly registered account shows the default nickname, which the nickname edit screen
        // also prefills.
        assertEquals("新用户", text(personal, R.id.text_screenname));
        assertEquals(mobile, text(personal, R.id.text_mobile));

        personal.findViewById(R.id.action_screenname).performClick();
        // The screen the click started, typed as the edit activity, so the test can drive it
        // directly.
        ModifyNicknameActivity nickname = next(personal, ModifyNicknameActivity.class);
        assertEquals("新用户", text(nickname, R.id.edit_input_nickname));
        type(nickname, R.id.edit_input_nickname, "改名球友");
        nickname.findViewById(R.id.action_item_determine).performClick();
        // Confirming saves and then finishes the edit screen, so waiting on isFinishing keeps the
        // next step from racing the save request.
        waitFor("nickname saved", nickname::isFinishing);

        personal.findViewById(R.id.action_mobile).performClick();
        ModifyMobileActivity mobileScreen = next(personal, ModifyMobileActivity.class);
        assertEquals(mobile, text(mobileScreen, R.id.edit_input_mobile));
        // An unregistered number, so the server accepts the change instead of refusing it as
        // taken, as it does for KNOWN_MOBILE in the next test.
        String newMobile = freshMobile();
        type(mobileScreen, R.id.edit_input_mobile, newMobile);
        mobileScreen.findViewById(R.id.action_item_determine).performClick();
        waitFor("mobile saved", mobileScreen::isFinishing);

        // Pausing and resuming the personal screen makes it show the edited values; the server
        // user is then looked up under the new number, since the account moved to it.
        controller.pause().resume();
        assertEquals("改名球友", text(personal, R.id.text_screenname));
        assertEquals(newMobile, text(personal, R.id.text_mobile));
        assertEquals("改名球友", server.user(newMobile).get("nick").getAsString());

        // The returned bytes are the picture chosen through the portrait action, compared below
        // with what the server stored.
        byte[] picture = AccountTest.pickPicture(personal, R.id.action_portrait);
        // The local portrait stays empty until the upload answer arrives, so a non-empty value
        // marks the upload's end.
        waitFor("portrait upload", () -> !UserEntity.getUserData().portrait.isEmpty());
        JsonObject user = server.user(newMobile);
        assertEquals(user.get("head").getAsString(), UserEntity.getUserData().portrait);
        // The server's head value is both what the app keeps as the portrait and the key under
        // which the uploaded bytes are stored.
        assertArrayEquals(picture, server.upload(user.get("head").getAsString()));
    }

    @Test
    public void editScreensWarnOnEmptyFieldsAndShowTheServersRefusal() throws IOException {
        String mobile = registerOnServer("pw1234");
        logInAs(mobile, "pw1234");
        // Built alone, without the personal screen in front; neither should finish, since every
        // confirm in this test is refused.
        ModifyNicknameActivity nickname = Robolectric.buildActivity(ModifyNicknameActivity.class).setup().get();
        type(nickname, R.id.edit_input_nickname, "");
        clickForToast(nickname, R.id.action_item_determine, "请输入昵称");
        ModifyMobileActivity mobileScreen = Robolectric.buildActivity(ModifyMobileActivity.class).setup().get();
        type(mobileScreen, R.id.edit_input_mobile, "");
        clickForToast(mobileScreen, R.id.action_item_determine, "请输入手机号码");
        // An already registered number: the server refuses it and its message shows as a toast.
        type(mobileScreen, R.id.edit_input_mobile, KNOWN_MOBILE);
        clickForToast(mobileScreen, R.id.action_item_determine, "该手机号已被使用");
        assertFalse(nickname.isFinishing() || mobileScreen.isFinishing());
        // None of the refusals changes the local user data or the server's stored nickname.
        assertEquals(mobile, UserEntity.getUserData().mobile);
        assertEquals("新用户", server.user(mobile).get("nick").getAsString());
    }

    @Test
    public void listsTheUsersOrders() {
        // logIn uses the known account, which has two orders on the server, unlike a freshly
        // registered one.
        logIn();
        RecyclerView list = ordersList();
        // Two children means both order rows are laid out; the expected texts follow row by row in
        // layout order.
        waitFor("orders", () -> list.getChildCount() == 2);
        // The dates are formatted with this pattern in the test's default time zone, so the
        // expected text matches the rows wherever the test runs.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(Arrays.asList(
                "订单号：20240101001", "已支付", "1个月会员", "¥30.00", format.format(new Date(1704067200000L)),
                "订单号：20240301002", "未支付", "1年会员", "¥268.00", format.format(new Date(1709251200000L))),
                shownTexts(list));
    }

    @Test
    public void showsTheEmptyViewWithoutOrders() throws IOException {
        logInAs(registerOnServer("pw1234"), "pw1234");
        RecyclerView list = ordersList();
        // With no orders the list holds a single child, the empty view.
        waitFor("empty view", () -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("暂无订单"), shownTexts(list));
    }

    /** Opens My orders as the My tab does; its list. */
    private static RecyclerView ordersList() {
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        return orders.findViewById(R.id.recyclerview);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
