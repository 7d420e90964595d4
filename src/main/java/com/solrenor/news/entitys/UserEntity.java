/*
 * Holds the logged-in user's profile and tokens as parsed by Gson, and persists the whole object
 * in the default SharedPreferences. onSaveUserData stores it as Java-serialized bytes in Base64
 * behind a one-character prefix, and getUserData reverses those steps. The login-state flag lives
 * under its own key and is set independently of the stored profile.
 */
package com.solrenor.news.entitys;

import android.preference.PreferenceManager;
import android.util.Base64;

import com.solrenor.news.actions.BaseApplication;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserEntity implements Serializable {

	@SerializedName("accessToken")
	public String accessToken;
	@SerializedName("refreshToken")
	public String refreshToken;
	@SerializedName("openID")
	public String openid;
	@SerializedName("nick")
	public String nickname;
	@SerializedName("head")
	public String portrait;
	@SerializedName("address")
	public String address;
	@SerializedName("type")
	public int type;
	@SerializedName("ishuiyuan")
	public String isVip;
	@SerializedName("grade")
	public String grade;
	@SerializedName("mobile")
	public String mobile;
	@SerializedName("userid")
	public String userid;
	@SerializedName("token")
	public String token;
	@SerializedName("expires_in")
	public String expiresIn;
	
	/**
	 * Saved profiles are read back with Java serialization. Changing this value makes earlier
	 * saved data fail to load, so getUserData returns null.
	 */
	private static final long serialVersionUID = 3192094492377634041L;

	// 保存用户数据
	public static void onSaveUserData(UserEntity user) {
		// On an IOException the stack trace is printed and nothing is stored. apply writes the
		// preference asynchronously.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(user);
			oos.flush();
			oos.close();
			byte[] values = baos.toByteArray();
			baos.close();
			String base64EncodeString = Base64.encodeToString(values, 0);
			StringBuilder builder = new StringBuilder(base64EncodeString);
			// This prefix must match getUserData, which strips exactly one leading character
			// before decoding.
			builder.insert(0, "g");
			PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit().putString(Fields.KEY_LOGIN_DATA, builder.toString()).apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 获取用户数据
	public static UserEntity getUserData() {
		String dataString = PreferenceManager
				.getDefaultSharedPreferences(BaseApplication.getInstance())
				.getString(Fields.KEY_LOGIN_DATA, null);
		// If no string has been stored yet, for example before any save, the method returns null.
		if (dataString != null) {
			dataString = dataString.substring("g".length());
			byte[] values = Base64.decode(dataString, 0);
			UserEntity user = null;
			ByteArrayInputStream baos = new ByteArrayInputStream(values);
			try {
				ObjectInputStream ois = new ObjectInputStream(baos);
				// If reading fails with an IOException or ClassNotFoundException, the trace is
				// printed and user stays null.
				user = (UserEntity) ois.readObject();
				ois.close();
				baos.close();
			} catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}
			return user;
		} else {
			return null;
		}
	}

	// 登陆状态
	public static void setLoginState(boolean state) {
		PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
				.putBoolean(Fields.KEY_LOGIN_STATE, state).apply();
	}

	/**
	 * Returns false when the flag has never been written.
	 */
	public static boolean getLoginState() {
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
				.getBoolean(Fields.KEY_LOGIN_STATE, false);
	}

	public static class Fields {
		/**
		 * 保存第三方登陆返回的数据
		 */
		public static final String KEY_LOGIN_DATA = "com.solrenor.news.LOGIN_RESULT_DATA";

		/**
		 * 保存登录状态的标志
		 */
		public static final String KEY_LOGIN_STATE = "com.solrenor.news.LOGIN_STATE";

		/**
		 * 保存的手势密码对应的用户名
		 */
		public static final String KEY_GESTURE_USERNAME = "com.solrenor.news.KEY_GESTURE_USERNAME";

	}
	
}
