/*
 * No-op stubs: both setup calls do nothing, and URLs come back unchanged.
 */
package com.tm.sdk.proxy;

public class Proxy {
	
	public static void supportWebview(Object webView){		
	}

	public static void start(Object first, Object second){
	}

	public static String getProxifiedUrl(String url){
		return url;
	}
}
