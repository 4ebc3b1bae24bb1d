package view;

import android.content.Context;

/**
 * Second step of binding a mobile number after a payment: the login password of the account,
 * as in ChangePasswordDialog. Once set it sends 9, and the host closes both dialogs.
 */
public class BindMobilePasswordDialog extends ChangePasswordDialog {

	public BindMobilePasswordDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onChanged(String password) {
		mHandler.sendEmptyMessage(9);
	}
}
