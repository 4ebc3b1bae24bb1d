/*
 * Runs the phone-number registration screen: the user requests a verification code, types a
 * password and the code, and submits them to RegisterModel, with a terms page that can replace the
 * form. Clicks are checked locally first, then RegisterModel calls run with mHandler, whose
 * message codes drive every later step: closing the progress dialog, showing errors, the
 * 120-second resend countdown and the success path. On success the account details and typed
 * credentials are saved through User.savePreferences, and a dialog sends the user to LoginActivity
 * for automatic login. The typed name and password are kept across recreation through the
 * instance-state Bundle.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.CDNModel;
import com.selnozo.nickelodeon.model.RegisterModel;
import com.selnozo.nickelodeon.model.User;
import com.selnozo.nickelodeon.proxylib.ProxyServer;
import com.baidu.mobstat.StatService;

import entity.LoginResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.DebugLog;
import utils.NetworkUtil;

import view.AlertDialog;
import view.CustomProgressDialog;

public class RegisterActivity extends HLBaseActivity {

	private final static String TAG = "RegisterActivity";

	/**
	 * Bundle keys under which onSaveInstanceState stores the typed name and password; setupView
	 * and onRestoreInstanceState read them back.
	 */
	public final static String RegisterNameKey = "NameKey";
	public final static String RegisterPassWordKey1 = "RegisterPassWordKey1";
	public final static String RegisterPassWordKey = "PassWordKey";

	private RelativeLayout mAgreementForm = null;
	private WebView mWeb = null;
	private ImageButton mCancelBtn = null;
	private TextView mAgreement = null;
	private RelativeLayout mRegisterform = null;
	private TextView mNameCloud = null;
	private EditText mUserName = null;
	private EditText mPassWord1 = null;
	private EditText mAuthCode = null;
	private TextView mGetAuthCode = null;
	private TextView mRegister = null;
	private View mPasswordOnBtn = null;
	private View mPasswordOffBtn = null;
	private TextView mBack = null;
	private View mBackGround = null;

	/**
	 * Guards the code request: set by getAuthCode and cleared only by message 1, message 5 or the
	 * end of the countdown, so taps in between are ignored without feedback.
	 */
	private boolean isGetAuthCode = false;

	private Handler mHandler = new AvoidLeakHandler(this);

	/**
	 * Seconds left on the resend countdown; message 99 shows it, lowers it by one and resets it to
	 * 120 when it goes below zero.
	 */
	private int waitTime = 120;

	/**
	 * Flipped on every visibility toggle and read only by that toggle.
	 */
	private boolean mIsPasswordOn = false;
	private Typeface mOriginalTypeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		DebugLog.d(TAG, "register onCreate");

		setupView(savedInstanceState);

		initListener();

	}

	/**
	 * Static, with only a weak reference to the activity, so delayed countdown messages do not
	 * keep a finished activity alive; once the activity is collected, messages are dropped.
	 */
	private static class AvoidLeakHandler extends Handler {
		private final WeakReference<RegisterActivity> mActivity;

		public AvoidLeakHandler(RegisterActivity activity) {
			mActivity = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RegisterActivity activity = mActivity.get();
			if (null != activity) {
				switch (msg.what) {
				// Code request failed: clear the guard so the user can ask again.
				case 1: // error
					activity.isGetAuthCode = false;
					activity.dismissDialog();
					activity.showRegisterError(activity.getResources()
							.getString(R.string.get_auth_code_error));
					break;
				case 2: // 获取验证码成功
					// Starts the countdown right away; each later tick is posted one second after
					// the previous one.
					sendEmptyMessage(99);
					activity.dismissDialog();
					break;
				case 3: // 注册出错
					activity.dismissDialog();
					if (msg.obj != null) {
						LoginResponse mResponse = (LoginResponse) msg.obj;
						// Only these two error codes get their own message; any other code, or a
						// null obj, falls through to the generic register_error text.
						if (mResponse.getErrorCode().equals("307")) {
							activity.showRegisterError(activity.getResources()
									.getString(R.string.auth_code_is_error));
							return;
						} else if (mResponse.getErrorCode().equals("101")) {
							activity.showRegisterError(activity.getResources()
									.getString(R.string.user_is_exist));
							return;
						}
					}

					activity.showRegisterError(activity.getResources()
							.getString(R.string.register_error));
					break;
				case 4: // 注册成功

					if (msg.obj != null) {
						LoginResponse mResponse = (LoginResponse) msg.obj;
						// Only the last branch falls through to the success dialog; every other
						// branch returns first.
						if (mResponse == null) {
							return;
						} else if (!mResponse.getErrorCode().equals("0")) {
							activity.showError(mResponse.getErrorMessage());
							activity.finish();
							return;
						} else if (mResponse.getToken() == null
								|| mResponse.getToken().isEmpty()) {
							activity.dismissDialog();
							activity.showRegisterError(activity.getResources()
									.getString(R.string.register_error));
							return;
						} else {
							StatService.onEvent(activity, "MobileRegister",
									"pass", 1);
							MNJApplication.getContext().setVipLevel(
									mResponse.getIntVipLevel());
							CDNModel.getInstance().initWithLoginResponse(
									mResponse);

							// The proxy is configured only when the CDN settings, just loaded from
							// this response, enable it (compared case-insensitively); a start
							// failure is only logged and registration still finishes.
							if ("true".equalsIgnoreCase(CDNModel.getInstance()
									.getProxyEnable())) {
								ProxyServer proxyServer = ProxyServer
										.getInstance();
								proxyServer
										.updateCdns(new String[] { "http://cdn.example" });
								try {
									if (!proxyServer.isAlive()) {
										proxyServer.start();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// Stores the values the login flow needs, including the username and
							// password as typed, since the response is not shown to carry them.
							Map<String, Object> info = new HashMap<String, Object>();
							info.put("MonNickelodeonJuniorCanalAuthenticationAccountIDKey",
									mResponse.getAccountId());
							info.put("MonNickelodeonJuniorAuthenticationUsernameKey",
									activity.mUserName.getText().toString());
							info.put("MonNickelodeonJuniorAuthenticationPasswordKey",
									activity.mPassWord1.getText().toString());
							info.put("MonNickelodeonJuniorivmallTokenKey",
									mResponse.getToken());
							info.put("MonNickelodeonJuniorIsAutoRegistKey", false);
							info.put("MonNickelodeonJuniorVipExpiryTimeKey",
									mResponse.getVipExpiryTime());

							User.savePreferences(info);
						}

						AlertDialog dialog = new AlertDialog(activity);
						View.OnClickListener listener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Both dialog buttons use this listener; it reads back the
								// username and password under the same keys just saved and adds
								// them as extras only if both are present.
								Intent intent = new Intent(
										MNJApplication.getContext(),
										LoginActivity.class);
								SharedPreferences preferences = MyApp
										.getContext()
										.getSharedPreferences(
												"Nickelodeon_Android", 0);
								String mUserName = preferences
										.getString(
												"MonNickelodeonJuniorAuthenticationUsernameKey",
												null);
								String mPassword = preferences.getString(
										"MonNickelodeonJuniorAuthenticationPasswordKey",
										null);
								if (mUserName != null && mPassword != null) {
									intent.putExtra("user_name", mUserName);
									intent.putExtra("pass_word", mPassword);
								}
								// CLEAR_TOP removes activities above an existing LoginActivity
								// instance, and is_auto_login asks it to sign in with the passed
								// credentials.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("is_auto_login", true);
								activity.startActivity(intent);
							}
						};
						// Hides the form behind the success dialog; the back button is hidden, so
						// leaving goes through the dialog's buttons.
						if (activity.mRegisterform != null) {
							activity.mRegisterform.setVisibility(View.INVISIBLE);
						}
						dialog.init(activity.getResources().getString(
								R.string.register_success), listener, listener);
						dialog.hintBackBtn();
						dialog.show();

					}

					break;
				case 5: // 已经注册
					activity.showError(activity.getResources().getString(
							R.string.your_phone_has_registed));
					activity.dismissDialog();
					activity.isGetAuthCode = false;
					break;
				// Passes this handler to RegisterModel.getAuthCode as the target for its reply.
				case 6: // request the auth code
					RegisterModel.getInstance().getAuthCode(
							activity.mUserName.getText().toString(), this);
					break;
				case 99:
					// The English string is a format pattern taking the seconds; other locales
					// append the string after the number.
					if (MNJApplication.locale.getLanguage().equals("en")) {
						java.lang.String str = MNJApplication.getContext()
								.getResources()
								.getString(R.string.register_wait_time);
						activity.mGetAuthCode.setText(String.format(str,
								activity.waitTime));
					} else {
						activity.mGetAuthCode
								.setText(activity.waitTime
										+ activity
												.getResources()
												.getString(
														R.string.register_wait_time));
					}

					// Trace: ticks show 120, 119, … 0; after showing 0 the value becomes -1, so
					// within the same message the label goes back to the request text, the guard
					// clears and the value resets to 120, about 120 seconds after the first tick.
					activity.waitTime--;
					if (activity.waitTime >= 0) {
						sendEmptyMessageDelayed(99, 1000);
					} else {
						activity.waitTime = 120;
						activity.isGetAuthCode = false;
						activity.mGetAuthCode.setText(activity.getResources()
								.getString(R.string.get_auth_code_text));
					}
					break;
				// Any other message code closes the screen.
				default:
					activity.finish();
					break;
				}
			}
		}
	}

	private void initListener() {
		mBackGround.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Any view's window token identifies this window, so the user-name field's token
				// closes the keyboard for every field.
				imm.hideSoftInputFromWindow(mUserName.getWindowToken(), 0); // 强制隐藏键盘

			}
		});

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every click handled here plays the click sound first, including ones that fail
				// validation.
				MNJApplication.getSoundPlayer().playClick();
				switch (v.getId()) {
				case R.id.menu_back:
					// Back first closes the terms page if it is showing, and closes the screen
					// only from the form.
					if (mAgreementForm != null
							&& mAgreementForm.getVisibility() == View.VISIBLE) {
						hintAgreementForm();
					} else {
						finish();
					}
					break;
				case R.id.password_on_btn:
				case R.id.password_off_btn:
					int inputType = InputType.TYPE_CLASS_TEXT;
					// Whichever button is visible decides the new mode; the two buttons swap
					// visibility so exactly one shows.
					if (mPasswordOnBtn.getVisibility() == View.VISIBLE) {
						inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
						mPasswordOnBtn.setVisibility(View.INVISIBLE);
						mPasswordOffBtn.setVisibility(View.VISIBLE);
						mPasswordOffBtn.requestFocus();
					} else {
						inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
						mPasswordOnBtn.setVisibility(View.VISIBLE);
						mPasswordOffBtn.setVisibility(View.INVISIBLE);
						mPasswordOnBtn.requestFocus();
					}
					mPassWord1.setInputType(inputType);
					// Restores the typeface captured in setupView, because changing the input type
					// to a password variation can switch the field's font; the cursor is then
					// moved back to the end.
					if (mOriginalTypeface != null) {
						mPassWord1.setTypeface(mOriginalTypeface);
					}
					mPassWord1.setSelection(mPassWord1.getText().length());
					mIsPasswordOn = !mIsPasswordOn ? true : false;
					break;
				case R.id.auth_code_btn:
					if (NetworkUtil.isOnline(RegisterActivity.this)) {

						String phone = mUserName.getText().toString();

						if (phone == null || phone.isEmpty()) {
							showError(getResources().getString(
									R.string.phone_is_null));
							mUserName.setText("");
							mUserName.requestFocus();
							return;
						} else if (phone.length() < 11) {
							showError(getResources().getString(
									R.string.phone_no_error));
							mUserName.requestFocus();
							return;
						}
						getAuthCode(phone);

					} else {
						showError(getResources()
								.getString(R.string.check_connect));
					}

					break;
				case R.id.register_btn:
					if (NetworkUtil.isOnline(RegisterActivity.this)) {
						String phone = mUserName.getText().toString();
						String password = mPassWord1.getText().toString();
						String authCode = mAuthCode.getText().toString();
						if (phone == null || phone.isEmpty()) {
							showError(getResources().getString(
									R.string.phone_is_null));
							mUserName.requestFocus();
							return;
						} else if (phone.length() < 11) {
							showError(getResources().getString(
									R.string.phone_no_error));
							mUserName.requestFocus();
							return;
						}

						// Checks run in form order (phone, password, code) and stop at the first
						// failure, focusing that field; an invalid password is also cleared.
						if (password == null || password.isEmpty()) {
							showError(getResources().getString(
									R.string.password_is_null));
							mPassWord1.requestFocus();
							return;
						} else if (!RegisterModel.checkPassWord(password)) {
							showError(getResources().getString(
									R.string.user_password));
							mPassWord1.setText("");
							mPassWord1.requestFocus();
							return;
						}
						if (authCode == null || authCode.isEmpty()) {
							showError(getResources().getString(
									R.string.auth_code_is_null));
							mAuthCode.requestFocus();
							return;
						} else if (authCode.length() < 6) {
							showError(getResources().getString(
									R.string.auth_code_is_6));
							mAuthCode.requestFocus();
							return;
						}
						doRegister(phone, password, authCode, null);

					} else {
						showError(getResources()
								.getString(R.string.check_connect));
					}

					break;
				case R.id.agreement:
					showAgreementForm();
					break;
				case R.id.cancel:
					hintAgreementForm();
					break;
				default:
					break;
				}
			}
		};

		mPasswordOnBtn.setOnClickListener(listener);
		mPasswordOffBtn.setOnClickListener(listener);
		mBack.setOnClickListener(listener);
		mGetAuthCode.setOnClickListener(listener);
		mAgreement.setOnClickListener(listener);
		mRegister.setOnClickListener(listener);
		mCancelBtn.setOnClickListener(listener);

	}

	private void setupView(Bundle savedInstanceState) {

		mAgreementForm = (RelativeLayout) findViewById(R.id.agreement_form);
		mWeb = (WebView) findViewById(R.id.agreement_text);

		mCancelBtn = (ImageButton) findViewById(R.id.cancel);
		mRegisterform = (RelativeLayout) findViewById(R.id.register_form);
		mNameCloud = (TextView) findViewById(R.id.nameCloud);
		mUserName = (EditText) findViewById(R.id.fontEditText1);
		mPassWord1 = (EditText) findViewById(R.id.password_text1);
		// Saved before any input-type change so the password toggle can put the font back.
		mOriginalTypeface = mPassWord1.getTypeface();
		mPasswordOnBtn = findViewById(R.id.password_on_btn);
		// The form starts with the password masked, so only the "off" button is visible.
		mPasswordOnBtn.setVisibility(View.INVISIBLE);
		mPasswordOffBtn = findViewById(R.id.password_off_btn);
		mPasswordOffBtn.setVisibility(View.VISIBLE);
		mAuthCode = (EditText) findViewById(R.id.auth_code);
		mGetAuthCode = (TextView) findViewById(R.id.auth_code_btn);
		mRegister = (TextView) findViewById(R.id.register_btn);
		mAgreement = (TextView) findViewById(R.id.agreement);
		mBack = (TextView) findViewById(R.id.menu_back);
		mBackGround = (View) findViewById(R.id.background);
		mNameCloud.setText(getResources().getString(R.string.user_register));

		// Loads the online terms when a network is reachable, otherwise the copy bundled in the
		// app's assets.
		if (NetworkUtil.isOnline(this)) {
			mWeb.loadUrl("http://terms.example/terms.htm");
		} else {
			mWeb.loadUrl("file:///android_asset/ivmall-terms.htm");
		}

		// Only non-null saved values are written back, so fields with no saved value keep what the
		// layout set.
		if (savedInstanceState != null) {
			if (mUserName != null) {
				if (savedInstanceState.getString(RegisterNameKey) != null) {
					mUserName.setText(savedInstanceState
							.getString(RegisterNameKey));
				}
			}
			if (mPassWord1 != null) {
				if (savedInstanceState.getString(RegisterPassWordKey) != null) {
					mPassWord1.setText(savedInstanceState
							.getString(RegisterPassWordKey));
				}
			}

		}
	}

	private void getAuthCode(String phone) {
		// The guard is set right after the request starts, so repeated taps during the request or
		// countdown send nothing; the phone check reports back through mHandler.
		if (!isGetAuthCode) {
			create_dialog();
			RegisterModel.getInstance().isMobileRegistered(phone, mHandler);
			isGetAuthCode = true;
		}

	}

	private void doRegister(String mobile, String password, String validateCode,
			String promoCode) {
		create_dialog();
		// The register call also sends the device DRM id and Build.MODEL; the only caller passes
		// null for promoCode.
		String deviceDRMId = MNJApplication.getContext().getDeviceDRMId();
		String deviceModel = Build.MODEL;
		RegisterModel.getInstance().doRegister(mobile, password, validateCode,
				deviceDRMId, deviceModel, promoCode, mHandler);
	}

	/**
	 * 此时验证法不准确
	 */
	public static boolean isChinaMobileno(String str) {
		// Null or empty returns false. matches() needs the whole string: "1", a digit 3–8, then
		// nine digits, so "13812345678" passes, while "12812345678" and the ten-digit "1381234567"
		// fail.
		if (str == null || str.isEmpty()) {
			return false;
		}
		// 13至18号段
		Pattern pattern = Pattern.compile("^[1][3-8]\\d{9}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	private void showAgreementForm() {
		if (mRegisterform != null) {
			mRegisterform.setVisibility(View.INVISIBLE);
		}
		if (mAgreementForm != null) {
			mAgreementForm.setVisibility(View.VISIBLE);
		}
		if (mCancelBtn != null) {
			mCancelBtn.setVisibility(View.VISIBLE);
		}
		// Clears the WebView's own background so the layout behind it shows through.
		mWeb.setBackgroundColor(0);
		mWeb.getBackground().setAlpha(0);
	}

	private void hintAgreementForm() {
		if (mRegisterform != null) {
			mRegisterform.setVisibility(View.VISIBLE);
		}
		if (mAgreementForm != null) {
			// GONE rather than INVISIBLE, so the hidden terms page and cancel button take no
			// layout space.
			mAgreementForm.setVisibility(View.GONE);
		}
		if (mCancelBtn != null) {
			mCancelBtn.setVisibility(View.GONE);
		}
	}

	private void showRegisterError(String message) {
		// Errors are shown in a separate AlertActivity that receives the text under
		// "AlertMessageKey".
		Intent intent = new Intent(RegisterActivity.this, AlertActivity.class);
		intent.putExtra("AlertMessageKey", message);
		startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The password is kept as typed, so it survives recreation along with the phone number.
		savedInstanceState.putString(RegisterNameKey, mUserName.getText()
				.toString());
		savedInstanceState.putString(RegisterPassWordKey, mPassWord1.getText()
				.toString());
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Same restore as setupView; the null checks cover calls arriving before the views are
		// bound.
		if (mUserName != null) {
			if (savedInstanceState.getString(RegisterNameKey) != null) {
				mUserName
						.setText(savedInstanceState.getString(RegisterNameKey));
			}
		}
		if (mPassWord1 != null) {
			if (savedInstanceState.getString(RegisterPassWordKey) != null) {
				mPassWord1.setText(savedInstanceState
						.getString(RegisterPassWordKey));
			}
		}

	}

	@Override
	protected void create_dialog() {
		// Every request first opens this progress dialog; handler cases, or onStop, close it via
		// dismissDialog.
		CustomProgressDialog.createDialog(this, null, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.d(TAG, "register onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		DebugLog.d(TAG, "register onStop");
		// Closes any progress dialog before the screen stops, including when LoginActivity is
		// launched from the success dialog.
		dismissDialog();
		super.onStop();
	}

	/**
	 * Empty override: this screen adds no behaviour of its own here.
	 */
	@Override
	public void initHomeReceiver() {

	}
}
