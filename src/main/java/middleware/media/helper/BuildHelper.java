package middleware.media.helper;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
		try {
			return Long.parseLong(readLines("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").get(0).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The lines of a text file, such as the kernel's files under /proc and /sys.
	 */
	static List<String> readLines(String path) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}
}
