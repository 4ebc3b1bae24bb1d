/*
 * Stand-in for the response base class of the WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseResp),
 * which no package registry serves. Only the members the app uses: error code (0 = success),
 * error text and the command type.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;

	public abstract int getType();
}
