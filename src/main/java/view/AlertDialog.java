package view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;

/**
 * A message with a Back and an OK button. A button closes the dialog, then runs its listener
 * (none for Back when null).
 */
public class AlertDialog extends Dialog {

	private TextView mMessage;
	private View mBackBtn;
	private View mOkBtn;

	public AlertDialog(Context context) {
		super(context, R.style.alert_dialog);
		setContentView(R.layout.dialog_message);
		mMessage = (TextView) findViewById(R.id.dialog_message);
		mBackBtn = findViewById(R.id.dialog_cancel);
		mOkBtn = findViewById(R.id.dialog_ok);
	}

	public void init(String message, final View.OnClickListener backListener, final View.OnClickListener okListener) {
		mMessage.setText(message);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (backListener != null) {
					backListener.onClick(v);
				}
			}
		});
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});
		mOkBtn.requestFocus();
	}

	/** Leaves only the OK button. */
	public void hintBackBtn() {
		mBackBtn.setVisibility(View.GONE);
	}
}
