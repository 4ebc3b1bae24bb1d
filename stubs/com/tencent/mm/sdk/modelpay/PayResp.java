/*
 * Stand-in for the pay response of the WeChat open SDK (com.tencent.mm.sdk.modelpay.PayResp), which
 * no package registry serves. Only the members the app uses; its command type is 5 (pay), the
 * value the app checks.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
