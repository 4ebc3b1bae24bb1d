package view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.LoginModel;
import com.selnozo.nickelodeon.model.RegisterModel;

/**
 * Binds a mobile number to the account, checked with an SMS code; for an account without one
 * that wants a password (forPassword) it also sets the password. The SMS code goes through the
 * host's handler like on the register screen: "get code" asks RegisterModel whether the number is
 * registered (5 yes, 6 no), the host then calls getAuthCode() (1 failed, 2 sent) and counts down
 * with setAuthCodeBtnTx and setGetAuthCode. Once bound it sends 405 with the number (and 406 with
 * the password) and closes.
 */
public class ChangePhoneDialog extends Dialog implements View.OnClickListener {

	protected Handler mHandler;
	protected TextView mTitle;
	protected EditText mPhone;
	protected EditText mCode;
	protected EditText mPassword;
	protected TextView mCodeBtn;
	protected TextView mHint;
	private boolean mForPassword;
	private boolean mGettingAuthCode;

	public ChangePhoneDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_form);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mPhone = (EditText) findViewById(R.id.dialog_phone);
		mCode = (EditText) findViewById(R.id.dialog_code);
		mPassword = (EditText) findViewById(R.id.dialog_password);
		mCodeBtn = (TextView) findViewById(R.id.dialog_code_btn);
		mHint = (TextView) findViewById(R.id.dialog_hint);
		mPhone.setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_code_row).setVisibility(View.VISIBLE);
		mCodeBtn.setOnClickListener(this);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	public void init(Handler handler, String phone, boolean forPassword) {
		mHandler = handler;
		mForPassword = forPassword;
		mTitle.setText(forPassword ? R.string.dialog_change_phone_password_title : R.string.dialog_change_phone_title);
		mPassword.setVisibility(forPassword ? View.VISIBLE : View.GONE);
		mPhone.setText(phone);
		mCode.setText("");
		mPassword.setText("");
		mHint.setText("");
		mPhone.requestFocus();
	}

	/** True while a code is asked for or counted down: the "get code" button is off. */
	public void setGetAuthCode(boolean gettingAuthCode) {
		mGettingAuthCode = gettingAuthCode;
		mCodeBtn.setEnabled(!gettingAuthCode);
	}

	public void setAuthCodeBtnTx(String text) {
		mCodeBtn.setText(text);
	}

	/** Has the SMS code sent to the number (the host then gets 1 or 2). */
	public void getAuthCode() {
		RegisterModel.getInstance().getAuthCode(mPhone.getText().toString(), mHandler);
	}

	@Override
	public void onClick(View v) {
		String phone = mPhone.getText().toString();
		switch (v.getId()) {
		case R.id.dialog_code_btn:
			if (!mGettingAuthCode && checkPhone(mHint, phone)) {
				setGetAuthCode(true);
				RegisterModel.getInstance().isMobileRegistered(phone, mHandler);
			}
			break;
		case R.id.dialog_ok:
			String code = mCode.getText().toString();
			String password = mForPassword ? mPassword.getText().toString() : null;
			if (checkForm(mHint, phone, code, password)) {
				submit(phone, code, password);
			}
			break;
		case R.id.dialog_cancel:
			dismiss();
			break;
		}
	}

	/** False, with the reason in hint, when phone is no mobile number. */
	public static boolean checkPhone(TextView hint, String phone) {
		if (TextUtils.isEmpty(phone)) {
			hint.setText(R.string.phone_is_null);
			return false;
		} else if (phone.length() < 11) {
			hint.setText(R.string.phone_no_error);
			return false;
		}
		return true;
	}

	/**
	 * False, with the reason in hint, when the number, the SMS code or the password (null: none
	 * asked for) will not do.
	 */
	public static boolean checkForm(TextView hint, String phone, String code, String password) {
		if (!checkPhone(hint, phone)) {
			return false;
		} else if (TextUtils.isEmpty(code)) {
			hint.setText(R.string.auth_code_is_null);
		} else if (code.length() < 6) {
			hint.setText(R.string.auth_code_is_6);
		} else if (password != null && !RegisterModel.checkPassWord(password)) {
			hint.setText(TextUtils.isEmpty(password) ? R.string.password_is_null : R.string.user_password);
		} else {
			return true;
		}
		return false;
	}

	private void submit(final String phone, String code, final String password) {
		mHint.setText("");
		LoginModel.getInstance().changeMobile(phone, code, password, new FormResponseHandler(mHint) {

			@Override
			protected void onDone() {
				onBound(phone, password);
			}
		});
	}

	/** The number is bound to the account. */
	protected void onBound(String phone, String password) {
		Message.obtain(mHandler, 405, phone).sendToTarget();
		if (password != null) {
			ChangePasswordDialog.savePassword(password);
			Message.obtain(mHandler, 406, password).sendToTarget();
		}
		dismiss();
	}
}
