package com.selnozo.nickelodeon.proxylib;

import android.support.v4.util.LruCache;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

public class ProxyServer extends NanoHTTPD {

	private static final String HOST = "http://127.0.0.1";
	/**
	 * Mutable because syncInit raises it past ports that are taken; HOST_PORT is rebuilt alongside
	 * it.
	 */
	private static int PORT = 53020;
	private static String HOST_PORT = HOST + ":" + PORT;
	private static final String TAG = "ProxyServer";
	private static String DEFAULT_CDN = "http://cdn1.example";
	private static ProxyServer instance = null;
	private String[] cdns = null;
	private String currentCdn = DEFAULT_CDN;
	private AsyncHttpClient client;
	/**
	 * mCache is weighed in bytes through sizeOf, 10 MiB in total, while the other two caches use
	 * the default size of one per entry, holding 10 playlists and 3 first segments.
	 */
	private int mCacheSize = 10 * 1024 * 1024;
	private LruCache<String, byte[]> mCache;
	private int m3u8CacheCount = 10;
	private LruCache<String, byte[]> m3u8Cache;
	private int ts0CacheCount = 3;
	private LruCache<String, byte[]> ts0Cache;
	private int maxRetries = 5;
	private int retryTimeOut = 1500;
	private int maxTimeout = 20000;
	private int maxConnections = 2;

	private ProxyServer(String[] newCdns, int newMaxRetries, int newMaxTimeout) {
		super(HOST.substring(HOST.indexOf("//") + 2), PORT);
		Log.w(TAG, "实际绑定端口" + PORT);
		if (newCdns == null) {
			this.cdns = new String[0];
			currentCdn = DEFAULT_CDN;
		} else {
			this.cdns = newCdns;
		}
		Log.w(TAG, "current cdn:" + currentCdn);
		Log.i(TAG, "cache size:" + mCacheSize);
		mCache = new LruCache<String, byte[]>(mCacheSize) {
			@Override
			protected int sizeOf(String key, byte[] value) {
				return value.length;
			}
		};
		m3u8Cache = new LruCache<String, byte[]>(m3u8CacheCount);
		ts0Cache = new LruCache<String, byte[]>(ts0CacheCount);

		// Zero keeps the defaults of 5 retries and a 20000 ms timeout.
		if (newMaxRetries != 0) {
			this.maxRetries = newMaxRetries;
		}

		if (newMaxTimeout != 0) {
			this.maxTimeout = newMaxTimeout;
		}
		
		client = new SyncHttpClient();
		client.setMaxConnections(maxConnections);
		client.setMaxRetriesAndTimeout(maxRetries, retryTimeOut);
		client.setTimeout(maxTimeout);
	}
	
