/*
 * Drives the WeChat sign-in paths end to end under Robolectric. Each test builds WXEntryActivity
 * through answer(), which feeds it a SendAuth.Resp with a chosen error code and auth code, then
 * checks the screens it opens, toasts, login state and the test server's user records. A
 * successful answer with the code "bound" is expected to log in the account with KNOWN_MOBILE. A
 * fresh code instead leads to RegisterActivity carrying a wx_-prefixed openid, then to
 * WxRegisterCompleteActivity for a nickname, and finally back to LoginActivity; cancelled or
 * denied answers must leave everything as it was. Registration helpers come from AccountTest,
 * while waitFor, next, server and KNOWN_MOBILE come from AppTestBase.
 */
package com.solrenor.news;

import static com.solrenor.news.AccountTest.clickForToast;
import static com.solrenor.news.AccountTest.freshMobile;
import static com.solrenor.news.AccountTest.openRegister;
import static com.solrenor.news.AccountTest.passCodeStep;
import static com.solrenor.news.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solrenor.news.actions.LoginActivity;
import com.solrenor.news.actions.RegisterActivity;
import com.solrenor.news.actions.WxRegisterCompleteActivity;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.UserEntity;
import com.solrenor.news.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's answer to the login screen's auth request reaches WXEntryActivity, which the WeChat app starts;
 * the SDK then hands the SendAuth.Resp to its onResp, as done here.
 */
public class WeChatTest extends AppTestBase {

    @Test
    public void boundAccountLogsIn() {
        // The login screen is built and its WeChat button clicked first, so the test can check
        // that WeChat's answer closes it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_wx_login).performClick();
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, "bound");
        // This is checked before waiting: the login screen must already be finishing when onResp
        // returns, while the entry screen's own finish comes later and is polled for.
        assertTrue(login.isFinishing());
        waitFor("WeChat login", entry::isFinishing);
        assertTrue(UserEntity.getLoginState());
        assertEquals(KNOWN_MOBILE, UserEntity.getUserData().mobile);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledOrDeniedSignInDoesNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both refusal codes reach the same login screen in turn, so after the loop it must have
        // survived two refusals.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            WXEntryActivity entry = answer(errCode, null);
            // Running all queued main-thread work first means the assertions below also catch
            // anything onResp posted rather than did at once.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(entry.isFinishing());
            assertNull(shadowOf(entry).getNextStartedActivity());
        }
        assertFalse(login.isFinishing());
        assertFalse(UserEntity.getLoginState());
    }

    @Test
    public void unboundAccountRegistersABoundAccount() {
        // The nanoTime suffix gives a code that no earlier run has bound, so the server treats it
        // as a new WeChat identity.
        String code = "new" + System.nanoTime();
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, code);
        // Peeking leaves the intent in place, so getNextStartedActivity can still take it two
        // lines down.
        waitFor("register screen", () -> shadowOf(entry).peekNextStartedActivity() != null);
        assertTrue(entry.isFinishing());
        Intent toRegister = shadowOf(entry).getNextStartedActivity();
        UserEntity identity = (UserEntity) toRegister.getSerializableExtra(App.Key.EXTRA_KEY_DATA);
        assertEquals("wx_" + code, identity.openid);
        RegisterActivity register = openRegister(toRegister);

        String mobile = freshMobile();
        passCodeStep(register, mobile);
        WxRegisterCompleteActivity complete = next(register, WxRegisterCompleteActivity.class);
        EditText nickname = complete.findViewById(R.id.edit_input_nickname);
        assertEquals("微信用户" + code, nickname.getText().toString());
        // An empty nickname must be refused with a toast and must not create the server user,
        // which the next assertion checks.
        type(complete, R.id.edit_input_nickname, "");
        clickForToast(complete, R.id.action_item_complete, "昵称不合法！");
        assertNull(server.user(mobile));
        type(complete, R.id.edit_input_nickname, "微信球友");
        complete.findViewById(R.id.action_item_complete).performClick();
        next(complete, LoginActivity.class);
        // Both registration screens must close once the login screen opens.
        assertTrue(complete.isFinishing() && register.isFinishing());
        JsonObject user = server.user(mobile);
        assertEquals("wx_" + code, user.get("openID").getAsString());
        assertEquals("微信球友", user.get("nick").getAsString());
    }

    /** Starts WXEntryActivity and hands it WeChat's answer to the auth request. */
    private static WXEntryActivity answer(int errCode, String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_golf";
        entry.onResp(resp);
        return entry;
    }
}
