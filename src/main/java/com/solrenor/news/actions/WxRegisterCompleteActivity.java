/*
 * Finishes a WeChat sign-up. The previous screen passes a UserEntity whose nickname and portrait
 * prefill the form, and the user confirms or edits the nickname. On submit the nickname is
 * validated first. The entity's mobile number, WeChat tokens and expiry are then posted with the
 * new nickname and, when it exists on disk, the portrait file. Success opens the login screen and
 * closes both RegisterActivity and this screen; failure shows the error message and leaves the
 * form open.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.UserEntity;
import com.solrenor.news.util.ActivityManager;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 微信注册之完善信息
 */

public class WxRegisterCompleteActivity extends BaseAppCompatActivity {

    private CircleImageView mPortrait;
    private FormEditText mNickname;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_register_wx_complete_layout);
    }

    @Override
    protected void setupViews() {
        mPortrait = getViewById(R.id.image_user_portrait);
        mNickname = getViewById(R.id.edit_input_nickname);
        final FancyButton nextButton = getViewById(R.id.action_item_complete);
        nextButton.setOnClickListener(mClickListener);
    }

    /**
     * 点击事件处理
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.action_item_complete) { // 完成注册
                // Requires the extra to be present: unlike onStart, this path substitutes no
                // default entity when it is missing.
                UserEntity entity = (UserEntity) getIntent().getSerializableExtra(App.Key.EXTRA_KEY_DATA);
                // Validation comes before any network work, so an invalid nickname sends nothing.
                if (!mNickname.testValidity()) {
                    App.showAlertToast(WxRegisterCompleteActivity.this, "昵称不合法！");
                    return;
                }

                NetworkService service = NetworkService.newInstance(WxRegisterCompleteActivity.this);
                service.onPost("api/weixin/weixin.do?register");
                service.addParams("mobile", entity.mobile);
                service.addParams("nick", mNickname.getText());
                service.addParams("accessToken", entity.accessToken);
                service.addParams("openID", entity.openid);
                service.addParams("refreshToken", entity.refreshToken);
                service.addParams("expires_in", entity.expiresIn);

                // The portrait is attached as the head file only when it names an existing local
                // file; any other value leaves the request without an image.
                final File file = new File(entity.portrait);
                if (file.exists()) {
                    service.addFileParams("head", file);
                }
                // A progress dialog with the submit message is shown while the registration
                // request runs.
                service.onRequest(new ArrayCallback<Void>(Void.class) {

                    public void onSuccess(Response<List<Void>> response) {
                        startActivity(new Intent(WxRegisterCompleteActivity.this, LoginActivity.class));
                        // RegisterActivity is closed along with this screen, so the sign-up
                        // screens do not stay behind the login screen.
                        ActivityManager.finishSingleActivityByClass(RegisterActivity.class);
                        finish();
                    }

                    @Override
                    public void onError(Response<List<Void>> response) {
                        App.showAlertToast(WxRegisterCompleteActivity.this, response.getException().getMessage());
                    }
                }.showProgressDialog(WxRegisterCompleteActivity.this, R.string.message_register_submit_message));
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen resets the nickname field to the passed
        // value. A missing entity or missing fields become empty strings, so setText and Glide
        // never receive null.
        UserEntity entity = (UserEntity) getIntent().getSerializableExtra(App.Key.EXTRA_KEY_DATA);
        if (entity == null) {
            entity = new UserEntity();
            entity.nickname = "";
            entity.portrait = "";
        }
        if (entity.nickname == null) {
            entity.nickname = "";
        }
        if (entity.portrait == null) {
            entity.portrait = "";
        }
        mNickname.setText(entity.nickname);

        // The portrait is loaded at the intrinsic width and height of the ic_portrait_cir
        // drawable.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_portrait_cir);
        Glide.with(this)
                .load(entity.portrait)
                .apply(new RequestOptions().override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                .into(mPortrait);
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
}
