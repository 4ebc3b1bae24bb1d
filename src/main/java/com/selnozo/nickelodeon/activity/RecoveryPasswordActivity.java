/*
 * Drives a password-reset form built from the shared dialog_form layout. Asking for a code first
 * checks whether the number has an account, then requests the SMS code. The answers come back as
 * messages to mHandler, which either shows an error and re-enables the code button or runs a
 * 120-second countdown on that button. OK validates the three fields and sends the reset, with a
 * progress dialog shown until the server answers.
 */
package com.selnozo.nickelodeon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.LoginModel;
import com.selnozo.nickelodeon.model.RegisterModel;

import view.ChangePhoneDialog;
import view.FormResponseHandler;

/**
 * Sets a new password for the account of a registered mobile number, checked with an SMS code
 * (extra "mnj.extra.mobile.number" fills in the number). The code is asked for as on the register
 * screen; once the server took the password, the user logs in with it.
 */
public class RecoveryPasswordActivity extends HLBaseActivity {

	private EditText mPhone;
	private EditText mCode;
	private EditText mPassword;
	private TextView mCodeBtn;
	private TextView mHint;
	/**
	 * True from the code request until codeDone, so the button cannot start a second request
	 * during a check or a countdown.
	 */
	private boolean mGettingAuthCode;
	/**
	 * Seconds left before another code may be asked for.
	 */
	private int mWaitTime;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5: // the number has an account: send the code
				RegisterModel.getInstance().getAuthCode(mPhone.getText().toString(), mHandler);
				break;
			case 6:
				codeDone(R.string.recovery_phone_not_registered);
				break;
			case 1:
				codeDone(R.string.get_auth_code_error);
				break;
			case 2:
				// Starts 120 ticks one second apart: after showing 1 the value reaches 0, and the
				// next tick calls codeDone(0), about 120 s after the code was sent.
				mWaitTime = 120;
				sendEmptyMessage(99);
				break;
			case 99: // count down until a new code may be asked for
				if (mWaitTime > 0) {
					String wait = getString(R.string.register_wait_time);
					// With "%d" in the string the number is formatted into it; otherwise the
					// number is put in front, so 45 is followed by the text.
					mCodeBtn.setText(wait.contains("%d") ? String.format(wait, mWaitTime) : mWaitTime + wait);
					mWaitTime--;
					sendEmptyMessageDelayed(99, 1000);
				} else {
					codeDone(0);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundResource(R.color.screen_bg);
		getLayoutInflater().inflate(R.layout.dialog_form, root);
		((FrameLayout.LayoutParams) root.getChildAt(0).getLayoutParams()).gravity = Gravity.CENTER;
		setContentView(root);

		((TextView) findViewById(R.id.dialog_title)).setText(R.string.recovery_password_title);
		mPhone = (EditText) findViewById(R.id.dialog_phone);
		mCode = (EditText) findViewById(R.id.dialog_code);
		mPassword = (EditText) findViewById(R.id.dialog_password);
		mCodeBtn = (TextView) findViewById(R.id.dialog_code_btn);
		mHint = (TextView) findViewById(R.id.dialog_hint);
		mPhone.setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_code_row).setVisibility(View.VISIBLE);
		mPassword.setVisibility(View.VISIBLE);
		mPhone.setText(getIntent().getStringExtra("mnj.extra.mobile.number"));
		mCodeBtn.setOnClickListener(this);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so that no pending tick touches views of a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String phone = mPhone.getText().toString();
		String code = mCode.getText().toString();
		String password = mPassword.getText().toString();
		switch (v.getId()) {
		case R.id.dialog_code_btn:
			if (!mGettingAuthCode && ChangePhoneDialog.checkPhone(mHint, phone)) {
				mGettingAuthCode = true;
				// The button is disabled at once, so repeated presses during the registration
				// check send nothing.
				mCodeBtn.setEnabled(false);
				RegisterModel.getInstance().isMobileRegistered(phone, mHandler);
			}
			break;
		case R.id.dialog_ok:
			if (ChangePhoneDialog.checkForm(mHint, phone, code, password)) {
				resetPassword(phone, code, password);
			}
			break;
		case R.id.dialog_cancel:
			finish();
			break;
		}
	}

	/** A code may be asked for again; message (0: none) says why. */
	private void codeDone(int message) {
		// Cancels any pending tick so the countdown cannot overwrite the restored button text.
		mHandler.removeMessages(99);
		mGettingAuthCode = false;
		mCodeBtn.setEnabled(true);
		mCodeBtn.setText(R.string.get_auth_code_text);
		if (message != 0) {
			mHint.setText(message);
		}
	}

	private void resetPassword(String phone, String code, String password) {
		// Clears the previous message before the new answer arrives.
		mHint.setText("");
		create_dialog();
		LoginModel.getInstance().resetPassword(phone, code, password, new FormResponseHandler(mHint) {

			@Override
			public void onSuccess(String content) {
				// The dialog closes before the handler's own processing, in both outcomes.
				dismissDialog();
				super.onSuccess(content);
			}

			@Override
			public void onFailure() {
				dismissDialog();
				super.onFailure();
			}

			@Override
			protected void onDone() {
				// Runs when FormResponseHandler judges the reset done: the done message is shown
				// through showError and this screen closes, leaving the user to log in with the
				// new password.
				showError(getString(R.string.recovery_password_done));
				finish();
			}
		});
	}
}
