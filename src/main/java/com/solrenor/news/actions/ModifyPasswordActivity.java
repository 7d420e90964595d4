/*
 * Sets a new password for the mobile number passed in the starting intent, and on success also
 * closes the retrieval screen. The confirm button requires a non-empty password that matches its
 * confirmation. submitModify then posts the mobile number and password. A separate back button
 * only finishes this screen.
 */
package com.solrenor.news.actions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.util.ActivityManager;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class ModifyPasswordActivity extends BaseAppCompatActivity {

    /**
     * The new password and its confirmation, both read only when confirm is pressed.
     */
    private EditText mPassword, mAffirmPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_modify_password_layout);
    }

    @Override
    protected void setupViews() {
        ImageView back = getViewById(R.id.action_back);
        back.setOnClickListener(mClickListener);

        mPassword = getViewById(R.id.edit_input_new_password);
        mAffirmPassword = getViewById(R.id.edit_input_affirm_password);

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

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_item_determine:
                    // Only the first field is checked for emptiness. An empty confirmation then
                    // fails the match below.
                    if (TextUtils.isEmpty(mPassword.getText())) {
                        App.showAlertToast(ModifyPasswordActivity.this, R.string.message_error_password);
                        return;
                    }
                    // Compares contents, not identity: for example, "abc" and "abd" differ and the
                    // user is told the entries disagree.
                    if (!TextUtils.equals(mPassword.getText(), mAffirmPassword.getText())) {
                        App.showAlertToast(ModifyPasswordActivity.this, R.string.message_error_tpassword);
                        return;
                    }
                    submitModify(mPassword.getText());
                    break;
                case R.id.action_back:
                    finish();
                    break;
            }
        }
    };

    private void submitModify(CharSequence password) {
        // The mobile number comes only from the intent extra under EXTRA_KEY_MOBILE, not from
        // login data, so the starting activity must supply it.
        CharSequence mobile = getIntent().getCharSequenceExtra(App.Key.EXTRA_KEY_MOBILE);
        NetworkService service = NetworkService.newInstance(this);
        service.onPost("api/user/user.do?updatepwd")
                .addParams("mobile", mobile)
                .addParams("password", password)
                .onRequest(new ArrayCallback<Void>(Void.class) {

                    @Override
                    public void onSuccess(Response<List<Void>> response) {
                        App.showSuccessToast(ModifyPasswordActivity.this, R.string.message_success_modify);
                        finish();
                        // Also closes the retrieval screen, so the user does not step back through
                        // the reset flow.
                        ActivityManager.finishSingleActivityByClass(RetrievalPasswrodActivity.class);
                    }

                    @Override
                    public void onError(Response<List<Void>> response) {
                        // On failure both screens stay open so the user can try again.
                        App.showAlertToast(ModifyPasswordActivity.this, response.getException().getMessage());
                    }
                }.showProgressDialog(this, R.string.message_modify_loading));
    }

}
