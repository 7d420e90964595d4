/*
 * Drives the account screens under Robolectric against the test server that AppTestBase starts.
 * Each test types into fields, clicks, and then runs the main looper until the expected outcome
 * appears: a toast, a screen finishing, or a started activity. It then checks both the UI and the
 * user record the server stored. Flows that span screens are chained with next(), which pops the
 * intent the current screen started and builds the target activity from it. Some tests seed server
 * state directly with registerOnServer instead of going through the screens. The helpers at the
 * bottom are static and package-visible, so other test classes can call them.
 */
package com.solrenor.news;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solrenor.news.actions.AgreementActivity;
import com.solrenor.news.actions.LoginActivity;
import com.solrenor.news.actions.ModifyPasswordActivity;
import com.solrenor.news.actions.RegisterActivity;
import com.solrenor.news.actions.RegisterCompleteActivity;
import com.solrenor.news.actions.RetrievalPasswrodActivity;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.UserEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Random;

import cn.iwgang.countdownview.CountdownView;

/** Login, register and password retrieval; the helpers here serve the other account tests. */
public class AccountTest extends AppTestBase {
    /**
     * Unseeded, so each run draws different mobile numbers and picture bytes.
     */
    private static final Random RANDOM = new Random();
    /**
     * Both kinds of refusal below expect this same toast: a wrong code, and on the register screen
     * an unticked agreement box.
     */
    private static final String WRONG_CODE = "验证码错误或未同意用户协议";

