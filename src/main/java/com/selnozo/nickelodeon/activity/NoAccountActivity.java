/*
 * Shows a screen offering two ways to get an account: opening the phone registration screen, or a
 * one-tap automatic registration. On creation it asks for a device DRM id in the background and
 * caches it in the application object. The auto-register button reuses that cached id, or requests
 * it again, before calling autoRegist. autoRegist posts a JSON body while a progress dialog is
 * shown, and its response handler parses the reply and stages the username in shared preferences.
 * With a token it stores the token (and any password) and opens the user center in a fresh task;
 * without one it shows an account info dialog filled from the server's username and mobile.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.baidu.mobstat.StatService;

import entity.AutoRegResponse;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DRMUtils;
import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.NetworkUtil;

import view.AccountInfoDialog;

/**
 * 
 * 展示登录界面，有自助手机注册和快速注册2种方式
 *
 */
public class NoAccountActivity extends HLBaseActivity {

	/**
	 * All three buttons share the single click listener built in onCreate, which tells them apart
	 * by view id.
	 */
	private View mPhoneRegistBtn, mAutoRegistBtn,mBackBtn;
	private TextView mTitle,mFastRegInfoTxt,mMobileRegInfoTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_account);
		mPhoneRegistBtn = findViewById(R.id.phone_register_btn);
		mAutoRegistBtn = findViewById(R.id.auto_register_btn);
		mBackBtn = findViewById(R.id.menu_back);
		
		mTitle = (TextView) findViewById(R.id.nameCloud);
//		自助注册和手机注册，有一部分文字需要加粗和变色
		mFastRegInfoTxt = (TextView) findViewById(R.id.auto_regist_info);
		mMobileRegInfoTxt = (TextView) findViewById(R.id.regist_info1);

		String mObileRegIntro, fastRegIntro;
		// The format alternates plain and red segments: the 2nd and 4th strings sit inside red
		// font tags. Html.fromHtml below turns the markup into styled text, so the five pieces
		// give one sentence with two highlighted runs.
		mObileRegIntro = String.format("%s<font color=\"#ff0000\">%s</font>%s<font color=\"#ff0000\">%s</font>%s", getResources().getString(R.string.mobile_reg_intro_1st), getResources().getString(R.string.mobile_reg_intro_2nd), getResources().getString(R.string.mobile_reg_intro_3rd), getResources().getString(R.string.mobile_reg_intro_4th), getResources().getString(R.string.mobile_reg_intro_5th));
		fastRegIntro = String.format("%s<font color=\"#ff0000\">%s</font>%s", getResources().getString(R.string.fast_reg_intro_1st), getString(R.string.fast_reg_intro_2nd), getResources().getString(R.string.fast_reg_intro_3rd));
		
		mMobileRegInfoTxt.setText(Html.fromHtml(mObileRegIntro));
		mFastRegInfoTxt.setText(Html.fromHtml(fastRegIntro));

		mTitle.setText(getResources().getString(R.string.no_account));

//		每次初始化设备获取设备ID
		DRMUtils.getDrmId(this, new DRMUtils.InitCompletionListener() {

			@Override
			public void callback(String s) {
				// A null id leaves the cached id unset, so a later auto-register click will
				// request it again.
				if (s != null) {
					MNJApplication.getContext().setDeviceDRMId(s);
				}
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click sound plays for every click, including ids that match no case.
				MNJApplication.getSoundPlayer().playClick();
				switch (v.getId()) {
				case R.id.menu_back:
//					返回按钮
					finish();
					break;
				case R.id.phone_register_btn:
//					跳转到手机注册
					Intent intent = new Intent(NoAccountActivity.this,
							RegisterActivity.class);
					startActivity(intent);
					break;
				case R.id.auto_register_btn:
//					自助注册
					if (NetworkUtil.isOnline(NoAccountActivity.this)) {
                        // If the onCreate request has not returned yet or returned null, a second
                        // request is made and registration starts only from its callback. If that
                        // also yields null, nothing happens and no message is shown.
                        if (MNJApplication.getContext().getDeviceDRMId() != null)
                        {
                            autoRegist(MNJApplication.getContext().getDeviceDRMId());
                        }
                        else
                        {
                            DRMUtils.getDrmId(NoAccountActivity.this, new DRMUtils.InitCompletionListener() {
                                public void callback(String drmId)
                                {
                                    if (drmId != null)
                                    {
                                        MNJApplication.getContext().setDeviceDRMId(drmId);
                                        autoRegist(drmId);
                                    }
                                }
                            });
                        }
					} else {
//						若暂无网络连接，显示无网络的dialog
						showError(getResources().getString(
								R.string.check_connect));
					}
					break;
				default:
					break;
				}
			}
		};

		mPhoneRegistBtn.setOnClickListener(listener);
		mAutoRegistBtn.setOnClickListener(listener);
		mBackBtn.setOnClickListener(listener);
	}

