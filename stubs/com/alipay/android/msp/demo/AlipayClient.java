/*
 * Stand-in for the Alipay client app that pays an order on the device, which no package registry
 * serves. Written from PaymentModel's call: it takes the order's trade number and fee and answers
 * with a pay result string in the form that Result reads. There is no Alipay client on this
 * machine, so every order ends unpaid (status 4000), with a message saying so.
 */
package com.alipay.android.msp.demo;

public class AlipayClient {

	/** Status of an order that was not paid. */
	private static final String STATUS_NOT_PAID = "4000";

	public static String pay(String outTradeNo, double totalFee) {
		return "resultStatus={" + STATUS_NOT_PAID + "};memo={支付未完成：本机没有支付宝客户端};result={out_trade_no=\""
				+ outTradeNo + "\"&total_fee=\"" + totalFee + "\"}";
	}
}
