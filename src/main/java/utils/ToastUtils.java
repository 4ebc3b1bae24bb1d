package utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, String msg) {
		showToast(context, msg, false, false);
	}

	public static void showLongToast(Context context, String msg) {
		showToast(context, msg, true, false);
	}

	/**
	 * @param longDuration shows it for the long duration
	 * @param center shows it in the middle of the screen
	 */
	public static void showToast(Context context, String msg, boolean longDuration, boolean center) {
		Toast toast = Toast.makeText(context, msg == null ? "" : msg,
				longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (center) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
