/*
 * Completes phone registration. It collects a nickname, a password and its confirmation, and an
 * optional portrait chosen through a gallery or camera selector that crops and compresses the
 * image. onActivityResult stores the compressed image path as a tag on the portrait view, and
 * completeRegister reads that tag, together with the mobile number from the launch intent, to post
 * the registration with the image as a file part. On success it closes itself and the
 * RegisterActivity registered with ActivityManager.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.util.ActivityManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;


public class RegisterCompleteActivity extends BaseAppCompatActivity
{

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_register_complete_layout);
	}

	private FormEditText mNickname;
	private FormEditText mPassword;
	private FormEditText mAffirmPassword;
	private CircleImageView mPortrait;

	@Override protected void setupViews()
	{
		mPortrait = getViewById(R.id.image_user_portrait);
		mPortrait.setOnClickListener(mClickListener);
		mNickname = getViewById(R.id.edit_input_nickname);
		mPassword = getViewById(R.id.edit_input_password);
		mAffirmPassword = getViewById(R.id.edit_input_affirm_password);
		getViewById(R.id.action_item_complete).setOnClickListener(mClickListener);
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

	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.action_item_complete: {
					// Each field runs its own validation; && stops at the first one that fails, so
					// later fields are not checked.
					if(mNickname.testValidity() && mPassword.testValidity() && mAffirmPassword.testValidity())
					{
						// A mismatch, for example "abc123" against "abc124", shows a toast and
						// sends nothing.
						if(!TextUtils.equals(mPassword.getText(), mAffirmPassword.getText()))
						{
							App.showAlertToast(RegisterCompleteActivity.this, R.string.message_error_tpassword);
						}
						else completeRegister(mNickname.getText(), mPassword.getText());
					}
					break;
				}
				case R.id.image_user_portrait:{
					// Opens a single-image picker with camera, crop and compression; the result
					// arrives in onActivityResult with CHOOSE_REQUEST.
					PictureSelector.create(RegisterCompleteActivity.this)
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
				}
			}
		}
	};

	private void completeRegister(CharSequence nick, CharSequence password)
	{
		// The number RegisterActivity put under the mobile key.
		CharSequence mobile = getIntent().getCharSequenceExtra(App.Key.EXTRA_KEY_MOBILE);
		getIntent().getCharSequenceExtra(App.Key.EXTRA_KEY_DATA);
		// The tag is null until an image has been picked, so the head file is only added after a
		// selection.
		Object path = mPortrait.getTag(R.id.portrait_image);

		NetworkService networkService = NetworkService.newInstance(this);
		networkService.onPost("api/user/user.do?register");
		networkService.addParams("mobile", mobile);
		networkService.addParams("password", password);
		networkService.addParams("nick", nick);
		if(path != null) networkService.addFileParams("head", new File(path.toString()));
		networkService.onRequest(new ArrayCallback<Void>(Void.class)
		{
			@Override public void onSuccess(Response<List<Void>> response)
			{
				App.showSuccessToast(RegisterCompleteActivity.this, R.string.message_success_register);
				finish();
				// Also closes the first registration screen, so Back does not return to the code
				// step.
				ActivityManager.finishSingleActivityByClass(RegisterActivity.class);
			}

			@Override public void onError(Response<List<Void>> response)
			{
				App.showAlertToast(RegisterCompleteActivity.this, response.getException().getMessage());
			}
		}.showProgressDialog(this, R.string.message_register_submit_message));
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case PictureConfig.CHOOSE_REQUEST: {
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				// An empty selection leaves the current portrait and tag unchanged.
				if(!selectList.isEmpty())
				{
					// The placeholder's built-in size is used as the override size, so the loaded
					// image is the same size as the default portrait.
					Drawable drawable = getResources().getDrawable(R.drawable.ic_portrait_cir);

					LocalMedia localMedia = selectList.get(0);
					Glide.with(this)
							.load(localMedia.getCutPath())
							.apply(new RequestOptions().override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
							.into(mPortrait);

					// The cropped image is what the user sees, but the compressed file's path is
					// what completeRegister uploads.
					mPortrait.setTag(R.id.portrait_image, localMedia.getCompressPath());
				}
				break;
			}
		}
	}
}
