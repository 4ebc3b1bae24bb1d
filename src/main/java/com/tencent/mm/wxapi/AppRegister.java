/*
 * Broadcast receiver that registers the app with the WeChat API each time it receives any
 * broadcast, ignoring the intent's contents.
 */
package com.tencent.mm.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 将该app注册到微信
		WXAPIFactory.createWXAPI(context, null).registerApp("WECHAT_APP_ID");	
	}

}
