/*
 * Fills the shared dialog_message layout with a fixed title and relabels its cancel and ok views
 * as Close and Continue. init then supplies the text and the click actions.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;

/**
 * Shows the user name and mobile number of an account, with a Close and a Continue button. A
 * button without listener closes the dialog.
 */
public class AccountInfoDialog extends Dialog {

	protected TextView mMessage;
	protected TextView mCloseBtn;
	protected TextView mContinueBtn;

	public AccountInfoDialog(Context context) {
		this(context, R.style.alert_dialog);
	}

	/**
	 * The constructor only sets labels. Neither button has a listener until init is called.
	 */
	public AccountInfoDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_message);
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(R.string.dialog_account_info_title);
		title.setVisibility(View.VISIBLE);
		mMessage = (TextView) findViewById(R.id.dialog_message);
		mCloseBtn = (TextView) findViewById(R.id.dialog_cancel);
		mCloseBtn.setText(R.string.dialog_account_close);
		mContinueBtn = (TextView) findViewById(R.id.dialog_ok);
		mContinueBtn.setText(R.string.dialog_account_continue);
	}

	/**
	 * A null or empty value is shown as the is_no string. For example, with userName "anna" and
	 * mobile "", the message is built from "anna" and is_no.
	 */
	public void init(String userName, String mobile, View.OnClickListener closeListener,
			View.OnClickListener continueListener) {
		String none = getContext().getString(R.string.is_no);
		mMessage.setText(getContext().getString(R.string.dialog_account_info,
				TextUtils.isEmpty(userName) ? none : userName, TextUtils.isEmpty(mobile) ? none : mobile));
		// A null listener is replaced by a new listener that only dismisses the dialog.
		mCloseBtn.setOnClickListener(closeListener != null ? closeListener : dismissing());
		mContinueBtn.setOnClickListener(continueListener != null ? continueListener : dismissing());
		// Focus starts on Continue, so a key press without moving focus acts on Continue.
		mContinueBtn.requestFocus();
	}

	private View.OnClickListener dismissing() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}
}
