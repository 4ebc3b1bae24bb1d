/*
 * Singleton that wraps three registration calls: requesting an SMS code, checking whether a mobile
 * number is registered, and submitting a registration. Each call builds a JSON body with mobile,
 * publishId, promoter, client, appVersion and lang, posts it through HttpUtil.SendRequest, and
 * reports back through the caller's Handler with integer message codes. getAuthCode uses 2 for
 * success and 1 for failure, isMobileRegistered 5 or 6, and doRegister 4 or 3. checkPassWord
 * validates a password locally with no request.
 */
package com.selnozo.nickelodeon.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnozo.nickelodeon.MNJApplication;

import entity.LoginResponse;
import entity.ResponseJavaBean;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpResponseHandler;
import utils.HttpUtil;

public class RegisterModel {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static RegisterModel instance;

	public static RegisterModel getInstance() {
		if (instance == null) {
			instance = new RegisterModel();
		}
		return instance;
	}

	public void getAuthCode(final String mobilePhone, final Handler mHandler){
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("mobile", mobilePhone);
			jsonParams.put("publishId", "mnj");
			jsonParams.put("promoter", MNJApplication.getContext().getPromoter());
			jsonParams.put("client", "android");
			jsonParams.put("appVersion", MNJApplication.appVersion);
			jsonParams.put("lang", MNJApplication.Lang);
		} catch (JSONException e) {
			// If building the body fails, 1 is reported and no request is sent.
			mHandler.sendEmptyMessage(1);
			e.printStackTrace();
			return;
		}

		String url = "http://api.videoservice.example/mnj/user/sms.action";
		HttpUtil.SendRequest(url, jsonParams.toString(), new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (content != null) {
					ResponseJavaBean mResponse = new ResponseJavaBean();
					try {
						mResponse.parse(new JSONObject(content));
					} catch (IOException e) {
						mHandler.sendEmptyMessage(1);
						e.printStackTrace();
						return;
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(1);
						e.printStackTrace();
						return;
					}
					// Error code "0" sends 2 with no payload. Any other code sends 1 with the
					// parsed response as msg.obj, so the caller can read the server's details. A
					// missing code sends an empty 1.
					if(mResponse != null && mResponse.getErrorCode() != null) {
						if (mResponse.getErrorCode().equals("0")) {
							mHandler.sendEmptyMessage(2);
						} else {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = mResponse;
							mHandler.sendMessage(msg);
						}
					}else {
						mHandler.sendEmptyMessage(1);
					}
				}else{
					mHandler.sendEmptyMessage(1);
				}
			} 

			@Override
			public void onFailure() {
				mHandler.sendEmptyMessage(1);
			}
		});
	}

	public void isMobileRegistered(final String mobilePhone, final Handler mHandler){
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("mobile", mobilePhone);
			jsonParams.put("promoter", MNJApplication.getContext().getPromoter());
			jsonParams.put("publishId", "mnj");
			jsonParams.put("client", "android");
			jsonParams.put("appVersion", MNJApplication.appVersion);
			jsonParams.put("lang", MNJApplication.Lang);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(6);
			e.printStackTrace();
			return;
		}

		String url = "http://api.videoservice.example/user/mobile.action";
		HttpUtil.SendRequest(url, jsonParams.toString(), new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (content != null) {
					LoginResponse mResponse = new LoginResponse();
					try {
						mResponse.parse(new JSONObject(content));
					} catch (IOException e) {
						mHandler.sendEmptyMessage(6);
						e.printStackTrace();
						return;
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(6);
						e.printStackTrace();
						return;
					}
					if(mResponse != null){
						// Only error code "101" gives 5; other codes, a missing code, parse
						// failures, null content and network failure all give 6.
						if (mResponse.getErrorCode() != null && mResponse.getErrorCode().equals("101")) {
							mHandler.sendEmptyMessage(5);
						} else {
							mHandler.sendEmptyMessage(6);
						}
					}else {
						mHandler.sendEmptyMessage(6);
					}
				}else{
					mHandler.sendEmptyMessage(6);
				}
			} 

			@Override
			public void onFailure() {
				mHandler.sendEmptyMessage(6);
			}
		});
	}

	public void doRegister(String mobilePhone, String pw,
			String authCode, String cb_id, String deviceModel, String promoCode, final Handler mHandler){
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("mobile", mobilePhone);
			jsonParams.put("password", pw);
			jsonParams.put("validateCode", authCode);
			jsonParams.put("promoter", MNJApplication.getContext().getPromoter());
			jsonParams.put("promoCode", promoCode);
			jsonParams.put("publishId", "mnj");
			jsonParams.put("client", "android");
			jsonParams.put("appVersion", MNJApplication.appVersion);
			jsonParams.put("lang", MNJApplication.Lang);
			jsonParams.put("deviceModel", deviceModel);
			// The device DRM id is added only when one is supplied.
			if(cb_id != null) {
				jsonParams.put("deviceDRMId", cb_id);
			}
		} catch (JSONException e) {
			// Unlike the other two calls, a failure here is only logged, and the request is still
			// sent with whatever fields were added before it.
			e.printStackTrace();
		}
		String url = "http://api.videoservice.example/mnj/user/register.action";
		HttpUtil.SendRequest(url, jsonParams.toString(), new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.d("Register", "response length=" + (content != null ? content.length() : 0));
				// An empty body counts as a failure, just like null.
				if (content != null && !content.isEmpty()) {
					LoginResponse mResponse = new LoginResponse();
					try {
						mResponse.parse(new JSONObject(content));
					} catch (IOException e) {
						mHandler.sendEmptyMessage(3);
						e.printStackTrace();
						return;
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(3);
						e.printStackTrace();
						return;
					}
					// When the code is non-empty, both outcomes carry the parsed response in
					// msg.obj: 4 for "0" and 3 for anything else.
					if (mResponse.getErrorCode() != null && !mResponse.getErrorCode().isEmpty()) {
						Message msg = new Message();
						if (mResponse.getErrorCode().equals("0")) {
							msg.what = 4;
						} else {
							msg.what = 3;
						}
						msg.obj = mResponse;
						mHandler.sendMessage(msg);
					}else {
						mHandler.sendEmptyMessage(3);
					}
				}else{
					mHandler.sendEmptyMessage(3);
				}
			} 

			@Override
			public void onFailure() {
				mHandler.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * Returns false for null or empty input.
	 */
	public static boolean checkPassWord(String str) {
		boolean valid = false;
		Pattern p = null;
		Matcher m = null;
		CharSequence inputStr = str;
		if (str == null || str.equals(""))
			return valid;
		// Requires 6 to 20 characters, each an ASCII letter, digit, underscore or one of !@#$%^*?.
		// For example "abc_12" passes, while "abc 12" and "abc" fail.
		String regx1 = "^([\\w!@#$%^*?]){6,20}$";
		p = Pattern.compile(regx1);
		m = p.matcher(inputStr);
		if (!m.matches())
			return valid;
		p = Pattern.compile("\\s");
		m = p.matcher(inputStr);
		if (m.find()) {
			return valid;
		}
		valid = true;
		return valid;
	}
}
