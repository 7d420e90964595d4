/*
 * Receives the result of a WeChat sign-in request and turns it into an app login. The activity
 * hands its launch intent, and any later intent, to the WeChat API, which calls back into onResp.
 * On success the returned authorization code is posted to the server. The first user in the reply
 * is either saved and logged in, or passed to registration. Denied or cancelled sign-ins just
 * break out of the switch with no further action.
 */
package com.solrenor.news.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.actions.LoginActivity;
import com.solrenor.news.actions.RegisterActivity;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.UserEntity;
import com.solrenor.news.util.ActivityManager;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wx_entry_layout);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, App.WXAPPID);

        // Parses the intent WeChat started this activity with and, if it carries a request or
        // response, dispatches it to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 发送到微信请求的响应结果将回调到onResp方法
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            // Denied and cancelled sign-ins share one break, so no request is sent and the
            // activity is not finished.
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                break;
            }
            case BaseResp.ErrCode.ERR_OK: {
                // Closes any open LoginActivity as soon as WeChat reports success, before the
                // server round trip.
                ActivityManager.finishSingleActivityByClass(LoginActivity.class);
                // The cast assumes the response came from a SendAuth request; its one-time code is
                // what the server exchanges for an access token.
                String code = ((SendAuth.Resp) resp).code;
                NetworkService.newInstance(this)
                        .onPost("api/weixin/weixin.do?getAccessToken")
                        .addParams("code", code)
                        .onRequest(new ArrayCallback<UserEntity>(UserEntity.class) {

                            @Override
                            public void onSuccess(Response<List<UserEntity>> response) {
                                List<UserEntity> entities = response.body();
                                // Only the first user of the list is read; an empty list skips
                                // both branches and the finish call.
                                if (!entities.isEmpty()) {
                                    UserEntity entity = entities.get(0);
                                    // 判断用户是否已经渠道注册
                                    if (entity.type == 1) {
                                        // 存储用户信息
                                        UserEntity.onSaveUserData(entity);
                                        // 修改登录状态
                                        UserEntity.setLoginState(true);
                                        // 提示用户登录成功
                                        App.showSuccessToast(WXEntryActivity.this, R.string.message_login_success);
                                        // 关闭LoginActivity
                                        ActivityManager.finishSingleActivityByClass(LoginActivity.class);
                                    } else {
                                        // Any type other than 1 means the account is not yet
                                        // registered through this channel, so the user entity is
                                        // passed to RegisterActivity under the extra key.
                                        Intent intent = new Intent(WXEntryActivity.this, RegisterActivity.class);
                                        intent.putExtra(App.Key.EXTRA_KEY_DATA, entity);
                                        WXEntryActivity.this.startActivity(intent);
                                    }
                                    // Runs after either branch, so this screen closes once the
                                    // user is logged in or handed to registration.
                                    WXEntryActivity.this.finish();
                                }
                            }

                            @Override
                            public void onError(Response<List<UserEntity>> response) {
                                // Shows the failed request's exception message; the activity stays
                                // open.
                                App.showAlertToast(WXEntryActivity.this, response.getException().getMessage());
                            }

                        }.showProgressDialog(this, R.string.message_login_loading));
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls see the new one, then hands it to
        // WeChat just as onCreate does.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
