/*
 * Sends GET or POST requests on a background AsyncTask, with gzip decoding, cookies shared across
 * the app, an optional auth-token header, an optional file cache in the app cache directory, and a
 * Wi-Fi lock held while any request runs. Each public fetch method stores the request on the
 * connector, cancels its running task and starts a new FetchingTask. doInBackground builds and
 * executes the request, syncs cookies, reads the body and may write and prune cached files.
 * onPostExecute, on the main thread, releases the lock and reports through the
 * HTTPConnectorListener, and a 401 can trigger one refetch after relogin. FetchingTask reads the
 * connector's fields directly, so settings such as caching must be in place before a fetch starts.
 */
package com.selnozo.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.model.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import utils.DebugLog;

public class HTTPConnector {

    private static final String TAG = "HTTPConnector";

    /**
     * Result of one fetch: the raw HttpResponse plus the fully read body bytes; a cancelled read
     * produces one with both fields null.
     */
    private class HTTPConnectorResponse implements HTTPAsyncResponse {
        HttpResponse mResponse;
        ByteArrayOutputStream mContent;

        public HTTPConnectorResponse(HttpResponse httpResponse, ByteArrayOutputStream byteArrayOutputStream) {
            mResponse = httpResponse;
            mContent = byteArrayOutputStream;
        }

        public HttpResponse getResponse() {
            return mResponse;
        }

        /**
         * Never returns null, so a cancelled fetch or an empty body both reach the caller as a
         * zero-length array.
         */
        public byte[] getBytes() {
            byte[] bytes;
            if (mContent == null) {
                bytes = new byte[ 0 ];
            } else {
                bytes = mContent.toByteArray();
            }
            return bytes;
        }

        /**
         * Reads whatever file is stored at the outer connector's current cache path with no expiry
         * check, and returns null when caching is off or no file exists.
         */
        public byte[] getCacheBytes() {
            byte[] bytes = null;
            if (mCacheEnabled) {
                bytes = HTTPConnector.getCachedElement(mPathForCachedFile);
            }
            return bytes;
        }
    }

    private interface HTTPAsyncResponse {
        public HttpResponse getResponse();

        public byte[] getBytes();

        public byte[] getCacheBytes();
    }

    // --------------------------------------------------------------------------------------------
    // FetchingTask

    /**
     * This AsyncTask gets the content of an HTTP request and returns it to the
     * HTTPConnector
     *
     * @see HTTPConnector
     */
    private class FetchingTask extends AsyncTask<Void, Void, HTTPAsyncResponse> {
        /**
         * One 512-byte chunk per read; cancellation is checked between chunks, so a cancel stops
         * the download within one chunk.
         */
        private byte buffer[] = new byte[ 512 ];

