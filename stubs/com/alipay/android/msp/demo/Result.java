/*
 * Stand-in for the result parser of the Alipay client pay sample (com.alipay.android.msp.demo.Result),
 * which no package registry serves. Written from the app's calls: it reads a pay result string of
 * the form resultStatus={..};memo={..};result={key="value"&key="value"...} and gives the status
 * code, a text for it, and the trade number and fee from the result part. It only parses what it
 * is given.
 */
package com.alipay.android.msp.demo;

public class Result {

	private String resultStatus;
	private String memo;
	private String outTradeNo;
	private double totalFee;

	public Result(String rawResult) {
		resultStatus = part(rawResult, "resultStatus");
		memo = part(rawResult, "memo");
		String result = part(rawResult, "result");
		outTradeNo = param(result, "out_trade_no");
		try {
			totalFee = Double.parseDouble(param(result, "total_fee"));
		} catch (Exception e) {
			totalFee = 0.0;
		}
	}

	/** The text between "key={" and the closing "}" of that part, or null. */
	private static String part(String raw, String key) {
		if (raw == null) {
			return null;
		}
		int start = raw.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}

	/** The value of key in a key="value"&key="value" list, without its quotes, or null. */
	private static String param(String list, String key) {
		if (list == null) {
			return null;
		}
		for (String pair : list.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				String value = pair.substring(eq + 1);
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultStatusText() {
		if ("9000".equals(resultStatus)) {
			return "订单支付成功";
		} else if ("8000".equals(resultStatus)) {
			return "正在处理中";
		} else if ("4000".equals(resultStatus)) {
			return "订单支付失败";
		} else if ("6001".equals(resultStatus)) {
			return "用户中途取消";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		if (memo != null && !memo.isEmpty()) {
			return memo;
		}
		return "支付未完成（" + resultStatus + "）";
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public double getTotalFee() {
		return totalFee;
	}
}
