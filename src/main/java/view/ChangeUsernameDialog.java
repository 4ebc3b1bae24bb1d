/*
 * Validates a new user name locally, then sends it through LoginModel.changeUsername. On success
 * it updates the stored login name when needed, posts 404 with the name, and dismisses the dialog.
 * When the server refuses, it posts 400 and leaves the dialog open.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.LoginModel;
import com.selnozo.nickelodeon.model.User;

import java.util.Collections;

import utils.Utils;

/**
 * Changes the user name of the account, which the server allows once. Once changed it sends 404
 * with the new name and closes; when the server refuses, it shows why and sends 400 (no more
 * changes).
 */
public class ChangeUsernameDialog extends Dialog implements View.OnClickListener {

	private Handler mHandler;
	private String mCurrentName;
	private EditText mName;
	private TextView mHint;

	public ChangeUsernameDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_form);
		((TextView) findViewById(R.id.dialog_title)).setText(R.string.dialog_change_username_title);
		mName = (EditText) findViewById(R.id.dialog_name);
		mName.setVisibility(View.VISIBLE);
		mHint = (TextView) findViewById(R.id.dialog_hint);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	/**
	 * Clears the field and the hint, so a dialog that is reused starts empty each time.
	 */
	public void init(Handler handler, String currentName) {
		mHandler = handler;
		mCurrentName = currentName;
		mName.setText("");
		mHint.setText("");
		mName.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_cancel) {
			dismiss();
			return;
		}
		// The name is trimmed first, so " ben " is sent as "ben", and a name made only of spaces
		// counts as empty.
		final String name = mName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			mHint.setText(R.string.login_username_null);
		} else if (name.equals(mCurrentName)) {
			mHint.setText(R.string.dialog_username_same);
		} else {
			mHint.setText("");
			LoginModel.getInstance().changeUsername(name, new FormResponseHandler(mHint) {

				@Override
				protected void onDone() {
					// The stored name is updated before the host hears 404.
					saveUsername(name);
					Message.obtain(mHandler, 404, name).sendToTarget();
					dismiss();
				}

				@Override
				protected void onRefused() {
					// Only the host is told. The dialog stays open.
					mHandler.sendEmptyMessage(400);
				}
			});
		}
	}

	/** A login stored under the old name goes on under the new one. */
	private void saveUsername(String name) {
		// Rewrites the stored login name only when it equals the old name. For example, if the
		// stored name is "anna", the current name is "anna" and the new name is "ben", the stored
		// name becomes "ben". If the stored name is "carl", or mCurrentName is null, nothing
		// changes.
		if (mCurrentName != null && mCurrentName.equals(Utils.getStringSharedPreferences(MyApp.getContext(),
				"MonNickelodeonJuniorAuthenticationUsernameKey", null))) {
			User.savePreferences(Collections.<String, Object>singletonMap("MonNickelodeonJuniorAuthenticationUsernameKey",
					name));
		}
	}
}
