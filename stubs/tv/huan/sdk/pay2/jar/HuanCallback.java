/*
 * Stand-in for the result callback of the Huan TV pay SDK (tv.huan.sdk.pay2.jar.HuanCallback),
 * which no package registry serves. Only the member the app implements.
 */
package tv.huan.sdk.pay2.jar;

public interface HuanCallback {

	void callback(int status, String msg);
}
