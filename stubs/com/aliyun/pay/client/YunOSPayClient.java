/*
 * Stand-in for the YunOS (Aliyun) TV pay client that pays an order on the device, which no package
 * registry serves. Written from PaymentModel's call: it takes the order's trade number and fee and
 * answers with a YunOSPayResult. There is no YunOS pay service on this machine, so the result
 * always says not paid.
 */
package com.aliyun.pay.client;

public class YunOSPayClient {

	public static YunOSPayResult pay(String partnerOrderNo, double totalFee) {
		return new YunOSPayResult();
	}
}
