package utils;

/**
 * Answer of an HttpUtil request, delivered on the main thread: the body of a 2xx answer, or a
 * failure (no connection, time-out or another status).
 */
public interface HttpResponseHandler {

	public void onSuccess(String content);

	public void onFailure();
}