//	  自助注册方法
	private void autoRegist(String deviceDRMId) {
//		自助注册post携带数据
		JSONObject jsonParams = new JSONObject();
		// A failed put is only logged, so the request is still sent with whatever fields were
		// added before the failure.
		try {
			jsonParams.put("promoter", MNJApplication.getContext()
					.getPromoter());
			jsonParams.put("publishId", "mnj");
			jsonParams.put("client", "android");
			jsonParams.put("appVersion", MNJApplication.appVersion);
			jsonParams.put("lang", MNJApplication.Lang);
			// The id field is left out when null, although both callers here pass a non-null id.
			if (deviceDRMId != null) {
				jsonParams.put("deviceDRMId", deviceDRMId);
			}
			jsonParams.put("deviceModel", Build.MODEL);// 设备型号
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "http://api.video-service.example/mnj/user/autoRegister.action";

		// The progress dialog opened here is dismissed first thing in both onSuccess and
		// onFailure.
		create_dialog();
		// The activity is captured so the anonymous handler can pass it to the statistics call.
		final Activity activity = this;
		// 开启自助注册请求
		HttpUtil.SendRequest(url, jsonParams.toString(),
				new HttpResponseHandler() {

					// These are filled by saveRegInfo and read by regExist's dialog; they stay
					// empty strings when the server sends no value.
					String serverUserName = "";
					String serverMobile = "";

//					自助注册成功后的操作
					private void regSuc(AutoRegResponse mResponse,
							SharedPreferences preferences, SharedPreferences.Editor editor,
							String token) {

//						保存UserToken
						String pwd = mResponse.getPassWord();
						// The password is stored only when non-empty, so an empty one leaves any
						// previously saved password in place.
						if (pwd != null && !pwd.isEmpty())
							editor.putString(
									"MonNickelodeonJuniorAuthenticationPasswordKey", pwd);
						editor.putString("MonNickelodeonJuniorivmallTokenKey", token);
						editor.putBoolean("MonNickelodeonJuniorIsAutoRegistKey", true);
						// This commit also persists the username that saveRegInfo staged on the
						// same editor.
						editor.commit();

						Intent intent = new Intent(NoAccountActivity.this,
								UserCenterInfoActivity.class);
						intent.putExtra("activity",
								NoAccountActivity.class.getName());
						intent.putExtra("is_regist_succes", true);
						intent.putExtra("VipExpiryTime", "");
						// NEW_TASK together with CLEAR_TASK empties the back stack, so pressing
						// back in the user center cannot return to this screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}

//					自助注册失败后的操作
					private void regExist(AutoRegResponse mResponse,
							SharedPreferences preferences, SharedPreferences.Editor editor) {
						// The commit persists the username staged by saveRegInfo even though no
						// token was returned.
						editor.commit();
						final AccountInfoDialog dialog = new AccountInfoDialog(
								NoAccountActivity.this);
						View.OnClickListener listener = new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						};
						View.OnClickListener Continuelistener = new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String mNickInfo = preferences.getString(
										"MonNickelodeonJuniorAuthenticationUsernameKey", "");
								dialog.dismiss();
								finish();
							}
						};
						// Both buttons close the dialog; the continue button also finishes this
						// activity.
						dialog.init(serverUserName, serverMobile, listener,
								Continuelistener);
						dialog.show();
					}

//					解析注册成功后的response信息
					private void saveRegInfo(AutoRegResponse mResponse,
							SharedPreferences preferences, SharedPreferences.Editor editor) {
						// The mobile overrides the username: when both are present, the mobile is
						// stored as the nickname. When neither is present, an empty string is
						// stored.
						String mNickInfo = "";
						if (mResponse.getUserName() != null
								&& !mResponse.getUserName().isEmpty()) {
							mNickInfo = mResponse.getUserName();
							serverUserName = mResponse.getUserName();
						}
						if (mResponse.getMobile() != null
								&& !mResponse.getMobile().isEmpty()) {
							mNickInfo = mResponse.getMobile();
							serverMobile = mResponse.getMobile();
						}

						// This is only staged; the write happens in the commit of regSuc or
						// regExist.
						editor.putString("MonNickelodeonJuniorAuthenticationUsernameKey",
								mNickInfo);
					}

					@Override
					public void onSuccess(String response) {
						dismissDialog();
						// A null response only dismisses the dialog and shows nothing.
						if (response != null) {
							AutoRegResponse mResponse = new AutoRegResponse();

							try {
								// Unparseable JSON shows the registration failure message and
								// stops before anything is stored.
								mResponse.parse(new JSONObject(response));
							} catch (Exception e) {
								e.printStackTrace();
								showError(getResources().getString(
										R.string.regist_failed));
								return;
							}

							// Any error code other than "0" (compared ignoring case) shows the
							// failure message and writes no preferences.
							if (mResponse == null
									|| !mResponse.getErrorCode()
											.equalsIgnoreCase("0")) {
								showError(getResources().getString(
										R.string.regist_failed));
							} else {

								// The VIP level is set before the token check, so it applies on
								// both the token and no-token paths.
								MNJApplication.getContext().setVipLevel(
										mResponse.getIntVipLevel());

//								获取首选项
								SharedPreferences preferences = MyApp
										.getContext()
										.getSharedPreferences(
												"Nickelodeon_Android",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();

								saveRegInfo(mResponse, preferences, editor);

								// The event is counted for every zero error code, whether or not a
								// token follows.
								StatService.onEvent((Activity) activity,
										"FastRegister", "pass", 1);
								String token = mResponse.getToken();// 成功后返回token
								// A present token selects the success path; an empty or missing
								// token selects the existing-account dialog.
								if (token != null && !token.isEmpty()) {  //Token不为空，自助注册成功
									regSuc(mResponse, preferences, editor,
											token);
								} else {   //Token 为空，自助注册失败
									regExist(mResponse, preferences, editor);
								}
							}
						}
					}

					@Override
					public void onFailure() {
						// A transport failure shows a check-your-network message rather than the
						// registration failure message.
						dismissDialog();
						showError(getResources().getString(
								R.string.connect_failed_check_net));
					}
				});
	}
}
