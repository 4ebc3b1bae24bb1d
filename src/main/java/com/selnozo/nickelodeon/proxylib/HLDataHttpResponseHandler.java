/*
 * Receives the result of one proxied GET so the caller can read it after the request returns:
 * ProxyServer.serve makes a handler per request, sets the shared client and upstream URL, calls
 * get, then reads getState and getBody. A success stores the body and flags a CDN miss for URLs
 * ending in ts that lack an Age header. A status-0 failure re-sends through the same client and
 * handler, and other failures set DATA_FAIL.
 */
package com.selnozo.nickelodeon.proxylib;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;

import java.util.Arrays;

import org.apache.http.Header;

public class HLDataHttpResponseHandler extends DataAsyncHttpResponseHandler {

	private static final String TAG = "HLDataHttpResponseHandler";

	static final int DATA_RUNNING = 0;
	static final int DATA_FAIL = 1;
	static final int DATA_SUC = 2;
	static final int DATA_NEED_RETRY = 3;
	/**
	 * Only init and the two result callbacks change it; serve treats any value but DATA_SUC as a
	 * failure.
	 */
	int mState = DATA_RUNNING;
	int mFailCnt = 0;
	AsyncHttpClient mClient;
	String mUrl;
	byte[] mBody;

	private boolean mCdnMiss = false;
	public boolean isCdnMiss() {
		return mCdnMiss;
	}



	public HLDataHttpResponseHandler() {

	}

	public void setClient(AsyncHttpClient client) {
		this.mClient = client;
	}
	
	public void setUrl(String url) {
		this.mUrl = url;
	}

	public int getState() {
		return mState;
	}

	public byte[] getBody() {
		return mBody;
	}

	public void init() {
		mState = DATA_RUNNING;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		Log.e(TAG, "failed" + statusCode);
		// Status 0 means no response was received; retry a limited number of times
		if (statusCode == 0 && mFailCnt < 10) {
			// Counted before the re-send, because with SyncHttpClient the re-send fails back into
			// this method before get() returns. It is counted even when mClient is null, so the
			// eleventh status-0 failure sets DATA_FAIL.
			mFailCnt++;
			if (mClient != null) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mClient.get(mUrl, this);
			}
		} else {
			mState = DATA_FAIL;
		}

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
		Log.i(TAG, "proxy request suc");
		mBody = binaryData;
		Log.i(TAG, "headers:\n" + Arrays.asList(headers).toString());
		// HTTP caches add the Age header, so a segment response without one is taken as not served
		// from the CDN cache; the test only sees URLs ending in lowercase ts.
		if (mUrl.endsWith("ts")) {
			if (!checkAgeExistInHeader(headers)) {
				mCdnMiss = true;
			}
		}

		mState = DATA_SUC;

	}
	
	private boolean checkAgeExistInHeader(Header[] headers) {
		if (headers == null || headers.length == 0) {
			return false;
		}
		for (int i = 0;i < headers.length; i++) {

			if ("age".equalsIgnoreCase(headers[i].getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onProgressData(byte[] responseBody) {
		super.onProgressData(responseBody);
	}

	@Override
	public void onRetry(int retryNo) {
		Log.e(TAG, "retry " + retryNo);
		super.onRetry(retryNo);

	}

	@Override
	public void onFinish() {
		super.onFinish();
		// The failure count is reset only once a final state is reached, so a handler reused after
		// init starts its retry budget from zero.
		if (mState == DATA_SUC || mState == DATA_FAIL) {
			mFailCnt = 0;
		}
		Log.i(TAG, "onFinish() called");
	}

}
