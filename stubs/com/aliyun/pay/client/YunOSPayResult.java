/*
 * Stand-in for the pay result of the YunOS (Aliyun) TV pay client
 * (com.aliyun.pay.client.YunOSPayResult), which no package registry serves. Only the members the
 * app calls. There is no YunOS pay service on this machine, so a result always says not paid,
 * with a message saying so, and carries no pay information.
 */
package com.aliyun.pay.client;

public class YunOSPayResult {

	public boolean getPayResult() {
		return false;
	}

	public String getPayFeedback() {
		return "支付未完成：本机没有YunOS支付服务";
	}

	public String getPayInformation(String key) {
		return null;
	}
}
