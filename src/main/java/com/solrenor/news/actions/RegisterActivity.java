/*
 * Runs the first step of phone registration. The user enters a mobile number, asks the server for
 * a verification code, types the code back and ticks the agreement before going on. On creation
 * the activity asks for external-storage permission through RegisterActivityPermissionsDispatcher;
 * the grant, denial and never-ask handlers all call downloadHead, which saves the portrait of a
 * UserEntity passed in the launch intent. The code the server returns and the number it was sent
 * to are kept in fields and compared locally when Next is pressed. With a UserEntity extra the
 * flow goes to WxRegisterCompleteActivity, otherwise to RegisterCompleteActivity.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.UserEntity;
import com.solrenor.news.util.ActivityManager;
import com.solrenor.news.util.Utils;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.List;


import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Register Activity.
 */

@RuntimePermissions
public class RegisterActivity extends BaseAppCompatActivity
{

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_register_layout);
		// Registered so that RegisterCompleteActivity can close this screen with
		// ActivityManager.finishSingleActivityByClass once registration succeeds.
		ActivityManager.addActivity(this);
		// Runs once per creation; if the system has to ask, the answer comes back through
		// onRequestPermissionsResult below.
		RegisterActivityPermissionsDispatcher.showExternalStorageWithPermissionCheck(this);
	}

	private FormEditText mMobileInput;

	@Override protected void setupViews()
	{
		mMobileInput = getViewById(R.id.edit_input_mobile);

		getViewById(R.id.action_back).setOnClickListener(mClickListener);
		getViewById(R.id.action_item_next).setOnClickListener(mClickListener);

		mCountdownView = getViewById(R.id.action_count_down);
		mCountdownView.setOnCountdownEndListener(mCountdownEndListener);

		mActionSendCode = getViewById(R.id.action_send_code);
		mActionSendCode.setOnClickListener(mClickListener);

		mValidateInput = getViewById(R.id.edit_input_validate_code);
		mCheckbox = getViewById(R.id.action_register_agreement_box);
		getViewById(R.id.action_register_agreement).setOnClickListener(mClickListener);
	}

	// Downloads the portrait of a passed-in user entity to a local file
	private void downloadHead()
	{

		// Returns without a request when the launch intent carries no UserEntity, so a plain phone
		// registration downloads nothing.
		Serializable serializable = getIntent().getSerializableExtra(App.Key.EXTRA_KEY_DATA);
		if(serializable == null || !(serializable instanceof UserEntity))
			return;
		// The file is named after the current time in milliseconds, for example 1234567890123.jpg.
		// mHeadFile stays null until onSuccess runs, so pressing Next before then keeps the
		// entity's original portrait value.
		OkGo.<File>get(((UserEntity) serializable).portrait).tag(this)
				.execute(new FileCallback(System.currentTimeMillis() + ".jpg")
				{
					@Override
					public void onSuccess(Response<File> response)
					{
						mHeadFile = response.body();
					}
				});
	}

	@Override protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private TextView mActionSendCode;
	private CharSequence phoneNumber;
	private CharSequence validateCode;

	/**
	 * Sends type 1 with the number; the password-retrieval screen sends type 2 to the same
	 * endpoint.
	 */
	private void getValidateCode(CharSequence mobile)
	{
		// Stored before the request is made, so the field holds the last number tried even if the
		// request fails.
		this.phoneNumber = mobile.toString();
		NetworkService.newInstance(this)
				.onPost("api/user/user.do?code")
				.addParams("mobile", mobile)
				.addParams("type", 1)
				.onRequest(new ArrayCallback<ValidateCode>(ValidateCode.class)
				{
					@Override public void onSuccess(Response<List<ValidateCode>> response)
					{
						List<ValidateCode> list = response.body();
						// An empty list leaves the previous code, the button and the countdown
						// unchanged, and shows no message.
						if(!list.isEmpty())
						{
							ValidateCode validateCode = list.get(0);
							RegisterActivity.this.validateCode = validateCode.code;
							mActionSendCode.setVisibility(View.GONE);
							mCountdownView.setVisibility(View.VISIBLE);
							// 60 * 1000 = 60000 ms, so the send button stays hidden for one minute
							// until mCountdownEndListener shows it again.
							mCountdownView.start(60 * 1000);
							App.showSuccessToast(RegisterActivity.this, R.string.message_success_validate);
						}
					}

					@Override public void onError(Response<List<ValidateCode>> response)
					{
						App.showAlertToast(RegisterActivity.this, response.getException().getMessage());
					}
				}.showProgressDialog(this, R.string.message_get_validate_code_loading));
	}

	private EditText mValidateInput;
	private CheckBox mCheckbox;
	private File mHeadFile;

	/**
	 * Gson fills this from the JSON "code" field of each list item; only the first item is used.
	 */
	private class ValidateCode
	{
		@SerializedName("code")
		public String code;
	}

	/**
	 * When the one-minute countdown ends, hides the timer and shows the send button again so a new
	 * code can be requested.
	 */
	private CountdownView.OnCountdownEndListener mCountdownEndListener = new CountdownView.OnCountdownEndListener()
	{
		@Override public void onEnd(CountdownView countdownView)
		{
			mActionSendCode.setVisibility(View.VISIBLE);
			mCountdownView.setVisibility(View.GONE);
		}
	};

	private CountdownView mCountdownView;
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.action_send_code: {
					// An invalid number sends no request and, unlike the retrieval screen, shows
					// no toast.
					if(mMobileInput.testValidity())
					{
						getValidateCode(mMobileInput.getText());
					}
					break;
				}
				case R.id.action_register_agreement:{
					startActivity(new Intent(RegisterActivity.this,AgreementActivity.class));
					break;
				}
				case R.id.action_item_next:{
					Editable validate = mValidateInput.getText();
					// validateCode is null until a code request succeeds, so Next fails before
					// then. Example: stored "4821", typed "4821" and box ticked goes on; typed
					// "4812" shows the error toast.
					if(!TextUtils.isEmpty(validate) && TextUtils.equals(validate, validateCode) && mCheckbox.isChecked())
					{
						Serializable serializable = getIntent().getSerializableExtra(App.Key.EXTRA_KEY_DATA);
						if(serializable != null && serializable instanceof UserEntity)
						{
							UserEntity userEntity = (UserEntity) serializable;
							// phoneNumber is never null here, because validateCode is only set
							// after getValidateCode has stored the number.
							userEntity.mobile = phoneNumber.toString();
							// Swaps in the local file path only if the portrait download has
							// finished.
							if(mHeadFile != null) userEntity.portrait = mHeadFile.getAbsolutePath();
							Intent intent = new Intent(RegisterActivity.this, WxRegisterCompleteActivity.class);
							intent.putExtra(App.Key.EXTRA_KEY_DATA, userEntity);
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(RegisterActivity.this, RegisterCompleteActivity.class);
							// The code goes under the data key and the number under the mobile
							// key; RegisterCompleteActivity reads the mobile key.
							intent.putExtra(App.Key.EXTRA_KEY_DATA, validateCode);
							intent.putExtra(App.Key.EXTRA_KEY_MOBILE, phoneNumber);
							startActivity(intent);
						}
					}
					else
					{
						App.showAlertToast(RegisterActivity.this, R.string.message_error_validate);
					}
					break;
				}
				case R.id.action_back:{
					finish();
					break;
				}
			}
		}
	};

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to the dispatcher, which picks the grant, denied or never-ask handler.
		RegisterActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * Called by the dispatcher when the permission is already held or has just been granted.
	 */
	@NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void showExternalStorage()
	{
		downloadHead();
	}

	@OnShowRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void showRationaleForExternalStorage(PermissionRequest request)
	{
		// Shows a dialog with the request object; its proceed asks the system again, and its
		// cancel goes to showDeniedForExternalStorage.
		Utils.showRationaleDialog(this, R.string.message_permission_location, request);
	}

	@OnPermissionDenied(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void showDeniedForExternalStorage()
	{
		downloadHead();
	}

	@OnNeverAskAgain(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void showNeverAskForExternalStorage()
	{
		downloadHead();
	}

}
