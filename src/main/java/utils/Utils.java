package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	private static final String TAG = "Utils";
	private static final String PREFS = "Nickelodeon_Android";
	private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.e(TAG, e.getMessage());
			return "";
		}
	}

	/**
	 * The same video in the other language: the "/chi/" path segment becomes "/eng/" for
	 * videoLang 2 (English), and back for 1 (Chinese).
	 */
	public static String getLangUrl(String url, int videoLang) {
		if (url == null) {
			return null;
		}
		if (videoLang == 2) {
			return url.replace("/chi/", "/eng/");
		}
		return url.replace("/eng/", "/chi/");
	}

	/**
	 * A server date ("yyyy-MM-dd ..."), shown in the device's date format; unchanged when it does
	 * not parse.
	 */
	public static String getDateFormat(Context context, String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time);
			return android.text.format.DateFormat.getDateFormat(context).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * Whether the server time first is before the server time second; false when one does not
	 * parse.
	 */
	public static boolean isBeforeTime(String first, String second) {
		SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME, Locale.US);
		try {
			return format.parse(first).before(format.parse(second));
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Seconds as "HH:MM:SS".
	 */
	public static String secondsToTimer(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public static boolean getBooleanSharedPreferences(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static boolean setBooleanSharedPreferences(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.edit().putBoolean(key, value).commit();
	}

	public static String getStringSharedPreferences(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
