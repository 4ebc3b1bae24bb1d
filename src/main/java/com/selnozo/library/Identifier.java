package com.selnozo.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Id of this device, sent to the web service with sessions, pulses and profiles. It is the
 * system's ANDROID_ID, or a random id kept in the preferences when the system has none.
 */
public class Identifier {

	private static final String PREFS = "Identifier";
	private static final String KEY_ID = "DeviceId";
	private static String sId;

	public static synchronized String getId() {
		if (sId == null) {
			Context context = MyApp.getContext();
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			sId = prefs.getString(KEY_ID, null);
			if (sId == null) {
				sId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (sId == null || sId.isEmpty()) {
					sId = UUID.randomUUID().toString().replace("-", "");
				}
				prefs.edit().putString(KEY_ID, sId).commit();
			}
		}
		return sId;
	}
}
