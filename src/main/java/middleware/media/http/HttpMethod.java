/*
 * Request methods for HttpRequest; GET is the only one.
 */
package middleware.media.http;

public enum HttpMethod {
	GET
}