	/**
	 * Keeps only the URL path, dropping scheme, host, query and fragment, and returns the input
	 * unchanged if it cannot be parsed.
	 */
	public static String getProxifiedUrl(String originalUrl){
		String toReturn = originalUrl;
		try {
			URL newUrl = new URL(originalUrl);
			toReturn = HOST_PORT + newUrl.getPath();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Adds only when the key is absent, so an existing entry keeps its bytes; the lookup also
	 * marks that entry as most recently used.
	 */
	private void addBytesToMemoryCache(LruCache<String, byte[]> cache, String key, byte[] bytes) {
		if (cache != null) {
			if (getBytesFromMemCache(cache, key) == null) {
				cache.put(key, bytes);
			}
		}
	}

	private byte[] getBytesFromMemCache(LruCache<String, byte[]> cache, String key) {
		return cache != null ? cache.get(key) : null;
	}

	public static ProxyServer getInstance() {

		if (instance == null) {
			syncInit();
		}

		return instance;
	}

	private static boolean isPortAvailable(int port) {
	    ServerSocket socket = null;
	    try {
	      socket = new ServerSocket();
	      socket.bind(new InetSocketAddress(port));
	      socket.close();
	      Log.i(TAG,"Port " + port + " is available.");
	      return true;
	    } catch (Exception e) {
	      if (socket != null) {
	        try {
	          socket.close();
	        } catch (Exception ignored) {
	        }
	      }
	      Log.i(TAG,"Port " + port + " is not available, I'll try another.");
	      return false;
	    }
	  }
	
	/**
	 * Scans upward from 53020 until a bind succeeds. This must run before construction, because
	 * super(HOST, PORT) reads PORT and HOST_PORT has to match it.
	 */
	synchronized private static void syncInit() {
		
		while(!isPortAvailable(PORT)){
			PORT++;
			HOST_PORT = HOST + ":" + PORT;			
		}
		if (instance == null) {
			instance = new ProxyServer(null, 0, 0);
		}
	}

	public String[] getCdns() {
		return cdns;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public int getMaxTimeout() {
		return maxTimeout;
	}

	public void updateCdns(String[] newCdns) {
		// Rejects a null or empty array, and one whose first entry is null, blank or the text
		// null, leaving the current list and CDN unchanged.
		if (newCdns == null || newCdns.length == 0 || newCdns[0] == null
				|| newCdns[0].equals("") || newCdns[0].trim().equals("")
				|| newCdns[0].equalsIgnoreCase("null")) {

			Log.e(TAG, "updateCdns return");

			return;

		}

		// The temporary instance is built only to read its list back, which is newCdns itself; it
		// is not started here.
		ProxyServer ps = new ProxyServer(newCdns, 0, 0);

		this.cdns = ps.getCdns();

		if (cdns != null && cdns.length > 0) {
			currentCdn = cdns[0];

		}

		Log.w(TAG, "updateCdns->currentCdn:" + currentCdn);

	}

	public void setMaxRetriesAndTimeout(int newMaxRetries, int newMaxTimeout) {
		// The temporary instance starts from the defaults, so a zero argument resets that value to
		// 5 retries or 20000 ms rather than keeping the current one.
		ProxyServer ps = new ProxyServer(null, newMaxRetries, newMaxTimeout);

		maxRetries = ps.getMaxRetries();
		maxTimeout = ps.getMaxTimeout();
		client.setMaxRetriesAndTimeout(maxRetries, retryTimeOut);
		client.setTimeout(maxTimeout);
	}

	public void changeCdn() {

		// Moves to the entry after currentCdn and wraps to 0. With {a, b} and currentCdn b, the
		// index is 2, which resets to 0 and picks a; a currentCdn not in the list gives index 0.
		int nextIndex = Arrays.asList(this.getCdns()).indexOf(currentCdn) + 1;

		if (nextIndex >= this.getCdns().length) {

			nextIndex = 0;
		}

		currentCdn = this.getCdns()[nextIndex];
		Log.w(TAG, "changeCdn -> currentCdn" + currentCdn);
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		Response r = null;

		HLDataHttpResponseHandler clientHandler = new HLDataHttpResponseHandler();
		// The incoming path is appended to the current CDN, so changing currentCdn redirects later
		// requests without touching the player's URLs.
		String url = currentCdn + uri;
		
		Log.w(TAG, "serve -> url:" + url);
		clientHandler.setClient(client);
		clientHandler.setUrl(url);
		byte[] cache = null;
		
		// SyncHttpClient runs the request on this thread, so the handler state is final after get()
		if (urlIsM3U8(url)){
			cache = getBytesFromMemCache(m3u8Cache, url);
			if (cache != null){
				String mimeType ="";
				Log.w(TAG, "Read from m3u8Cache! Url:"+url);
				return new NanoHTTPD.Response(Response.Status.OK, mimeType, new ByteArrayInputStream(cache));
			} else {
				client.get(url, clientHandler);
			}
		} else if (urlIs0Ts(url)){
			cache = getBytesFromMemCache(ts0Cache, url);
			if (cache != null){
				String mimeType ="";
				Log.w(TAG, "Read from ts0Cache! Url:"+url);
				return new NanoHTTPD.Response(Response.Status.OK, mimeType, new ByteArrayInputStream(cache));
			} else {
				client.get(url, clientHandler);
			}
		} else if (urlIsTs(url)){
			cache = getBytesFromMemCache(mCache, url);
			if (cache != null){
				String mimeType ="";
				Log.w(TAG, "Read from mCache! Url:"+url);
				return new NanoHTTPD.Response(Response.Status.OK, mimeType, new ByteArrayInputStream(cache));
			} else {
				client.get(url, clientHandler);
			}
		} else {
			client.get(url, clientHandler);
		}

		if (clientHandler.getState() == HLDataHttpResponseHandler.DATA_SUC) {
			InputStream byteIn = new ByteArrayInputStream(clientHandler.getBody());

			// Names ending in _0.ts also end in ts, so this test must come before urlIsTs, here
			// and in the lookup chain above, to keep first segments in ts0Cache rather than
			// mCache.
			if (urlIs0Ts(url))	{
				addBytesToMemoryCache(ts0Cache, url, clientHandler.getBody());
			} else if (urlIsM3U8(url)){
				addBytesToMemoryCache(m3u8Cache, url, clientHandler.getBody());
			} else if (urlIsTs(url)){
				addBytesToMemoryCache(mCache, url, clientHandler.getBody());
			}
			
			String mimeType = "";

			Log.i(TAG, "response suc " + url);

			r = new NanoHTTPD.Response(NanoHTTPD.Response.Status.OK, mimeType, byteIn);
		} else {

			// Any state other than DATA_SUC, including one still DATA_RUNNING, gives a 404 whose
			// body is "error message".
			String msg = "error";
			byte[] test = "error message".getBytes();
			InputStream byteIn = new ByteArrayInputStream(test);
			Log.e(TAG, "response fail " + url);
			r = new NanoHTTPD.Response(
					NanoHTTPD.Response.Status.NOT_FOUND, msg, byteIn);
		}
		
		return r;
	}
	
	private boolean urlIsM3U8(String url) {
		return url.endsWith("m3u8") || url.endsWith("M3U8");
	}
	private boolean urlIs0Ts(String url){
		return url.endsWith("_0.ts") || url.endsWith("_0.TS");
	}
	
	private boolean urlIsTs(String url){
		return url.endsWith("ts") || url.endsWith("TS");
	}

}
