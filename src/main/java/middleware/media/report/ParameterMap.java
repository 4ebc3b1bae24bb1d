package middleware.media.report;

import java.util.LinkedHashMap;

/**
 * Query parameters in the order they are added. A null value is sent empty.
 */
public class ParameterMap extends LinkedHashMap<String, String> {

	public ParameterMap add(String key, String value) {
		put(key, value);
		return this;
	}
}
