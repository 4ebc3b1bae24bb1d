package view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;

/**
 * The one progress dialog of the app ("loading"). createDialog(context) makes it for a screen;
 * createDialog(context, message, cancelable) shows it, made anew when another screen asks;
 * dismissProgressDialog hides it.
 */
public class CustomProgressDialog extends Dialog {

	private static CustomProgressDialog sDialog;
	private final Context mOwner;

	private CustomProgressDialog(Context context) {
		super(context, R.style.alert_dialog);
		mOwner = context;
		setContentView(R.layout.dialog_progress);
	}

	public static CustomProgressDialog createDialog(Context context) {
		if (sDialog == null || sDialog.mOwner != context) {
			dismissProgressDialog();
			sDialog = new CustomProgressDialog(context);
		}
		return sDialog;
	}

	/**
	 * Shows the dialog with message (null: the default text). Nothing shows without a screen, or
	 * for a screen that is closing.
	 */
	public static CustomProgressDialog createDialog(Context context, String message, boolean cancelable) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return null;
		}
		CustomProgressDialog dialog = createDialog(context);
		dialog.setCancelable(cancelable);
		TextView text = (TextView) dialog.findViewById(R.id.dialog_message);
		text.setText(TextUtils.isEmpty(message) ? context.getString(R.string.dialog_loading) : message);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	public static void dismissProgressDialog() {
		if (sDialog != null && sDialog.isShowing()) {
			try {
				sDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the screen of the dialog is gone already
			}
		}
	}
}