        protected HTTPAsyncResponse doInBackground(Void... p) {
            HTTPConnectorResponse res = null;
            HttpUriRequest get;

            DebugLog.d(TAG, " Httpclient FetchingTask  doInBackground");

            // A null or empty URL yields a null result, which onPostExecute reports as a failure.
            if (mUrlString == null || mUrlString.isEmpty()) {
                return res;
            }

            if (mCacheEnabled) {
                // The path is recomputed on every run so that it matches the current URL, tag and
                // parameters; it is used both to write the body and to read back a previous
                // version.
                mPathForCachedFile = computePathForCachedFile(mUrlString, mCachedTag, mParameters,
                        mParametersUsedForCaching);
            }

            if (mMethod == Method.GET) {
                String urlString = mUrlString;
                if (mParameters != null) {
                    urlString = addParametersToUrl(urlString, mParameters);
                }

                get = new HttpGet(urlString);
                get.setHeader("Content-Type", "application/x-www-form-urlencoded");
                get.setHeader("x-operator-id", "smit");
                SharedPreferences settings = MyApp.getContext()
                        .getSharedPreferences("Nickelodeon_Android", 0);
                // The stored token is sent only when this connector may retry; connectors built
                // with mayRetry false never send x-app-token.
                String Token = settings.getString("MonNickelodeonJuniorCanalAuthenticationTokenKey",
                        null);
                if (mMayRetry && Token != null) {
                    get.setHeader("x-app-token", Token);
                }

                // Caller headers are applied after the defaults, and setHeader replaces a header
                // of the same name, so a caller can override Content-Type or x-operator-id.
                if (mHeaders != null) {
                    Iterator<NameValuePair> iterator = mHeaders.iterator();
                    while (iterator.hasNext()) {
                        NameValuePair header = iterator.next();
                        get.setHeader(header.getName(), header.getValue());
                    }
                }
            } else if (mMethod == Method.POST) {
                HttpPost post = new HttpPost(mUrlString);
                post.setHeader("Content-Type", "application/json");
                post.setHeader("x-operator-id", "smit");
                SharedPreferences settings = MyApp.getContext()
                        .getSharedPreferences("Nickelodeon_Android", 0);
                String Token = settings.getString("MonNickelodeonJuniorCanalAuthenticationTokenKey",
                        null);
                if (mMayRetry && Token != null) {
                    post.setHeader("x-app-token", Token);
                }

                if (mHeaders != null) {
                    Iterator<NameValuePair> iterator = mHeaders.iterator();
                    while (iterator.hasNext()) {
                        NameValuePair header = iterator.next();
                        post.setHeader(header.getName(), header.getValue());
                    }
                }

                try {
                    if (mParameters != null) {
                        // If both parameters and a body string are given, the second setEntity
                        // replaces the form entity, so only the body string is sent.
                        post.setEntity(new UrlEncodedFormEntity(mParameters, "UTF-8"));
                    }
                    if (mXMLBody != null) {
                        post.setEntity(new StringEntity(mXMLBody, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return res;
                }

                DebugLog.d(TAG, "request expectContinue");
                post.expectContinue();
                get = post;

            } else {
                return res;
            }

            // Requests gzip; the reply is decoded below only when Content-Encoding says gzip.
            get.addHeader("Accept-Encoding", "gzip");

            DefaultHttpClient client = null;
            try {
                HttpParams httpParameters = new BasicHttpParams();
                // Timeouts are in milliseconds: 15000 to connect and 10000 between reads unless
                // setTimeoutConnection changed them.
                HttpConnectionParams.setConnectionTimeout(httpParameters, mTimeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParameters, mTimeoutSocket);

                client = new DefaultHttpClient(httpParameters);
                // Turns off the Expect: 100-continue handshake, so the POST body is sent without
                // waiting for an interim reply.
                client.getParams().setBooleanParameter(
                        "http.protocol.expect-continue", false);
                // A new client is made per request, so the app-wide cookie list is copied into its
                // store to carry the session over.
                List<Cookie> cookies = MNJApplication.getCookies();

                for (Integer j = 0; j < cookies.size(); j++) {
                    client.getCookieStore().addCookie(cookies.get(j));
                }

                DebugLog.d(TAG, " Httpclient FetchingTask client execute");
                HttpResponse r = client.execute(get);
                HttpEntity responseEntity = r.getEntity();

                DebugLog.d(TAG, " Httpclient execute");

                r.getStatusLine();
                ByteArrayOutputStream content = new ByteArrayOutputStream();

                if (responseEntity != null) {

                    // Cookies held by this client after the response replace the
                    // application-wide list, so later requests start with them.
                    List<Cookie> cookie = client.getCookieStore().getCookies();
                    MNJApplication.getCookies().clear();
                    for (int i = 0; i < cookie.size(); i++) {
                        MNJApplication.getCookies().add(cookie.get(i));
                    }
                    InputStream stream = responseEntity.getContent();

                    Header contentEncoding = r.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        stream = new GZIPInputStream(stream);
                    }

                    // Reads until end of stream into memory; the whole body is held before the
                    // cache is written or the listener is called.
                    for (int readBytes = 0; (readBytes = stream.read(buffer)) != -1;) {
                        if (this.isCancelled()) {
                            return new HTTPConnectorResponse(null, null);
                        }
                        content.write(buffer, 0, readBytes);
                    }

                    // The cache file is written only after the full body is read, so a cancelled
                    // download never replaces the stored copy.
                    if (mCacheEnabled && mPathForCachedFile != null
                            && content.toByteArray() != null) {
                        File dataFile = new File(MyApp.getContext().getCacheDir(), mPathForCachedFile);

                        if (!dataFile.exists()) {
                            dataFile.createNewFile();
                        }

                        FileOutputStream fos = new FileOutputStream(dataFile);
                        fos.write(content.toByteArray());
                        fos.close();

                        // Pruning runs only with a tag and a nonzero limit; a limit of 0 keeps
                        // every file.
                        if (mMaxNumberOfOccurrences != 0 && mCachedTag != null) {
                            String[] fileList = MyApp.getContext().getCacheDir().list();
                            List<File> cacheFiles = new ArrayList<File>();

                            for (int i = 0; i < fileList.length; i++) {
                                String string = fileList[i];
                                // The length-prefixed tag keeps tags from matching each other's
                                // files: tag "img" gives "3_img", which files for tag "im"
                                // ("2_im...") do not start with.
                                if (string.startsWith(getFileNamePrefix(mCachedTag))) {
                                    File file = new File(MyApp.getContext().getCacheDir(), string);
                                    cacheFiles.add(file);
                                }
                            }

                            // Sorts newest first by last-modified time, so the oldest files sit at
                            // the end of the list.
                            Collections.sort(cacheFiles, new Comparator<File>() {
                                public int compare(File object1, File object2) {
                                    return object1.lastModified() < object2.lastModified() ? 1
                                            : (object1.lastModified() > object2.lastModified() ? -1 : 0);
                                }
                            });

                            // Removes from the end until at most the limit is left, e.g. with a
                            // limit of 2 and three files only the oldest is deleted.
                            while (cacheFiles.size() > mMaxNumberOfOccurrences) {
                                if (!cacheFiles.get(cacheFiles.size() - 1).delete()) {
                                }
                                cacheFiles.remove(cacheFiles.size() - 1);
                            }
                        }
                    }
                }
                // Any status code, including 401 or 500, still produces a response here; status
                // handling happens in onPostExecute.
                res = new HTTPConnectorResponse(r, content);
            } catch (Exception e) {
                // Any exception, network or file, leaves res null, which onPostExecute turns into
                // onFailure.
                e.printStackTrace();
            } finally {
                if (client != null) {
                    // The per-request client's connections are closed whether the request
                    // succeeded or threw.
                    client.getConnectionManager().shutdown();
                }
            }
            return res;

        }

        /**
         * Hands the result to the listener; on a 401 a relogin listener is set once so the
         * request is fetched again after the profiles are updated.
         */

        protected void onPostExecute(HTTPAsyncResponse res) {

            DebugLog.d(TAG, " Httpclient onPostExecute  HTTPAsyncResponse");
            // Released first so the lock count drops even when the listener throws or starts
            // another fetch, which acquires it again.
            releaseLock();
            if (res != null) {
                byte[] data = res.getBytes();
                // The cached copy is loaded only for an empty body, e.g. a 304 reply, and is
                // handed to the listener as the previous version.
                byte[] previousVersion = data != null && data.length == 0 ? res.getCacheBytes() : null;
                if (data == null || res.getResponse() == null
                        || res.getResponse().getStatusLine() == null) {
                    DebugLog.d(TAG, "HTTPAsyncResponse getStatusCode = " + 401);
                    mListener.onFailure(HTTPConnector.this);
                } else {
                    // This branch fails without a retry only for a 401 with an empty body, no
                    // cached copy and retries disabled; other 401s reach the retry logic below.
                    if (data.length == 0 && res.getResponse().getStatusLine().getStatusCode() != 304
                            && res.getResponse().getStatusLine().getStatusCode() != 200
                            && previousVersion == null
                            && res.getResponse().getStatusLine().getStatusCode() == 401
                            && mMayRetry == false) {
                        DebugLog.d(TAG, "HTTPAsyncResponse getStatusCode = " + 401);
                        mListener.onFailure(HTTPConnector.this);
                    } else {
                        // Only a non-empty body counts as a successful fetch for the connectivity
                        // callback.
                        if (data.length > 0) {
                            if (mConnectivityInterface != null) {
                                mConnectivityInterface.onFetchSucceeded();
                            }
                        }
                        DebugLog.d(
                                TAG,
                                "HTTPAsyncResponse getStatusCode = "
                                        + res.getResponse().getStatusLine().getStatusCode());
                        if (res.getResponse().getStatusLine().getStatusCode() == 401) {
                            DebugLog.d(TAG,
                                    "HTTPAsyncResponse getStatusCode1 = 401 mHasRetry = "
                                            + mHasRetry);
                            // mHasRetry is reset by each public fetch method, so one call to a
                            // fetch method allows at most one relogin-and-refetch.
                            if (mMayRetry && mHasRetry == false) {
                                mHasRetry = true;
                                MNJApplication.getUser_2().setReloginListener(
                                        new User.UserListener() {
                                            public void onLoginFailed() {
                                                MNJApplication.getPulse().stopPulse();
                                            }

                                            public void onProfilesInitialized() {
                                            }

                                            // Clears itself before refetching so one relogin
                                            // triggers one new task; the task reuses the
                                            // connector's stored method, URL, headers and
                                            // parameters.
                                            public void onProfilesUpdated() {
                                                MNJApplication.getUser_2()
                                                        .setReloginListener(null);
                                                acquireLock();
                                                mFetchingTask = new FetchingTask();
                                                mFetchingTask
                                                        .execute(new Void[ 0 ]);

                                            }

                                            public void onNoProfilesFound() {
                                            }

                                        });

                                // The listener hears a failure now even though a refetch may
                                // follow later, so it can be called again with the refetched
                                // result.
                                mListener.onFailure(HTTPConnector.this);
                            } else {
                                mListener.onFailure(HTTPConnector.this);
                            }
                        } else
                            mListener.onDataFetched(HTTPConnector.this, data, res.getResponse(),
                                    data.length == 0 ? previousVersion : null);
                    }
                }
                // Cleared so cancelTask treats the connector as idle; the relogin path may already
                // have assigned a new task, which this line then clears.
                mFetchingTask = null;
            } else {

                DebugLog.d(TAG, "HTTPAsyncResponse data = null redoNum = " + redoNum);
                mListener.onFailure(HTTPConnector.this);
            }

        }

        @Override
        protected void onCancelled() {
            releaseLock();
            // A newer task may already be stored, because the fetch methods cancel and then
            // replace the task at once; only this task's own reference is cleared.
            if (mFetchingTask == this) {
                mFetchingTask = null;
            }
        }

    }

    // --------------------------------------------------------------------------------------------
    // HTTPConnector

    private enum Method {
        GET, POST
    }

    public interface NetworkConnectivityInterface {
        public boolean onNetworkFailure();

        public void onFetchSucceeded();

        Context getContext();
    }

    /**
     * One lock shared by every connector and kept by the static counter below, not by the lock's
     * own reference counting.
     */
    private static WifiManager.WifiLock mLock;

    protected HTTPConnectorListener mListener;
    protected NetworkConnectivityInterface mConnectivityInterface;

    private Method mMethod;
    private List<NameValuePair> mParameters;
    private List<NameValuePair> mHeaders;
    private String mUrlString;
    private FetchingTask mFetchingTask;
    /**
     * Connection timeout in milliseconds; setTimeoutConnection overwrites both this and the socket
     * timeout.
     */
    private int mTimeoutConnection = 15000;
    private int mTimeoutSocket = 10000;
    private int redoNum = 0;
    private String mXMLBody;
    private OAuthConsumer mConsumer;
    /**
     * Counts running fetches across all connectors, e.g. from 1, a new fetch cancels the old
     * (count goes to 2, then back to 1 when the old task's onCancelled runs) and its finish brings
     * it to 0 and releases the lock.
     */
    private static int mRefCount = 0;

    private boolean mCacheEnabled = false;
    private String mPathForCachedFile;
    private String mCachedTag;
    private int mMaxNumberOfOccurrences = 100;
    private List<String> mParametersUsedForCaching;

    /**
     * When false, neither the token header is sent nor a 401 retried.
     */
    private boolean mMayRetry = true;
    private boolean mHasRetry = false;

    /**
     * Created lazily on first use and not reference counted, so a single release frees it no
     * matter how often acquire ran.
     */
    public static WifiManager.WifiLock getLock() {
        if (mLock == null) {
            mLock = ((WifiManager) MyApp.getContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock("MNJ");
            mLock.setReferenceCounted(false);
        }
        return mLock;
    }

    public HTTPConnectorListener getListener() {
        return mListener;
    }

    public void setListener(HTTPConnectorListener listener) {
        this.mListener = listener;
    }

    /**
     * Sets both the connect and the read timeout to the same value in milliseconds.
     */
    public void setTimeoutConnection(int timeout) {
        mTimeoutConnection = timeout;
        mTimeoutSocket = timeout;
    }

    public boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.mCacheEnabled = cacheEnabled;
    }

    public HTTPConnector(HTTPConnectorListener listener) {
        super();
        init(listener);
    }

    public HTTPConnector(HTTPConnectorListener listener, boolean mayRetry) {
        super();
        init(listener);
        mMayRetry = mayRetry;
    }

    private void init(HTTPConnectorListener listener) {
        mListener = listener;
        this.mConsumer = new CommonsHttpOAuthConsumer(MyApp.consumerKey(), MyApp.consumerSecret());

        CookieManager cookieManager = new CookieManager();
        // Installs the process-wide cookie handler only if none exists yet; otherwise the new
        // CookieManager is discarded.
        if (CookieHandler.getDefault() == null) {

            CookieHandler.setDefault(cookieManager);
        }

    }


    public void getObjectAtUrl(String urlString) {
        getObjectAtUrl(urlString, null);
    }

    public void getObjectAtUrl(String urlString, List<NameValuePair> parameters) {
        getObjectAtUrl(urlString, null, parameters);
    }

    /**
     * Cancels any running task before starting the new one, so a connector carries at most one
     * active request and a late result from the old one is dropped.
     */
    public void getObjectAtUrl(String urlString, List<NameValuePair> headers,
            List<NameValuePair> parameters) {
    	DebugLog.d(TAG, "getObjectAtUrl url = "+urlString);
        mMethod = Method.GET;
        mHeaders = headers;
        mUrlString = urlString;
        mParameters = parameters;
        redoNum = 0;

        cancelTask();

        acquireLock();
        mHasRetry = false;
        mFetchingTask = new FetchingTask();
        mFetchingTask.execute(new Void[] {});
    	DebugLog.d(TAG, "getObjectAtUrl mFetchingTask execute");
    }

    /**
     * Refetches with the fields stored by the last fetch call, so it needs an earlier call that
     * set the URL.
     */
    public void getObjectAtUrl() {
        mMethod = Method.GET;

        cancelTask();

        acquireLock();
        mHasRetry = false;
        mFetchingTask = new FetchingTask();
        mFetchingTask.execute(new Void[] {});

    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself available; it does not check
        // that the server is reachable.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable();
    }

    public void postObjectAtUrl(String urlString, List<NameValuePair> parameters) {
        postObjectAtUrl(urlString, null, parameters);
    }

    public void postObjectAtUrl(String urlString, List<NameValuePair> headers,
            List<NameValuePair> parameters) {
        postObjectAtUrl(urlString, headers, parameters, null);
    }

    /**
     * The string body, if any, is sent as the entity in place of form-encoded parameters.
     */
    public void postObjectAtUrl(String urlString, List<NameValuePair> headers,
            List<NameValuePair> parameters, String xmlBody) {
        DebugLog.d(TAG, "postObjectAtUrl url = "+urlString);
        DebugLog.d(TAG, "postObjectAtUrl xmlBody = "+xmlBody);
        mMethod = Method.POST;
        mHeaders = headers;
        mUrlString = urlString;
        mParameters = parameters;
        mXMLBody = xmlBody;
        redoNum = 0;

        cancelTask();

        acquireLock();
        mHasRetry = false;
        mFetchingTask = new FetchingTask();
        mFetchingTask.execute(new Void[] {});
        DebugLog.d(TAG, "getObjectAtUrl mFetchingTask execute");
    }

    /**
     * Reposts with the URL, headers, parameters and body kept from the last call.
     */
    public void postObjectAtUrl() {
        mMethod = Method.POST;

        cancelTask();

        acquireLock();
        mHasRetry = false;
        mFetchingTask = new FetchingTask();
        mFetchingTask.execute(new Void[] {});
    }

    /**
     * @return true if the running task was cancelled or there was no task
     */
    public boolean cancelTask() {
        // cancel(true) also interrupts the background thread; a task already finished makes it
        // return false.
        if (mFetchingTask != null) {
            return mFetchingTask.cancel(true);
        } else {
            return true;
        }
    }

    private void acquireLock() {
        if (++mRefCount == 1) {
            getLock().acquire();
        }
    }

    private void releaseLock() {
        if (--mRefCount == 0) {
            getLock().release();
        }
    }

    /**
     * Builds the cache file name from the URL, tag and only the parameters named in
     * parametersUsedForCaching, or all of them when that list is null; with parameters null, none
     * are used.
     */
    public static String computePathForCachedFile(String url, String prefix,
            List<NameValuePair> parameters, List<String> parametersUsedForCaching) {
        String path;
        if (parameters == null && parametersUsedForCaching == null) {
            path = computePathForCachedResource(url, null, prefix);
        } else {
            List<NameValuePair> filtredParameters = null;
            if (parameters != null) {
                filtredParameters = new ArrayList<NameValuePair>();
                for (NameValuePair parameter : parameters) {
                    if (parametersUsedForCaching != null) {
                        if (parametersUsedForCaching.contains(parameter.getName())) {
                            filtredParameters.add(parameter);
                        }
                    } else {
                        filtredParameters.add(parameter);
                    }
                }
            }
            path = computePathForCachedResource(url, filtredParameters, prefix);
        }
        return path;
    }

    /**
     * Reads until read returns 0 or less and decodes with the platform default charset; on an
     * IOException it returns null.
     */
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
        byte[] bytedata = new byte[ 1024 ];
        int i = 0;
        try {
            while ((i = inputStream.read(bytedata)) > 0) {
                byteArrayOutputStream.write(bytedata, 0, i);
            }
            resultData = new String(byteArrayOutputStream.toByteArray());
            inputStream.close();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    public List<String> getParametersUsedForCaching() {
        return mParametersUsedForCaching;
    }

    public void setParametersUsedForCaching(List<String> parametersUsedForCaching) {
        this.mParametersUsedForCaching = parametersUsedForCaching;
    }

    /**
     * Appends "?" unless the URL already ends with one, then the form-encoded parameters, e.g. "a"
     * with k=v gives "a?k=v".
     */
    protected static String addParametersToUrl(String urlString, List<NameValuePair> parameters) {
        if (!urlString.endsWith("?")) {
            urlString += "?";
        }

        String paramsString = URLEncodedUtils.format(parameters, "utf-8");
        urlString += paramsString;

        return urlString;
    }

    private static String computePathForCachedResource(String url, List<NameValuePair> parameters,
            String prefix) {
        String urlTemp = url;
        if (prefix != null) {
            urlTemp = getFileNamePrefix(prefix) + urlTemp;
        }

        if (parameters != null) {
            urlTemp = addParametersToUrl(urlTemp, parameters);
        }

        urlTemp = urlTemp.replace("/", "_");

        return urlTemp;
    }

    /**
     * Prefixes the tag with its length, e.g. "img" becomes "3_img", so cache pruning can find a
     * tag's files by name.
     */
    private static String getFileNamePrefix(String prefix) {
        return prefix.length() + "_" + prefix;
    }

    /**
     * Sets the tag prefixed to cached file names and the maximum number of cached files
     * kept for that tag.
     *
     * @param prefix
     * @param maxOccurrences
     */
    public void setCachingParameters(String prefix, int maxOccurrences) {
        // Used when the path is computed and when old files are pruned after a write; a
        // maxOccurrences of 0 turns pruning off.
        this.mCachedTag = prefix;
        this.mMaxNumberOfOccurrences = maxOccurrences;
    }

    public static byte[] getCachedElement(String path) {
        return getCachedElement(path, 0);
    }

    /**
     * validity is in milliseconds from the file's last modification, and 0 means no expiry; e.g. a
     * file written 5000 ms ago with validity 3000 returns null.
     */
    public static byte[] getCachedElement(String path, long validity) {
        byte[] buffer = null;

        File dataFile = new File(MyApp.getContext().getCacheDir(), path);

        if (dataFile.exists()
                && (validity == 0 || dataFile.lastModified() + validity > new Date().getTime())) {

            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            BufferedInputStream fis = null;

            try {
                fis = new BufferedInputStream(new FileInputStream(dataFile));

                byte[] buffer2 = new byte[ 1024 ];
                int readBytes = 0;
                while ((readBytes = fis.read(buffer2)) != -1) {
                    buf.write(buffer2, 0, readBytes);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // On a read error the bytes read so far are returned, not null.
            buffer = buf.toByteArray();
        }
        return buffer;
    }

}
