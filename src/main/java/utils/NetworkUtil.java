package utils;

import android.content.Context;

public class NetworkUtil {

	/** True with an active network that reports itself connected. */
	public static boolean isOnline(Context context) {
		return middleware.media.Utils.isOnline(context);
	}
}
