package com.selnozo.nickelodeon.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.activity.LoginActivity;

import entity.UserInfoRequest;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;

/**
 * The account calls of the JSON API (…/mnj/user and …/mnj/buy actions) and the logout. A null
 * token means the token stored at login. Answers reach the handler on the main thread.
 */
public class LoginModel {
	private static final String TAG = "LoginModel";
	private static final String API = "http://api.example/mnj";
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static LoginModel instance;

	public static LoginModel getInstance() {
		if (instance == null) {
			instance = new LoginModel();
		}
		return instance;
	}

	/**
	 * The "type" of a login name: "mobile" for a mobile number, else "username".
	 */
	public static String getLoginModel(String name) {
		return name != null && MOBILE.matcher(name).matches() ? "mobile" : "username";
	}

	private static SharedPreferences prefs() {
		return MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
	}

	private static String storedToken(String token) {
		return token != null ? token : prefs().getString("MonNickelodeonJuniorivmallTokenKey", null);
	}

	/** Account details (UserInfoResponse). */
	public void getUserInfo(String token, HttpResponseHandler handler) {
		UserInfoRequest request = new UserInfoRequest();
		request.setToken(storedToken(token));
		HttpUtil.SendRequest(API + "/user/detail.action", request.toJsonString(), handler);
	}

	/**
	 * Makes the account VIP with the code of a VIP card (DredgeVipResponse). A null promoter means
	 * the app's promoter.
	 */
	public void doDredge(String token, String vipCode, String promoter, HttpResponseHandler handler) {
		post("/buy/dredgeVip.action", token, handler, "vipCode", vipCode, "promoter",
				promoter != null ? promoter : MNJApplication.getContext().getPromoter());
	}

	public void changeUsername(String username, HttpResponseHandler handler) {
		post("/user/modifyUsername.action", null, handler, "username", username);
	}

	/**
	 * Binds the mobile number, checked with the SMS code, to the account; a password given with
	 * it (not null) becomes the account's password.
	 */
	public void changeMobile(String mobile, String validateCode, String password, HttpResponseHandler handler) {
		post("/user/modifyMobile.action", null, handler, "mobile", mobile, "validateCode", validateCode, "password",
				password);
	}

	/** Replaces the stored password of the account. */
	public void changePassword(String password, HttpResponseHandler handler) {
		post("/user/modifyPassword.action", null, handler, "oldPassword",
				prefs().getString("MonNickelodeonJuniorAuthenticationPasswordKey", null), "newPassword", password);
	}

	/**
	 * Sets a new password for the account of the mobile number, checked with the SMS code; no
	 * login is needed.
	 */
	public void resetPassword(String mobile, String validateCode, String password, HttpResponseHandler handler) {
		post("/user/resetPassword.action", null, handler, "mobile", mobile, "validateCode", validateCode, "password",
				password);
	}

	/** POSTs the token (null: the stored one), the client and the pairs of keys and values. */
	private void post(String action, String token, HttpResponseHandler handler, String... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			json.put("token", storedToken(token));
			json.put("client", "android");
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			handler.onFailure();
			return;
		}
		HttpUtil.SendRequest(API + action, json.toString(), handler);
	}

	/**
	 * Ends the session on the server, forgets the logged-in account (its id, token and password;
	 * the name stays for the login form) and opens the login page of LoginActivity in a new task,
	 * which closes every screen.
	 */
	public void Logout(Context context) {
		DebugLog.d(TAG, "Logout");
		post("/user/logout.action", null, new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
			}

			@Override
			public void onFailure() {
				DebugLog.e(TAG, "logout not sent");
			}
		});
		prefs().edit().remove("MonNickelodeonJuniorCanalAuthenticationAccountIDKey")
				.remove("MonNickelodeonJuniorivmallTokenKey")
				.remove("MonNickelodeonJuniorAuthenticationPasswordKey").commit();
		User.getInstance().setLoggedIn(false);
		User.getInstance().setLoggedInIvmall(false);
		MNJApplication.getContext().setVipLevel(0);

		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(LoginActivity.IsLogoutBack, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
