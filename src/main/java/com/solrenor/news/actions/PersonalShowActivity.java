/*
 * Displays the signed-in user's nickname, mobile number and avatar, and starts edits to each one.
 * Every row in the action container shares one click listener, which dispatches by view id. The
 * avatar row opens an image picker with cropping; its result returns under request code 188 to
 * onActivityResult, which uploads the cropped file through modifyPersonalInfo. A successful upload
 * saves the returned path into the stored user data and reloads the avatar. The nickname and
 * mobile rows open their edit screens, and onResume reads the stored user data again, so changes
 * made there appear on return.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.UserEntity;
import com.google.gson.annotations.SerializedName;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

/**
 * 个人信息
 */
public class PersonalShowActivity extends BaseAppCompatActivity {


    /**
     * A single listener serves every row; any view id not listed in the switch is ignored.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_portrait:
                    // Single selection mode with a camera option, compression, and a circular crop
                    // overlay drawn without a frame or grid. Request code 188 must match the case
                    // in onActivityResult.
                    PictureSelector.create(PersonalShowActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(PictureConfig.SINGLE)
                            .previewImage(true)
                            .isCamera(true)
                            .compress(true)
                            .compressMode(PictureConfig.SYSTEM_COMPRESS_MODE)
                            .enableCrop(true)
                            .circleDimmedLayer(true)
                            .showCropFrame(false)
                            .showCropGrid(false)
                            .scaleEnabled(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                    break;
                case R.id.action_mobile:
                    startActivity(new Intent(PersonalShowActivity.this, ModifyMobileActivity.class));
                    break;
                case R.id.action_screenname:
                    startActivity(new Intent(PersonalShowActivity.this, ModifyNicknameActivity.class));
                    break;
            }
        }
    };

    private CircleImageView mPortrait;
    private TextView mScreenname;
    private TextView mMobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_personal_show_layout);
    }

    @Override
    protected void setupViews() {
        // Every direct child of the TableLayout gets the shared listener, so a new row also needs
        // a matching case in the switch.
        TableLayout layout = getViewById(R.id.action_container);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            child.setOnClickListener(mClickListener);
        }
        mPortrait = getViewById(R.id.image_user_portrait);
        mScreenname = getViewById(R.id.text_screenname);
        mMobile = getViewById(R.id.text_mobile);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Fields are filled only when logged in; otherwise the views keep their layout defaults.
        // Reading the data on each resume picks up edits made on the nickname or mobile screens.
        if (UserEntity.getLoginState()) {
            UserEntity userEntity = UserEntity.getUserData();
            mScreenname.setText(userEntity.nickname);
            mMobile.setText(userEntity.mobile);
            // The intrinsic size of the small portrait drawable is used as the override, so the
            // downloaded avatar is decoded at the same size as its placeholder.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_portrait_small);
            // The stored portrait value is a server-relative path that is appended to a fixed
            // media base address.
            Glide.with(this).load("http://media.example/golf/" + userEntity.portrait)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_portrait_small)
                            .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                    .into(mPortrait);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_my_info;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // Only request code 188 is handled. The first selected item's cut path, the
                // cropped copy of the image, is what gets uploaded.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (!selectList.isEmpty()) {
                    // 上传裁剪后的图片
                    LocalMedia localMedia = selectList.get(0);
                    modifyPersonalInfo(localMedia.getCutPath());
                }
                break;
        }
    }

    /**
     * Maps the response field "head" to path; the upload response is read as a list, and only its
     * first element is used.
     */
    private class Portrait {
        @SerializedName("head")
        String path;
    }

    private void modifyPersonalInfo(String filePath) {
        UserEntity userEntity = UserEntity.getUserData();
        NetworkService.newInstance(this)
                .onPost("api/user/user.do?updateinfo")
                .addParams("userid", userEntity.userid)
                .addParams("token", userEntity.token)
                .addParams("type", 1)
                .addFileParams("head", new File(filePath))
                .onRequest(new ArrayCallback<Portrait>(Portrait.class) {
                    @Override
                    public void onSuccess(Response<List<Portrait>> response) {
                        List<Portrait> portraits = response.body();
                        // An empty response list changes nothing and shows no toast.
                        if (!portraits.isEmpty()) {
                            Portrait portrait = portraits.get(0);
                            // The stored user data is read again inside the callback, given the
                            // new portrait path, and saved, so that onResume and other screens see
                            // the new avatar.
                            UserEntity userEntity = UserEntity.getUserData();
                            userEntity.portrait = portrait.path;
                            UserEntity.onSaveUserData(userEntity);
                            App.showSuccessToast(PersonalShowActivity.this, R.string.message_success_modify_s);
                            // The avatar is reloaded here directly, because onResume will not run
                            // again while this screen stays in front.
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_portrait_small);
                            Glide.with(PersonalShowActivity.this)
                                    .load("http://media.example/golf/" + portrait.path)
                                    .apply(new RequestOptions()
                                            .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                                    .into(mPortrait);
                        }
                    }

                    @Override
                    public void onError(Response<List<Portrait>> response) {
                        // Failure shows the exception message, and the stored portrait stays as it
                        // was.
                        App.showAlertToast(PersonalShowActivity.this, response.getException().getMessage());
                    }
                }.showProgressDialog(this, R.string.message_modify_loading));
    }


}
