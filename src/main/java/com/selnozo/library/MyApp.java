package com.selnozo.library;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the library: keeps the running application so that library classes can
 * reach a Context without one being passed in.
 */
public class MyApp extends Application {

	private static MyApp sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static Context getContext() {
		return sInstance;
	}

	/**
	 * OAuth consumer of HTTPConnector. The app signs no request, so no key is held.
	 */
	public static String consumerKey() {
		return "";
	}

	public static String consumerSecret() {
		return "";
	}
}
