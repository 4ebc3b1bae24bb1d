package view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.selnozo.nickelodeon.R;

/**
 * Last step of binding a mobile number after a payment: shows the account's user name and its
 * new mobile number. Continue closes it and sends 10 to the handler.
 */
public class BindMobileInfoDialog extends AccountInfoDialog {

	public BindMobileInfoDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
	}

	public void init(final Handler handler, String userName, String mobile) {
		init(userName, mobile, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				handler.sendEmptyMessage(10);
			}
		});
		findViewById(R.id.dialog_title).setVisibility(View.GONE);
		mCloseBtn.setVisibility(View.GONE);
	}
}
