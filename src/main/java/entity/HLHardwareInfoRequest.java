package entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.os.Build;

import utils.ScreenUtils;

/**
 * The device's hardware, sent as a GET query to ask whether the player may decode in hardware
 * (HLPlayerSelectModel: a successful answer means yes).
 */
public class HLHardwareInfoRequest {
	private static final String URL = "http://report.example/hardware";
	private static HLHardwareInfoRequest mInstance;

	private String model;
	private String manufacturer;
	private String hardware;
	private String sdk;
	private String resolution;

	private HLHardwareInfoRequest(Context context) {
		model = Build.MODEL;
		manufacturer = Build.MANUFACTURER;
		hardware = Build.HARDWARE;
		sdk = String.valueOf(Build.VERSION.SDK_INT);
		resolution = ScreenUtils.getScreenPixels(context);
	}

	public static HLHardwareInfoRequest getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HLHardwareInfoRequest(context);
		}
		return mInstance;
	}

	public String toUrl() {
		StringBuilder sb = new StringBuilder(URL);
		appendParam(sb, "model", model);
		appendParam(sb, "manufacturer", manufacturer);
		appendParam(sb, "hardware", hardware);
		appendParam(sb, "sdk", sdk);
		appendParam(sb, "resolution", resolution);
		return sb.toString();
	}

	/** Appends "?name=value" or "&name=value" (URL-encoded); a null value is left out. */
	static void appendParam(StringBuilder sb, String name, String value) {
		if (value == null) {
			return;
		}
		sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(name).append('=');
		try {
			sb.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(value);
		}
	}
}
