package utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the JSON API. Each request runs on its own thread, so it may be sent from any
 * thread; the answer reaches the handler on the main thread, where callers touch their views.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * POSTs the JSON body to url.
	 */
	public static void SendRequest(String url, String jsonBody, HttpResponseHandler handler) {
		send("POST", url, jsonBody, handler);
	}

	/**
	 * GETs url, with params (may be null) added to its query.
	 */
	public static void SendGetRequest(String url, Map<String, String> params, HttpResponseHandler handler) {
		if (params != null) {
			StringBuilder query = new StringBuilder(url);
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					query.append(query.indexOf("?") < 0 ? '?' : '&')
							.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			url = query.toString();
		}
		send("GET", url, null, handler);
	}

	private static void send(final String method, final String url, final String body,
			final HttpResponseHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final String content = request(method, url, body);
				mainHandler.post(new Runnable() {
					public void run() {
						if (content != null) {
							handler.onSuccess(content);
						} else {
							handler.onFailure();
						}
					}
				});
			}
		}, TAG).start();
	}

	/**
	 * The body of a 2xx answer, or null.
	 */
	private static String request(String method, String url, String body) {
		HttpURLConnection connection = null;
		try {
			DebugLog.d(TAG, method + " " + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				DebugLog.e(TAG, url + " answered " + status);
				return null;
			}
			return new String(read(connection.getInputStream()), "UTF-8");
		} catch (IOException e) {
			DebugLog.e(TAG, url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads in to its end and closes it.
	 */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
