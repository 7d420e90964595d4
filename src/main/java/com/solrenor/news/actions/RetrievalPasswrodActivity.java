/*
 * Runs the first step of password recovery. The user asks for a code for a mobile number, the code
 * is kept in a field, and it must be typed back before ModifyPasswordActivity opens with that
 * number. The send button is hidden for a one-minute countdown after each successful request and
 * comes back when the countdown ends. Unlike registration, it sends request type 2, needs no
 * agreement box and reads no user extra from the intent.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.util.ActivityManager;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.List;


public class RetrievalPasswrodActivity extends BaseAppCompatActivity
{

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_retrieval_password_layout);
		// Adds this screen to ActivityManager's list of open activities.
		ActivityManager.addActivity(this);
	}

	private FormEditText mMobileInput;

	@Override protected void setupViews()
	{

		getViewById(R.id.action_back).setOnClickListener(mClickListener);

		mMobileInput = getViewById(R.id.edit_input_mobile);

		mValidateInput = getViewById(R.id.edit_input_validate_code);
		getViewById(R.id.action_item_next).setOnClickListener(mClickListener);

		mCountdownView = getViewById(R.id.action_count_down);
		mCountdownView.setOnCountdownEndListener(mCountdownEndListener);

		mActionSendCode = getViewById(R.id.action_send_code);
		mActionSendCode.setOnClickListener(mClickListener);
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

	private void getValidateCode(CharSequence mobile)
	{
		// Stored before the request, so it holds the last number tried even if the request fails.
		this.phoneNumber = mobile.toString();
		NetworkService.newInstance(this)
				.onPost("api/user/user.do?code")
				.addParams("mobile", mobile)
				.addParams("type", 2)
				.onRequest(new ArrayCallback<ValidateCode>(ValidateCode.class)
				{
					@Override public void onSuccess(Response<List<ValidateCode>> response)
					{
						List<ValidateCode> list = response.body();
						// An empty list changes nothing and shows no message.
						if(!list.isEmpty())
						{
							ValidateCode validateCode = list.get(0);
							RetrievalPasswrodActivity.this.validateCode = validateCode.code;
							mActionSendCode.setVisibility(View.GONE);
							mCountdownView.setVisibility(View.VISIBLE);
							// 60 * 1000 = 60000 ms; the send button returns when
							// mCountdownEndListener runs.
							mCountdownView.start(60 * 1000);

							App.showSuccessToast(RetrievalPasswrodActivity.this, R.string.message_success_validate);
						}
					}

					@Override public void onError(Response<List<ValidateCode>> response)
					{
						App.showAlertToast(RetrievalPasswrodActivity.this, response.getException().getMessage());
					}
				}.showProgressDialog(this, R.string.message_get_validate_code_loading));
	}

	private EditText mValidateInput;

	/**
	 * Gson maps the JSON "code" field; only the first list item is read.
	 */
	private class ValidateCode
	{
		@SerializedName("code")
		public String code;
	}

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
					// An invalid number shows a mobile-error toast and sends no request.
					if(mMobileInput.testValidity()) getValidateCode(mMobileInput.getText());
					else App.showAlertToast(RetrievalPasswrodActivity.this, R.string.message_error_mobile);
					break;
				}
				case R.id.action_item_next: {
					Editable validate = mValidateInput.getText();
					// validateCode is null until a request succeeds, so Next shows the error toast
					// before any code has arrived.
					if(!TextUtils.isEmpty(validate) && TextUtils.equals(validate, validateCode))
					{
						Intent intent = new Intent(RetrievalPasswrodActivity.this, ModifyPasswordActivity.class);
						// Only the number is passed on; the code is not sent to the next screen.
						intent.putExtra(App.Key.EXTRA_KEY_MOBILE, phoneNumber);
						startActivity(intent);
					}
					else
					{
						App.showAlertToast(RetrievalPasswrodActivity.this, R.string.message_error_validate);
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

}