    @Test
    public void logsInWithTheRightPair() {
        // logInAs has already waited for the screen to finish, so the toast read next is the one
        // the login produced.
        LoginActivity login = logInAs(KNOWN_MOBILE, KNOWN_PASSWORD);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Reads back the user the login stored; the nickname is the one the server holds for its
        // seeded user.
        UserEntity user = UserEntity.getUserData();
        assertEquals(KNOWN_MOBILE, user.mobile);
        assertEquals("高尔夫球友", user.nickname);
        assertFalse(user.token.isEmpty());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginWarnsOnEmptyFieldsAndShowsTheServersRefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the mobile prompt comes first; the password prompt only shows
        // once a number is typed.
        clickForToast(login, R.id.action_item_login, "请输入手机号");
        type(login, R.id.edit_input_username, KNOWN_MOBILE);
        clickForToast(login, R.id.action_item_login, "请输入密码");
        type(login, R.id.edit_input_password, "wrong");
        // With both fields filled, the request reaches the server, and its refusal is shown as a
        // toast while the screen stays open.
        clickForToast(login, R.id.action_item_login, "手机号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(UserEntity.getLoginState());
    }

    @Test
    public void loginLinksToRegisterAndRetrievalAndAsksWeChat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_item_register).performClick();
        // next() pops the started intent, so the following click's intent is the only one left for
        // the next check.
        next(login, RegisterActivity.class);
        login.findViewById(R.id.action_forgot_password).performClick();
        next(login, RetrievalPasswrodActivity.class);
        // No WeChat app here: the SDK, made for App.WXAPPID, takes the request and refuses it without a crash.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.PaySdk.WXFactory").stream()
                .anyMatch(log -> log.msg.contains("appId = " + App.WXAPPID)));
        // The click goes through the WeChat SDK, whose failed send is only visible in its log,
        // checked next.
        login.findViewById(R.id.action_wx_login).performClick();
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registersANewAccountWithAPortrait() {
        // An empty intent carries no extras; openRegister also answers the storage permission
        // request the screen makes as it starts.
        RegisterActivity register = openRegister(new Intent());
        String mobile = freshMobile();
        passCodeStep(register, mobile);
        CountdownView countdown = register.findViewById(R.id.action_count_down);
        // The countdown starts at 60000 ms, and the lower bound leaves room for the time
        // passCodeStep spent waiting; a 2 s wait, for example, leaves about 58000 ms.
        assertTrue(countdown.isShown() && countdown.getRemainTime() > 50000 && countdown.getRemainTime() <= 60000);
        // While the countdown runs, the send-code button is not shown.
        assertFalse(register.findViewById(R.id.action_send_code).isShown());
        RegisterCompleteActivity complete = next(register, RegisterCompleteActivity.class);
        // Keeps the bytes served for the picked picture, so they can be compared with the server's
        // stored upload at the end.
        byte[] portrait = pickPicture(complete, R.id.image_user_portrait);
        type(complete, R.id.edit_input_nickname, "新球友");
        type(complete, R.id.edit_input_password, "pw1234");
        type(complete, R.id.edit_input_affirm_password, "pw1234");
        complete.findViewById(R.id.action_item_complete).performClick();
        waitFor("register", complete::isFinishing);
        // The register screen finishes as well, although only the complete screen was clicked.
        assertTrue(register.isFinishing());
        JsonObject user = server.user(mobile);
        assertEquals("新球友", user.get("nick").getAsString());
        assertEquals("pw1234", user.get("password").getAsString());
        // The server stores the upload's path as the user's head, and the bytes at that path must
        // match the picked picture.
        assertArrayEquals(portrait, server.upload(user.get("head").getAsString()));
    }

    @Test
    public void registerRefusesTakenNumberWrongCodeUntickedBoxAndMismatchedPasswords() {
        RegisterActivity register = openRegister(new Intent());
        // KNOWN_MOBILE is already registered, so the request for a code is refused before any code
        // exists.
        type(register, R.id.edit_input_mobile, KNOWN_MOBILE);
        clickForToast(register, R.id.action_send_code, "该手机号已注册");
        String mobile = freshMobile();
        type(register, R.id.edit_input_mobile, mobile);
        clickForToast(register, R.id.action_send_code, "验证码已发送");
        // Appending "1" makes a code that cannot match; if the last code were 123456, 1234561 is
        // typed.
        type(register, R.id.edit_input_validate_code, server.lastCode(mobile) + "1");
        ((CheckBox) register.findViewById(R.id.action_register_agreement_box)).setChecked(true);
        clickForToast(register, R.id.action_item_next, WRONG_CODE);
        type(register, R.id.edit_input_validate_code, server.lastCode(mobile));
        ((CheckBox) register.findViewById(R.id.action_register_agreement_box)).setChecked(false);
        // The right code with the box unticked gets the same toast, so this step covers the box
        // rather than the code.
        clickForToast(register, R.id.action_item_next, WRONG_CODE);
        // Neither refusal started another screen.
        assertNull(shadowOf(register).getNextStartedActivity());
        register.findViewById(R.id.action_register_agreement).performClick();
        // Popping the agreement screen's intent here means the later next() sees only the complete
        // screen.
        next(register, AgreementActivity.class);

        ((CheckBox) register.findViewById(R.id.action_register_agreement_box)).setChecked(true);
        register.findViewById(R.id.action_item_next).performClick();
        RegisterCompleteActivity complete = next(register, RegisterCompleteActivity.class);
        type(complete, R.id.edit_input_nickname, "新球友");
        type(complete, R.id.edit_input_password, "pw1234");
        type(complete, R.id.edit_input_affirm_password, "pw4321");
        clickForToast(complete, R.id.action_item_complete, "两次输入的密码不一致");
        assertFalse(complete.isFinishing());
        // The refused completion left no user for the number on the server.
        assertNull(server.user(mobile));
    }

    @Test
    public void retrievesThePasswordOfARegisteredNumber() throws IOException {
        // Seeds the account directly on the server, skipping the register screens.
        String mobile = registerOnServer("old123");
        RetrievalPasswrodActivity retrieval = Robolectric.buildActivity(RetrievalPasswrodActivity.class).setup().get();
        type(retrieval, R.id.edit_input_mobile, mobile);
        clickForToast(retrieval, R.id.action_send_code, "验证码已发送");
        assertTrue(retrieval.findViewById(R.id.action_count_down).isShown());
        type(retrieval, R.id.edit_input_validate_code, server.lastCode(mobile));
        // The next step still succeeds after this edit, because the code stays bound to the number
        // it was sent to.
        editNumberInPlace(retrieval);
        retrieval.findViewById(R.id.action_item_next).performClick();
        ModifyPasswordActivity modify = next(retrieval, ModifyPasswordActivity.class);
        type(modify, R.id.edit_input_new_password, "new456");
        type(modify, R.id.edit_input_affirm_password, "new456");
        modify.findViewById(R.id.action_item_determine).performClick();
        waitFor("password change", modify::isFinishing);
        // Finishing the modify screen also finished the retrieval screen behind it.
        assertTrue(retrieval.isFinishing());
        // Succeeds only if the server now holds the new password.
        logInAs(mobile, "new456");
    }

    @Test
    public void retrievalRefusesUnknownNumberWrongCodeAndMismatchedPasswords() throws IOException {
        RetrievalPasswrodActivity retrieval = Robolectric.buildActivity(RetrievalPasswrodActivity.class).setup().get();
        // An empty number fails the local check before any request is made.
        clickForToast(retrieval, R.id.action_send_code, "请输入正确的手机号");
        type(retrieval, R.id.edit_input_mobile, freshMobile());
        // A fresh number is unknown to the server, so it refuses to send a code.
        clickForToast(retrieval, R.id.action_send_code, "该手机号未注册");
        String mobile = registerOnServer("old123");
        type(retrieval, R.id.edit_input_mobile, mobile);
        clickForToast(retrieval, R.id.action_send_code, "验证码已发送");
        type(retrieval, R.id.edit_input_validate_code, server.lastCode(mobile) + "1");
        clickForToast(retrieval, R.id.action_item_next, WRONG_CODE);

        type(retrieval, R.id.edit_input_validate_code, server.lastCode(mobile));
        retrieval.findViewById(R.id.action_item_next).performClick();
        ModifyPasswordActivity modify = next(retrieval, ModifyPasswordActivity.class);
        clickForToast(modify, R.id.action_item_determine, "请输入新密码");
        type(modify, R.id.edit_input_new_password, "new456");
        type(modify, R.id.edit_input_affirm_password, "new654");
        clickForToast(modify, R.id.action_item_determine, "两次输入的密码不一致");
        assertFalse(modify.isFinishing());
        // After all the refusals, the server still holds the original password.
        assertEquals("old123", server.user(mobile).get("password").getAsString());
    }

    // ---- helpers (shared with PersonalInfoTest and WeChatTest) ----

    /** A mobile number nobody has registered yet. */
    static String freshMobile() {
        // "15" plus nine zero-padded digits gives eleven digits; if nextInt returns 42, the result
        // is 15000000042. The bound keeps the draw at nine digits at most.
        return "15" + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    /** Registers a new user (nickname "新用户") on the server directly, as a finished sign-up would; its number. */
    static String registerOnServer(String password) throws IOException {
        String mobile = freshMobile();
        // post() asserts the answer has status 1; the check below confirms the user was stored.
        post("api/user/user.do?register", "mobile", mobile, "password", password, "nick", "新用户");
        assertNotNull(server.user(mobile));
        return mobile;
    }

    /** Logs in through LoginActivity, as a user would. */
    static LoginActivity logInAs(String mobile, String password) {
        // The screen finishes only on a successful login, so a refused pair ends in waitFor's 15 s
        // timeout instead of a return.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_input_username, mobile);
        type(login, R.id.edit_input_password, password);
        login.findViewById(R.id.action_item_login).performClick();
        waitFor("login", login::isFinishing);
        assertTrue(UserEntity.getLoginState());
        return login;
    }

    /** Starts RegisterActivity and, when it asks for storage, grants it as a user tapping "allow" would. */
    static RegisterActivity openRegister(Intent intent) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Robolectric records the permission request the screen made during setup.
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        // The request also records a started activity; popping it keeps later next() calls from
        // seeing it.
        shadowOf(register).getNextStartedActivity(); // the system's permission dialog
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Grants the permission at the application level and then delivers the result, in the
        // order the system would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return register;
    }

    /** Gets a code for the number, types it, edits the number (the coded one still counts), ticks the box, goes on. */
    static void passCodeStep(RegisterActivity register, String mobile) {
        type(register, R.id.edit_input_mobile, mobile);
        clickForToast(register, R.id.action_send_code, "验证码已发送");
        // lastCode reads the most recent code the server issued for this number.
        type(register, R.id.edit_input_validate_code, server.lastCode(mobile));
        editNumberInPlace(register);
        ((CheckBox) register.findViewById(R.id.action_register_agreement_box)).setChecked(true);
        register.findViewById(R.id.action_item_next).performClick();
    }

    /** Clicks the row and answers the picker it starts with a picture; the picture's bytes. */
    static byte[] pickPicture(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // The click must have started a picker for a result; its intent is what the result is
        // matched against.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Random content makes each call's bytes differ, so the final comparison ties the upload
        // to this pick.
        byte[] bytes = ("picture " + RANDOM.nextLong()).getBytes(UTF_8);
        // Registering the stream on the content resolver makes reading the URI yield these bytes.
        Uri uri = Uri.parse("content://pictures.test/picture/" + RANDOM.nextInt(100000));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(bytes));
        // Delivers RESULT_OK with the URI as data, as a picker returning a choice would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return bytes;
    }

    /** Types one more digit into the mobile field, as a user editing it after the code was sent. */
    private static void editNumberInPlace(Activity screen) {
        ((EditText) screen.findViewById(R.id.edit_input_mobile)).getText().append('0');
    }

    /**
     * setText replaces the field's content, so typing into the same field again overwrites it, as
     * the register refusal test relies on.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Clicks the view and waits for the next toast, which must say the text. */
    static void clickForToast(Activity screen, int view, String text) {
        // Counts toasts before the click, so only a toast shown after it ends the wait.
        int before = ShadowToast.shownToastCount();
        screen.findViewById(view).performClick();
        waitFor(text, () -> ShadowToast.shownToastCount() > before);
        // Checks the latest toast, which is the new one unless the click produced more than one.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
