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
import com.selnozo.nickelodeon.model.User;

import java.util.Collections;

/**
 * Sets a new password of the account, typed twice. Once the server took it, it is stored for
 * the next login, 406 goes to the handler with it, and the dialog closes.
 */
public class ChangePasswordDialog extends Dialog implements View.OnClickListener {

	protected Handler mHandler;
	protected TextView mTitle;
	private EditText mPassword;
	private EditText mPassword2;
	private TextView mHint;

	public ChangePasswordDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_form);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mPassword = (EditText) findViewById(R.id.dialog_password);
		mPassword2 = (EditText) findViewById(R.id.dialog_password2);
		mHint = (TextView) findViewById(R.id.dialog_hint);
		mPassword.setVisibility(View.VISIBLE);
		mPassword2.setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	/** mobile: the number of the account, shown in the title; null shows none. */
	public void init(Handler handler, String mobile) {
		mHandler = handler;
		mTitle.setText(mobile == null ? getContext().getString(R.string.dialog_change_password_title)
				: getContext().getString(R.string.dialog_bind_mobile_password_title, mobile));
		mPassword.setText("");
		mPassword2.setText("");
		mHint.setText("");
		mPassword.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_cancel) {
			dismiss();
			return;
		}
		final String password = mPassword.getText().toString();
		if (TextUtils.isEmpty(password)) {
			mHint.setText(R.string.password_is_null);
		} else if (!RegisterModel.checkPassWord(password)) {
			mHint.setText(R.string.user_password);
		} else if (!password.equals(mPassword2.getText().toString())) {
			mHint.setText(R.string.dialog_password_not_same);
		} else {
			mHint.setText("");
			LoginModel.getInstance().changePassword(password, new FormResponseHandler(mHint) {

				@Override
				protected void onDone() {
					savePassword(password);
					onChanged(password);
				}
			});
		}
	}

	protected void onChanged(String password) {
		Message.obtain(mHandler, 406, password).sendToTarget();
		dismiss();
	}

	/** Keeps the password for the automatic login at the next start. */
	static void savePassword(String password) {
		User.savePreferences(Collections.<String, Object>singletonMap("MonNickelodeonJuniorAuthenticationPasswordKey",
				password));
	}
}
