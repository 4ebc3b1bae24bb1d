/*
 * Stand-in for the event handler of the WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler),
 * which no package registry serves. Only the members the app implements.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
