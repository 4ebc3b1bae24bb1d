/*
 * Collects an email address and asks the web service to send the user's history to it, then
 * reports the outcome through AlertActivity or a toast. goForth, an override of MenuActivity's
 * that the Done key also calls, checks the address with isMail. An invalid address opens an alert;
 * a valid one is URL-encoded and POSTed through a reused HTTPConnector. The connector calls back
 * onDataFetched or onFailure, which map the response to a finish, a toast or an alert. isLoading
 * is shared by these paths and onResume so that repeated invalid submissions open only one alert.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.ToastUtils;

public class HistoryMailActivity extends MenuActivity implements
		HTTPConnectorListener {
	private HTTPConnector mMailRequest;
	/**
	 * Set only by the invalid branch of goForth, and cleared by onResume, onDataFetched and
	 * onFailure.
	 */
	private boolean isLoading = false;
	private View mBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_mail_tab_1);
		mBackground = findViewById(R.id.background);
		EditText e = (EditText) findViewById(R.id.fontEditText1);
		e.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action hides the keyboard and submits; returning false still lets
				// the editor's default handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					goForth(null);
				}
				return false;
			}
		});
		// A tap on the background hides the keyboard without submitting.
		mBackground.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						((EditText) findViewById(R.id.fontEditText1))
								.getWindowToken(), 0);
			}
		});
	}

	@Override
	protected void goForth(View view) {
		EditText e = (EditText) findViewById(R.id.fontEditText1);
		String email = e.getText().toString();

		boolean chack_mail = isMail(email);
		// Example: "user@host" fails isMail, so an alert opens. A second Done before this screen
		// resumes is ignored because isLoading is still true.
		if (!chack_mail) {
			if (isLoading == false) {
				isLoading = true;
				Intent intent = new Intent(this, AlertActivity.class);
				intent.putExtra("AlertMessageKey", getResources()
						.getString(R.string.history_email_invalide));
				startActivity(intent);
			}
		} else {
			// Created once and reused for later submissions, with this activity as its listener.
			if (mMailRequest == null) {
				mMailRequest = new HTTPConnector(this);
			}

			List<NameValuePair> headers = new LinkedList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
			headers.add(new BasicNameValuePair("Content-type",
					"application/x-www-form-urlencoded"));

			List<NameValuePair> parameters = new LinkedList<NameValuePair>();
			try {
				// The encoded address is used both as the form parameter and as a path segment of
				// the URL below. If encoding failed, the raw text would be sent.
				email = URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			parameters.add(new BasicNameValuePair("mailAdd", email));
			String langPara = getResources().getString(R.string.history_url_lang);

			SharedPreferences prefs = MyApp.getContext().getSharedPreferences(
							"Nickelodeon_Android",
							Activity.MODE_PRIVATE);
			// If no account id is stored, the empty string leaves an empty segment in the path.
			String accountId = prefs
					.getString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey",
							"");
			// The result has the form service/stat/mail/accountId/email/lang.
			String mailUrl = String.format("%s/stat/mail/%s/%s/%s",
					MNJApplication.webServiceUrl(), accountId, email, langPara);
			mMailRequest.postObjectAtUrl(mailUrl, headers, parameters);
		}
	}

	@Override
	public void onDataFetched(HTTPConnector fetcher, byte[] data,
			HttpResponse response, byte[] cachedData) {
		DebugLog.d("ender", "HistoryMailActivity onDataFetched");
		isLoading = false;
		// Only HTTP 200 is examined further; any other status shows the retry alert.
		if (response.getStatusLine().getStatusCode() == 200) {
			String jsonString = new String(data);
			DebugLog.d("ender", "HistoryMailActivity jsonString = "
					+ jsonString);
			// An empty 200 body counts as success and closes the screen.
			if (jsonString.length() == 0) {
				finish();
			} else {
				try {
					JSONObject jsonDictionary = new JSONObject(jsonString);
					// errorCode ERR_ADD_MAIL shows a toast and any other errorCode shows the
					// history_email_des alert. A JSON object without errorCode, or a body that
					// cannot be parsed, shows the retry alert.
					if (jsonDictionary.has("errorCode")) {
						if (jsonDictionary.getString("errorCode").equals(
								"ERR_ADD_MAIL")) {
							ToastUtils.showLongToast(this, "这个是错误了？");
						} else {
							Intent intent = new Intent(this, AlertActivity.class);
							intent.putExtra(
									"AlertMessageKey",
									getResources().getString(
											R.string.history_email_des));
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(this, AlertActivity.class);
						intent.putExtra("AlertMessageKey",
								getResources().getString(
										R.string.history_email_retry));
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Intent intent = new Intent(this, AlertActivity.class);
					intent.putExtra("AlertMessageKey", getResources()
							.getString(R.string.history_email_retry));
					startActivity(intent);
				}
			}

		} else {
			Intent intent = new Intent(this, AlertActivity.class);
			intent.putExtra("AlertMessageKey", getResources()
					.getString(R.string.history_email_retry));
			startActivity(intent);
		}
	}

	@Override
	public void onFailure(HTTPConnector fetcher) {
		Intent intent = new Intent(this, AlertActivity.class);
		intent.putExtra("AlertMessageKey", getResources()
				.getString(R.string.history_email_retry));
		startActivity(intent);
		isLoading = false;
	}

	@Override
	protected void onResume() {
		// Reset whenever the screen returns, for example after the alert activity closes, so a new
		// invalid entry can show an alert again.
		isLoading = false;
		super.onResume();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.d("ender", "login onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	public static boolean isMail(String mail) {
		boolean result = false;
		if (mail != null && !mail.isEmpty()) {
			Pattern pattern = Pattern
					.compile("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$");
			Matcher matcher = pattern.matcher(mail);
			if (matcher.matches()) {
				result = true;
			}
		}
		return result;
	}
}
