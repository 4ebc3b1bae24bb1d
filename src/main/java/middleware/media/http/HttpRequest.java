package middleware.media.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import middleware.media.report.ParameterMap;

/**
 * A request path with its parameters; getPath gives the path and the encoded query, ready to be
 * put after a host.
 */
public class HttpRequest {

	protected HttpMethod httpMethod;
	private String path;
	private ParameterMap params;

	public HttpRequest(String path, ParameterMap params) {
		this.path = path;
		this.params = params;
	}

	public String getPath() {
		if (params == null || params.isEmpty())
			return path;
		StringBuilder sb = new StringBuilder(path).append('?');
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.charAt(sb.length() - 1) != '?')
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null)
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
