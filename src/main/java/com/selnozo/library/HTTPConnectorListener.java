/*
 * Callback for HTTPConnector requests: receives fetched bytes, response and request body, or a
 * failure.
 */
package com.selnozo.library;

import org.apache.http.HttpResponse;

public interface HTTPConnectorListener
{
    public void onDataFetched(HTTPConnector connector, byte[] data, HttpResponse response, byte[] requestData);
    public void onFailure(HTTPConnector connector);
}
