/*
 * Stand-in for the Xiaomi statistics SDK (com.xiaomi.mistatistic.sdk.MiStatInterface), which no
 * package registry serves. Only the members the app calls. Every call is accepted and dropped:
 * nothing is uploaded.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {

	public static void initialize(Context context, String appId, String appKey, String channel) {
	}

	public static void setUploadPolicy(int policy, long interval) {
	}
}
