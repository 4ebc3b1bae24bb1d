/*
 * Reads /proc/cpuinfo once in parseCpuInfo. It keeps the whole text and picks out the hardware,
 * implementer and part fields, covering both ARM and x86 field names. A field that is not found
 * stays an empty string.
 */
package middleware.media.helper;

import java.io.IOException;

/**
 * The text of /proc/cpuinfo with the fields the device reports are made of.
 */
public class CpuInfo {

	/**
	 * Every line ends in '\n'; this stays empty if the file cannot be read.
	 */
	public String mRawCpuInfo = "";
	public String mCpuHardware = "";
	private String mCpuImplementer = "";
	private String mCpuPart = "";

	public static CpuInfo parseCpuInfo() {
		CpuInfo info = new CpuInfo();
		StringBuilder raw = new StringBuilder();
		// The first "CPU part" wins; ARM kernels repeat the field once per core.
		boolean armPartSeen = false;
		try {
			for (String line : BuildHelper.readLines("/proc/cpuinfo")) {
				raw.append(line).append('\n');
				int colon = line.indexOf(':');
				// Lines without a colon, such as the blank lines between cores, are skipped.
				if (colon < 0)
					continue;
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				// ARM kernels name the implementer and part; x86 kernels the vendor and model.
				if (key.equals("Hardware")) {
					info.mCpuHardware = value;
				} else if (info.mCpuImplementer.isEmpty() && (key.equals("CPU implementer") || key.equals("vendor_id"))) {
					info.mCpuImplementer = value;
				} else if (!armPartSeen && key.equals("CPU part")) {
					info.mCpuPart = value;
					armPartSeen = true;
				} else if (info.mCpuPart.isEmpty() && key.equals("model name")) {
					info.mCpuPart = value;
				}
			}
		} catch (IOException e) {
			// On a read error the fields and text parsed so far are returned.
			e.printStackTrace();
		}
		info.mRawCpuInfo = raw.toString();
		return info;
	}

	public String getCpuImplementerText() {
		return mCpuImplementer;
	}

	public String getCpuPartText() {
		return mCpuPart;
	}
}
