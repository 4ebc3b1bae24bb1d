package view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selnozo.nickelodeon.R;

/**
 * First step of binding a mobile number after a payment: the number and its SMS code, as in
 * ChangePhoneDialog. Once bound it sends 8 with the number, and the host asks for a password
 * (BindMobilePasswordDialog); the host closes it with 9.
 */
public class BindMobileDialog extends ChangePhoneDialog {

	public BindMobileDialog(Context context, int theme) {
		super(context, theme);
	}

	public void init(Handler handler) {
		init(handler, null, false);
		mTitle.setText(R.string.dialog_bind_mobile_title);
	}

	@Override
	protected void onBound(String phone, String password) {
		Message.obtain(mHandler, 8, phone).sendToTarget();
	}
}
