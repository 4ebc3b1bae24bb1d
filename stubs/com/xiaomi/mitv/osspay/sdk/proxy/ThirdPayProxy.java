/*
 * Stand-in for the Xiaomi TV pay SDK entry point (com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy),
 * which no package registry serves. Only the members the app calls. It reports the pay feature
 * as present, so the Mi TV option can be chosen. There is no Mi TV pay service on this machine, so
 * pay() charges nothing: it gives back the order as it was placed, with no paid state, and the
 * app's server, asked about it, knows it unpaid.
 */
package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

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

	public PayOrder pay(String customerOrderId, double price, String accessToken, String macKey) {
		return new PayOrder(customerOrderId);
	}
}
