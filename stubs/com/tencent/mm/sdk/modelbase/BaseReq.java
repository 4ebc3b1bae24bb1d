/*
 * Stand-in for the request base class of the WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseReq),
 * which no package registry serves. Only the members the app uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String openId;
}
