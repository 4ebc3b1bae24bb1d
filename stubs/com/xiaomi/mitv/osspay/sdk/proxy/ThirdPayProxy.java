/*
 * Stand-in for the Xiaomi TV pay SDK entry point (com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy),
 * which no package registry serves. Only the members the app calls. It reports the pay feature
 * as present, so the Mi TV option can be chosen; it has no member that pays, and no payment is
 * ever completed through it.
 */
package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;

public class ThirdPayProxy {

	private static ThirdPayProxy sInstance;

	private ThirdPayProxy() {
	}

	public static synchronized ThirdPayProxy instance(Context context) {
		if (sInstance == null) {
			sInstance = new ThirdPayProxy();
		}
		return sInstance;
	}

	public boolean isSupportFeature() {
		return true;
	}
}
