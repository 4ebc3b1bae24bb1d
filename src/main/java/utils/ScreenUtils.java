package utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtils {

	/**
	 * True on a television: the system runs in TV mode. Touch screens get the tab and logout
	 * behaviour of phones and tablets.
	 */
	public static boolean isTv(Context context) {
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		return uiModeManager != null
				&& uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/** The screen size in pixels, e.g. "1920x1080". */
	public static String getScreenPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
