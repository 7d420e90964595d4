/*
 * Lets a user sign in with a mobile number and password, or start a WeChat authorization request,
 * and links out to the password-retrieval and registration screens. onCreate registers the WeChat
 * API before any click can use it. setupViews routes every button through one click listener that
 * branches on the view id. A successful password login stores the returned user, marks the login
 * state and closes the screen.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.UserEntity;
import com.solrenor.news.util.ActivityManager;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginActivity extends BaseAppCompatActivity {

    private EditText mUsername, mPassword;
    /**
     * Created and registered in onCreate, and the WeChat branch of the click listener needs it to
     * be set.
     */
    private IWXAPI api;
    private void registerWx() {
        api = WXAPIFactory.createWXAPI(this, App.WXAPPID);
        // Registers the app id with the WeChat client so that later requests through this api can
        // be sent.
        api.registerApp(App.WXAPPID);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_login_layout);
        // Registered with ActivityManager so that a global finishActivities also closes it.
        ActivityManager.addActivity(this);
        registerWx();
    }

    @Override
    protected void setupViews() {

        ImageView close = getViewById(R.id.action_close);
        close.setOnClickListener(mClickListener);

        mUsername = getViewById(R.id.edit_input_username);
        mPassword = getViewById(R.id.edit_input_password);

        TextView forgotPassword = getViewById(R.id.action_forgot_password);
        forgotPassword.setOnClickListener(mClickListener);

        TextView register = getViewById(R.id.action_item_register);
        register.setOnClickListener(mClickListener);

        FancyButton loginButton = getViewById(R.id.action_item_login);
        loginButton.setOnClickListener(mClickListener);

        TextView wxLogin = getViewById(R.id.action_wx_login);
        wxLogin.setOnClickListener(mClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_forgot_password:
                    startActivity(new Intent(LoginActivity.this, RetrievalPasswrodActivity.class));
                    break;
                case R.id.action_item_register:
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    break;
                case R.id.action_item_login:
                    // The username is checked before the password, so two empty fields produce
                    // only the username toast.
                    final Editable userText = mUsername.getText();
                    Editable passwordText = mPassword.getText();
                    if (TextUtils.isEmpty(userText)) {
                        App.showAlertToast(LoginActivity.this, R.string.message_error_uname_empty);
                        return;
                    }
                    if (TextUtils.isEmpty(passwordText)) {
                        App.showAlertToast(LoginActivity.this, R.string.message_error_passed_empty);
                        return;
                    }
                    // The username field is sent as the mobile parameter, and both Editables are
                    // passed exactly as entered.
                    NetworkService.newInstance(LoginActivity.this).onPost("api/user/user.do?login")
                            .addParams("mobile", userText)
                            .addParams("password", passwordText)
                            .onRequest(new ArrayCallback<UserEntity>(UserEntity.class) {

                                @Override
                                public void onSuccess(Response<List<UserEntity>> response) {
                                    List<UserEntity> body = response.body();
                                    // Only the first user in the response is saved. An empty list
                                    // leaves the screen open with no message.
                                    if (!body.isEmpty()) {
                                        UserEntity.onSaveUserData(body.get(0));
                                        UserEntity.setLoginState(true);
                                        App.showSuccessToast(LoginActivity.this, R.string.message_login_success);
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Response<List<UserEntity>> response) {
                                    // Shows the message of the exception carried by the failed
                                    // response, and the screen stays open for another try.
                                    App.showAlertToast(LoginActivity.this, response.getException().getMessage());
                                }
                            }.showProgressDialog(LoginActivity.this, R.string.message_login_loading));
                    break;
                case R.id.action_close:
                    finish();
                    break;
                case R.id.action_wx_login:
                    // Asks for the user-info scope. The state string comes back with the
                    // authorization reply, so the receiver can match it to this request.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_golf";
                    // Only sends the request; nothing in this activity receives the authorization
                    // result.
                    api.sendReq(req);

                    break;
            }
        }
    };
}
