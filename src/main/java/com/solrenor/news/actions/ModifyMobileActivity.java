/*
 * Lets a signed-in user change the stored mobile number. onCreate pre-fills the field from the
 * saved user data, and the confirm button rejects an empty value. modifyPersonalInfo posts an
 * update with the saved user id and token. On success, the local copy of the user is updated to
 * match and the screen closes.
 */
package com.solrenor.news.actions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.UserEntity;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class ModifyMobileActivity extends BaseAppCompatActivity {

    private EditText mMobileInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_modify_mobile_layout);

         UserEntity entity = UserEntity.getUserData();
        // Assumes setupViews has already assigned mMobileInput and that saved user data exists.
        mMobileInput.setText(entity.mobile);
    }

    @Override
    protected void setupViews() {
        mMobileInput = getViewById(R.id.edit_input_mobile);
        FancyButton confirmButton = getViewById(R.id.action_item_determine);
        confirmButton.setOnClickListener(mClickListener);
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

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_modify_mobile;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(mMobileInput.getText())) {
                App.showAlertToast(ModifyMobileActivity.this, R.string.message_mobile_empty);
                return;
            }
            // Passes the live Editable, whose text is read again in onSuccess.
            modifyPersonalInfo(mMobileInput.getText());
        }
    };

    /**
     * Sends the type value 3 with the mobile field, whereas the nickname screen sends 2 with nick.
     * userid and token are read from the saved user at request time.
     */
    private void modifyPersonalInfo(final CharSequence mobile) {
        UserEntity entity = UserEntity.getUserData();
        NetworkService service = NetworkService.newInstance(this);
        service.onPost("api/user/user.do?updateinfo")
                .addParams("userid", entity.userid)
                .addParams("token", entity.token)
                .addParams("type", 3)
                .addParams("mobile", mobile)
                .onRequest(new ArrayCallback<Void>(Void.class) {

                    @Override
                    public void onSuccess(Response<List<Void>> response) {
                        // Reloads the saved user rather than reusing the object that was sent,
                        // then changes only mobile, so other fields keep their stored values.
                        // toString reads the field's content at the moment the response arrives.
                        UserEntity entity = UserEntity.getUserData();
                        entity.mobile = mobile.toString();
                        UserEntity.onSaveUserData(entity);
                        App.showSuccessToast(ModifyMobileActivity.this, R.string.message_success_modify_s);
                        finish();
                    }

                    @Override
                    public void onError(Response<List<Void>> response) {
                        // On failure the stored user is unchanged and the screen stays open.
                        App.showAlertToast(ModifyMobileActivity.this, response.getException().getMessage());
                    }
                }.showProgressDialog(this, R.string.message_modify_loading));
    }
}
