/*
 * Stand-in for the pay manager of the Huan TV pay SDK (tv.huan.sdk.pay2.jar.HuanPayManager),
 * which no package registry serves. Only the members the app calls (destory is the SDK's
 * spelling). There is no Huan pay service on this machine, so every payment ends unpaid: pay()
 * answers the callback at once with a failure status and a message saying so.
 */
package tv.huan.sdk.pay2.jar;

import android.app.Activity;
import android.os.Handler;

public class HuanPayManager {

	/** Status given to the callback for a payment that was not made (the app counts 1 as paid). */
	private static final int STATUS_NOT_PAID = 0;

	private static HuanPayManager sInstance;

	private HuanPayManager() {
	}

	public static synchronized HuanPayManager getInstance(Activity activity, Handler handler) {
		if (sInstance == null) {
			sInstance = new HuanPayManager();
		}
		return sInstance;
	}

	public void pay(String params, HuanCallback callback) {
		if (callback != null) {
			callback.callback(STATUS_NOT_PAID, "支付未完成：本机没有欢网支付服务");
		}
	}

	public void destory() {
		synchronized (HuanPayManager.class) {
			sInstance = null;
		}
	}
}
