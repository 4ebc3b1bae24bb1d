/*
 * Stand-in for the factory of the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), which
 * no package registry serves. The API it makes speaks for a machine without the WeChat app:
 * registering is accepted and remembered per app id (isRegistered), WeChat counts as not
 * installed (support level 0), no request is sent (so no payment is ever made), and no intent
 * carries a WeChat answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static final Set<String> sRegistered = new HashSet<String>();

	/** Whether an app registered with WeChat under this app id. */
	public static synchronized boolean isRegistered(String appId) {
		return sRegistered.contains(appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				synchronized (WXAPIFactory.class) {
					sRegistered.add(appId);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
