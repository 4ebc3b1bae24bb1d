package middleware.media.helper;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts used to pick the player level and the starting quality.
 */
public class BuildHelper {

	public static boolean isApi14_IceCreamSandwichOrLater() {
		return Build.VERSION.SDK_INT >= 14;
	}

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Highest clock of the first core in kHz, as the kernel reports it; 0 when unknown.
	 */
	public static long getCpuFrequence() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			return Long.parseLong(reader.readLine().trim());
		} catch (Exception e) {
			return 0;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
