package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ImageUtil {

	/**
	 * The value of a meta-data entry of the application in the manifest, or null when there is
	 * none.
	 */
	public static String getMetaValue(Context context, String metaName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(metaName) != null) {
				return String.valueOf(info.metaData.get(metaName));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
