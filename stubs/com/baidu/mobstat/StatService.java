/*
 * Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat.StatService), which no
 * package registry serves. Only the members the app calls. Every call is accepted and
 * dropped: nothing is counted or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
	}
}
