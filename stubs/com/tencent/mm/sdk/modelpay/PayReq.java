/*
 * Stand-in for the pay request of the WeChat open SDK (com.tencent.mm.sdk.modelpay.PayReq), which
 * no package registry serves: the fields of a WeChat pay order that the app hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
