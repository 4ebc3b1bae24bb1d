package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Gives the device id the server registers the device under (deviceDRMId). It is the system's
 * Android id; a device without one gets a random id, made once and kept in the preferences.
 */
public class DRMUtils {

	private static final String DRM_ID_KEY = "MonNickelodeonJuniorDeviceDRMIdKey";

	public interface InitCompletionListener {
		public void callback(String drmId);
	}

	public static void getDrmId(Context context, InitCompletionListener listener) {
		String drmId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (drmId == null || drmId.isEmpty()) {
			SharedPreferences prefs = context.getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
			drmId = prefs.getString(DRM_ID_KEY, null);
			if (drmId == null) {
				drmId = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(DRM_ID_KEY, drmId).commit();
			}
		}
		listener.callback(drmId);
	}
}
