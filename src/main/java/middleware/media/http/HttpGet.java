/*
 * A request whose constructor hands the path and parameter map to HttpRequest, then sets its
 * inherited method field to GET.
 */
package middleware.media.http;

import middleware.media.report.ParameterMap;

/**
 * HTTP GET Method implement
 */
public class HttpGet extends HttpRequest {

    public HttpGet(String path, ParameterMap paramPMap){
        super(path, paramPMap);
        this.httpMethod = HttpMethod.GET;
    }
}
